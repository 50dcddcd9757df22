/*
 * Streams a torrent's video behind progress dialogs and hands the file to a player.
 * getAllFileFromTorrent lists the torrent's files into torrentInfoModels, and a pick leads on to
 * showDialogForSerie or a resume prompt, while showDialogForMovie streams one title; the stream
 * dialogs replace the static torrentStream, attach a TorrentListener that drives their views, and
 * enable Play ten seconds after the stream is ready. The streamed file's name, path and progress
 * persist in SplashActivity.prf under OLD_FILE_* keys, which later picks read to offer resuming or
 * to delete the old file. showInterstitialAds requests AdMob, Facebook or Unity interstitials
 * whose callbacks continue to the player chooser or the series flow.
 */
package com.ralritec.flashfilmshd.torrentUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.github.se_bastiaan.torrentstream.StreamStatus;
import com.github.se_bastiaan.torrentstream.Torrent;
import com.github.se_bastiaan.torrentstream.TorrentInfoModel;
import com.github.se_bastiaan.torrentstream.TorrentOptions;
import com.github.se_bastiaan.torrentstream.TorrentStream;
import com.github.se_bastiaan.torrentstream.listeners.TorrentListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.squareup.picasso.Picasso;
import com.ralritec.flashfilmshd.Provider.PrefManager;
import com.ralritec.flashfilmshd.R;
import com.ralritec.flashfilmshd.adsutils.InterstitialUtils;
import com.ralritec.flashfilmshd.ui.activities.PlayerActivity;
import com.ralritec.flashfilmshd.ui.activities.SplashActivity;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.libtorrent4j.SessionManager;
import org.libtorrent4j.TorrentInfo;

public class TorrentStreamUtils {

    /**
     * Rebuilt before every TorrentStream.init in this class, so it only ever holds the options of
     * the latest init.
     */
    private static TorrentOptions torrentOptions;
    /**
     * The one stream all dialogs share. Listener and button code reads this field when it runs
     * rather than a captured copy, so after a newer init every older dialog's buttons and ready
     * callbacks act on the newest stream.
     */
    private static TorrentStream torrentStream;
    /**
     * Shared by every stream dialog. Each onStreamReady cancels the previous countdown before
     * starting its own, so at most one countdown is writing to a buffering label at a time.
     */
    private static CountDownTimer countDownTimer;
    /**
     * Whole seconds left in the current countdown, recomputed on each tick and shown in the
     * buffering label.
     */
    private static long timeRemaining;
    private static SessionManager torrentSession;
    private static TorrentInfo torrentInfo;
    private static Torrent torrent;
    private static TorrentFilesAdapter torrentFilesAdapter;
    /**
     * Activity used by the listing task and by the ad callbacks. getAllFileFromTorrent and
     * showInterstitialAds overwrite it, so callbacks act on whichever activity called last.
     */
    private static Activity activity;
    /**
     * Filled by getAllFileFromTorrent. List positions and positionSelected index into it.
     */
    static List<TorrentInfoModel> torrentInfoModels = new ArrayList<>();
    private static List<String> items = new ArrayList<>();
    private static ProgressDialog progressDialog;
    /**
     * dialog_List_file must exist before showDialogForSerie runs, because that method dismisses it
     * first and its Back handler shows it again. The other two hold the latest series dialog and
     * the latest movie dialog.
     */
    private static Dialog dialog_List_file, dialog_movie_stream, dialog;
    /**
     * Set true by the movie Play button and not reset in this class. The ad callbacks, and
     * showInterstitialAds for a subscriber, read it to open the player chooser instead of the
     * series flow.
     */
    public static boolean forMovie = false;
    /**
     * Video file of the current stream, written by every onStreamProgress callback. Ready and
     * error callbacks read it, so they see whatever the latest progress update stored, which is
     * null before the first one.
     */
    private static File mediaFile;
    /**
     * Index into torrentInfoModels that the Facebook and Unity callbacks use when they continue
     * the series flow; as an int field it starts at 0.
     */
    private static int positionSelected;
    /**
     * URL keeps the torrent URL last passed to getAllFileFromTorrent or showDialogForMovie, and
     * imageThumbnail the matching image; the file list, the ad callbacks and the skip button of
     * the resume prompt reuse them.
     */
    private static String URL, imageThumbnail, videoType, titleForcast, urlForcast;
    /**
     * Log tag for the interstitial request code.
     */
    private static String TAG = "Interstital_TAG";
    private static Boolean forCast = false;


    /**
     * Shows a blocking progress dialog, starts a listing TorrentStream, and one second later on
     * the UI thread asks that stream for the files inside torrentURL. A non-empty result opens the
     * file list dialog; an empty result or an exception only closes the progress dialog and logs,
     * so the user sees nothing further.
     */
    public static void getAllFileFromTorrent(Activity activitiy, String torrentURL, String imageUrl) {
        URL = torrentURL;
        activity = activitiy;
        // A local dialog that shadows the static progressDialog field, so the ad callbacks, which
        // dismiss the field, never close it; every path of the timer task dismisses it instead.
        final ProgressDialog progressDialog = new ProgressDialog(activitiy);
        progressDialog.setMessage("Chargement du fichier...");
        // Not cancelable, so the user cannot close it while waiting and only the timer task
        // removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Kept for the stream dialogs and for the skip path of the resume prompt, which load it
        // with Picasso.
        imageThumbnail=imageUrl;
        // The task waits 1000 ms and reads torrentStream, which is only assigned at the end of
        // this method. That delay is what lets the init run first; with no delay the task could
        // see a null or previous stream. The timer ends with its one task.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the only task lets the timer's background thread end once the
                // task has run.
                timer.cancel();
                // java.util.Timer runs tasks on its own background thread, so the dialog work is
                // posted to the UI thread, where Android requires view changes to happen.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If listing throws, the list is emptied, so no earlier torrent's files
                        // are shown under this URL.
                        try {
                            // getFilsInsideTorrent receives the activity argument captured by the
                            // closure, not the static activity field, which a later call may have
                            // replaced in the meantime.
                            torrentInfoModels = torrentStream.getFilsInsideTorrent(activitiy, torrentURL, imageUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Log.d("TORRENT", "List Files Torrent Exception : " + e);
                            torrentInfoModels = new ArrayList<>();
                        }
                        // A size of 0 covers both a torrent that lists no files and a listing that
                        // threw, since the catch above empties the list.
                        if (torrentInfoModels.size() != 0) {
                            Log.d("TORRENT", "List Files Torrent : " + torrentInfoModels);
                            progressDialog.dismiss();
                            // items is passed along, but the list dialog builds its rows from
                            // torrentInfoModels.
                            showDialogListFile(activitiy, items);
                        } else {
                            progressDialog.dismiss();
                            Log.d("TORRENT", "List Files Torrent Failed");
                        }

                    }
                });
            }
        }, 1000);

        // Options for the listing stream only: internal files directory, files removed on stop.
        // The stream dialogs build their own options before their own init.
        torrentOptions = new TorrentOptions.Builder()
                .saveLocation(activity.getFilesDir())
                .removeFilesAfterStop(true)
                .build();

        // The stream dialogs later replace this listing stream with one initialised with the
        // picked row's position or the caller's port.
        torrentStream = TorrentStream.init(torrentOptions, -1);
    }

    /**
     * Dialogue de liste des fichier du torrent
     */
    public static void showDialogListFile(Activity activity, List<String> files) {

        // Kept in a static field because showDialogForSerie dismisses it and its Back handler
        // shows it again; a later call replaces the reference, and the older dialog is no longer
        // reachable from this class.
        dialog_List_file = new Dialog(activity, R.style.Theme_Dialog);
        // The title feature has to be requested before setContentView; Android throws if it is
        // requested after content has been added.
        dialog_List_file.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_List_file.setCancelable(true);
        // Removes the theme's window background, so only what the layout itself draws is visible
        // around the content.
        dialog_List_file.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The attributes object is edited in place and then written back with setAttributes, so
        // the gravity and the flag change take effect together.
        Window window = dialog_List_file.getWindow();
        final WindowManager.LayoutParams winLayout = window.getAttributes();
        /**
         *Dialog taille Layout **/
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        /**
         * Dialog location **/
        winLayout.gravity = Gravity.CENTER;

        // Clearing FLAG_DIM_BEHIND keeps the activity behind at full brightness while the
        // full-screen dialog shows.
        winLayout.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(winLayout);

        // Cancelable, as set above, but the key listener below consumes every key, so Back goes
        // through its own dismiss rather than a cancel.
        dialog_List_file.setCancelable(true);
        // Content must be set before the findViewById calls below, which search this layout.
        dialog_List_file.setContentView(R.layout.dialog_torrent_files);

        Button button_cancel = dialog_List_file.findViewById(R.id.button_cancel);
        ListView custom_dialog_listview = dialog_List_file.findViewById(R.id.listview_torren_filename);


        // Rows come from torrentInfoModels, not from the files argument. ArrayAdapter keeps the
        // list object it is given, so reassigning torrentInfoModels later does not change the rows
        // of a dialog already shown, while the click code below reads the static field.
        TorrentFilesAdapter torrentFilesAdapter = new TorrentFilesAdapter(activity, R.layout.torrent_files_row, torrentInfoModels);
        custom_dialog_listview.setAdapter(torrentFilesAdapter);

        // Row click: a stored path with progress 100 offers to resume; a stored path with any
        // other progress resets it, deletes the old file and streams the pick; no stored path
        // streams the pick directly. For example, a stored progress of 57 deletes the old file and
        // starts the new one from scratch.
        custom_dialog_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // The toast uses the Facebook SDK's application context and shows the 0-based row
                // index.
                Toast.makeText(FacebookSdk.getApplicationContext(), "Item Selected : " + position, Toast.LENGTH_SHORT).show();
                Log.d("TORRENT", "OLD FILE: "+SplashActivity.prf.getString("OLD_FILE_URL"));
                if(SplashActivity.prf.getString("OLD_FILE_URL")!=null
                        &&SplashActivity.prf.getString("OLD_FILE_URL")!="") {
                    if (SplashActivity.prf.getInt("OLD_FILE_DOWNLOAD_PROGRESS") == 100) {
                        // The row position is passed where the methods take a port and reaches
                        // TorrentStream.init for the new stream; the size is the raw byte count as
                        // text.
                        showDialogOldMovie(activity,
                                torrentInfoModels.get(position).getName(),
                                position,
                                "serie",
                                String.valueOf(torrentInfoModels.get(position).getSize()));
                    }
                    else {
                        // removeOldFile also clears the stored name and URL; the progress starts
                        // again from 0 for the new stream.
                        SplashActivity.prf.setInt("OLD_FILE_DOWNLOAD_PROGRESS",0);
                        // The path is read as the argument before removeOldFile runs, since that
                        // method nulls the same key.
                        removeOldFile(SplashActivity.prf.getString("OLD_FILE_URL"));
                        showDialogForSerie(activity,
                                URL,
                                torrentInfoModels.get(position).getName(),
                                position,
                                String.valueOf(torrentInfoModels.get(position).getSize()));
                    }
                } else{
                    // No record of an earlier stream, so the pick streams with no prompt and no
                    // deletion.
                    showDialogForSerie(activity,
                            URL,
                            torrentInfoModels.get(position).getName(),
                            position,
                            String.valueOf(torrentInfoModels.get(position).getSize()));
                }
            }
        });
        // Cancel only closes the list; the listing stream started by getAllFileFromTorrent is not
        // stopped here.
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_List_file.cancel();
            }
        });
        // Returns true for every key, so the dialog's default key handling never runs; Back
        // dismisses on both its down and up events, and every other key is swallowed.
        dialog_List_file.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog_List_file.dismiss();
                }
                return true;
            }
        });

        dialog_List_file.show();
    }

    /**
     * Converts a size text into bytes; a bare number is already bytes. Whitespace, '+', ASCII
     * letters and colons are stripped before parsing. "1.5 GB" parses 1.5 and gives 1.5 × 1075838976 = 1 613 758 464;
     * "700 Mo" gives 700 × 1 048 576 = 734 003 200.
     */
    public static long getLongSize(String size) {
        // Starts at 0, but every branch below assigns it.
        long bytes = 0;
        // A comma decimal such as "1,5 Go" keeps its comma after stripping, and Double.parseDouble
        // then throws NumberFormatException, as it does when nothing numeric is left, for example
        // for "GB" alone.
        double value = Double.parseDouble(size.replaceAll("[\\s+a-zA-Z :]", ""));
        // Giga units are tested before mega ones. Only the listed spellings count, so lower-case
        // "go" or "mo" matches neither unit and the number is read as bytes.
        if (size.contains("GB")
                || size.contains("Gb")
                || size.contains("gb")
                || size.contains("Go")
                || size.contains("GO"))
            bytes = (long) (value * 1075838976);
        else if (size.contains("MB")
                || size.contains("Mb")
                || size.contains("mb")
                || size.contains("Mo"))
            bytes = (long) (value * 1048576);
        // With no recognised unit the number is taken as bytes, as the file list passes
        // String.valueOf(getSize()).
        else
            bytes = (long) value;
        // The casts above truncate toward zero, so fractional bytes are dropped: 1.5 × 1048576
        // gives exactly 1 572 864, while 0.3 × 1048576 gives 314 572.
        return bytes;
    }

    /**
     * Streams url with torrentStream re-initialised on port, inside a full-screen dialog. It
     * closes the list, compares the size with free external storage, and either shows the storage
     * warning or builds the dialog, replaces the stream, attaches a listener and starts streaming.
     * The buttons then pause or resume the session, stop or restart the stream, and open the
     * player chooser once the countdown has enabled Play.
     */
    public static void showDialogForSerie(Activity activity, final String url, final String filename, final Integer port, String size) {

        // Closed first, even when the space check fails, so an insufficient-space result leaves no
        // list on screen.
        dialog_List_file.dismiss();
        dialog = new Dialog(activity, R.style.Theme_Dialog);
        // Free and total space come from the external storage root, not from the save directory
        // used further down.
        File path = new File(Environment.getExternalStorageDirectory().getPath());
        // Integer division truncates: 5 000 000 000 bytes shows as 4 Gb, since 4 × 1075838976 = 4
        // 303 355 904 and 5 × 1075838976 is already above it.
        long totalGb = path.getTotalSpace() / 1075838976;
        long freeSpace = path.getFreeSpace();
        long freeGb = path.getFreeSpace() / 1075838976;
        Log.d("TAG", "Long Size : " + getLongSize(size));
        Log.d("TORRENT", "TORRENT FILE URL: "+SplashActivity.prf.getString("OLD_FILE_URL"));
        // Bytes are compared with the untruncated free space, so a size equal to the free space
        // still streams. With 700 000 000 bytes free, a size text of "734003200" opens the storage
        // warning instead.
        if (getLongSize(size) > freeSpace) {
            showDialogLibereSpace(activity, size);
        } else {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Window window = dialog.getWindow();
            final WindowManager.LayoutParams winLayout = window.getAttributes();
            /**
             *Dialog taille Layout **/
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            /**
             * Dialog location **/
            winLayout.gravity = Gravity.CENTER;

            winLayout.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(winLayout);

            // Overrides the setCancelable(true) above, so touching outside no longer closes the
            // dialog; Back is handled by the key listener.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialogue_torrent_stream);

            final Button button_start_stream = dialog.findViewById(R.id.button_start_stream);
            final Button button_play_stream = dialog.findViewById(R.id.button_play_stream);
            final Button button_pause_stream = dialog.findViewById(R.id.button_pause_stream);
            final ProgressBar progress = dialog.findViewById(R.id.progress);
            final TextView textview_buffering_progress = dialog.findViewById(R.id.textview_buffering_progress);
            final TextView textview_filename = dialog.findViewById(R.id.textview_filename);
            final TextView textview_phone_model = dialog.findViewById(R.id.textview_phone_model);
            final TextView textview_free_space = dialog.findViewById(R.id.textview_phone_freespace);
            final ImageView image_view_item_episode_thumbail = dialog.findViewById(R.id.image_view_item_episode_thumbail);

            // Loads the static imageThumbnail, set by the last getAllFileFromTorrent or
            // showDialogForMovie call.
            Picasso.get().load(imageThumbnail).into(image_view_item_episode_thumbail);

            textview_phone_model.setText("Phone : " + Build.MANUFACTURER + " " + Build.MODEL);
            textview_free_space.setText("Espace Libre : " + freeGb + " Gb sur " + totalGb + " Gb");
            textview_filename.setText(filename);

            // Play stays dimmed and disabled until a countdown's onFinish enables it; the start
            // button reads STOP STREAM because the stream is started at once below.
            button_play_stream.setAlpha(0.3f);
            button_play_stream.setEnabled(false);
            progress.setIndeterminate(true);
            textview_buffering_progress.setText("Préparation en cours...");
            button_start_stream.setText("STOP STREAM");

            // Series files go to the app's external Downloads directory, unlike movies, which use
            // the internal files directory.
            torrentOptions = new TorrentOptions.Builder()
                    .saveLocation(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS))
                    .removeFilesAfterStop(true)
                    .build();
            // Each call replaces the static torrentStream, after stopping the stream that a Back
            // left running. Button handlers of an older dialog read the field, so they act on the
            // newest stream.
            if (torrentStream != null && torrentStream.isStreaming()) {
                torrentStream.stopStream();
            }
            torrentStream = TorrentStream.init(torrentOptions, port);


            // First listener of this dialog. It records the file in the OLD_FILE_* keys when
            // prepared and when ready, and stores buffer progress in OLD_FILE_DOWNLOAD_PROGRESS,
            // which the file list reads to decide on the resume prompt.
            TorrentListener torrentListener = new TorrentListener() {

                @Override
                public void onStreamPrepared(Torrent torrent) {

                    // Saved as soon as the video file is known, so a later pick can find the file
                    // to resume or delete even if this stream never reaches ready.
                    SplashActivity.prf.setString("OLD_FILE_FILENAME", filename);
                    SplashActivity.prf.setString("OLD_FILE_URL", String.valueOf(torrent.getVideoFile()));
                    Log.d("TORRENT", "onStreamPrepared");
                    progress.setIndeterminate(true);
                    textview_buffering_progress.setText("Vérification du fichier...");
                    button_start_stream.setText("STOP STREAM");
                }

                @Override
                public void onStreamStarted(Torrent torrent) {
                    Log.d("TORRENT", "onStreamStarted");
                    button_start_stream.setText("STOP STREAM");
                    textview_buffering_progress.setText("Début de la session...");
                    button_pause_stream.setText("PAUSE");
                }

                @Override
                public void onStreamError(Torrent torrent, Exception e) {
                    Log.e("TORRENT", "onStreamError", e);
                    // The message turns red, and the start button switches to START STREAM so the
                    // next click restarts the stream.
                    textview_buffering_progress.setText("Une erreur s'est produite, vérifier votre connexion internet et ressayer");
                    textview_buffering_progress.setTextColor(Color.RED);
                    button_start_stream.setText("START STREAM");
                    // The record is cleared before the partial file is deleted, so the next file
                    // pick finds no earlier stream.
                    SplashActivity.prf.setString("OLD_FILE_FILENAME", null);
                    SplashActivity.prf.setString("OLD_FILE_URL", null);
                    try {
                        removeOldFile(String.valueOf(mediaFile));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onStreamReady(Torrent torrent) {

                    // Ready: the session is paused and the download stopped, the keys point at the
                    // latest mediaFile, then a 10-second countdown runs before Play is enabled.
                    torrentStream.pauseSession();
                    Log.d("TORRENT", "GET FILE NAME: " + torrent.getFileNames());
                    SplashActivity.prf.setString("OLD_FILE_FILENAME", filename);
                    SplashActivity.prf.setString("OLD_FILE_URL", String.valueOf(mediaFile));
                    progress.setIndeterminate(true);
                    progress.setProgress(0);
                    torrentStream.pauseSession();
                    torrentStream.stopDownload();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Ticks every 50 ms for 10 000 ms, so the label refreshes many times per
                    // displayed second.
                    countDownTimer = new CountDownTimer(10000, 50) {

                        public void onTick(long millisUntilFinished) {
                            // Rounds up to whole seconds: 9 999 ms left shows 10, 1 200 ms shows
                            // 2, and 950 ms shows 1.
                            timeRemaining = (millisUntilFinished / 1000) + 1;
                            textview_buffering_progress.setText("Buffering... " + timeRemaining);
                        }

                        // Only the end of the countdown enables Play; the label also turns light
                        // grey.
                        public void onFinish() {
                            progress.setIndeterminate(false);
                            progress.setProgress(100);
                            textview_buffering_progress.setText("Fichier prêt pour la lecture !");
                            textview_buffering_progress.setTextColor(Color.LTGRAY);
                            button_play_stream.setEnabled(true);
                            button_play_stream.setAlpha(1f);
                        }
                    };
                    countDownTimer.start();

                }


                @Override
                public void onStreamProgress(Torrent torrent, StreamStatus status) {

                    // Refreshed on every update, including the ones the check below skips.
                    mediaFile = torrent.getVideoFile();
                    int bufferProgress = status.bufferProgress;
                    progress.setIndeterminate(false);
                    // Skips a value above 100, any update once the bar has reached 100, and a
                    // repeat of the value shown. With the bar at 40, status 40 is skipped, and
                    // status 55 moves the bar, the label and the stored progress to 55.
                    if ((bufferProgress > 100)
                            || (progress.getProgress() >= 100)
                            || progress.getProgress() == status.bufferProgress) {
                    } else {
                        Log.d("TORRENT", "Progress: " + status.bufferProgress);
                        progress.setProgress(bufferProgress);
                        textview_buffering_progress.setText("Downloading..." + bufferProgress + " %");
                        // Reaching 100 here is what makes the next file pick offer the resume
                        // prompt instead of deleting the file.
                        SplashActivity.prf.setInt("OLD_FILE_DOWNLOAD_PROGRESS", bufferProgress);

                    }

                }

                @Override
                public void onStreamStopped() {
                    textview_buffering_progress.setText("Vous avez arrêté le streamin");

                }
            };
            torrentStream.addListener(torrentListener);
            torrentStream.startStream(url);

            // Reads the pause state from the session manager, not from the label. onStreamReady
            // pauses the session while the label still says PAUSE, so the first click after ready
            // resumes it and leaves PAUSE shown.
            button_pause_stream.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (torrentStream.getSessionManager().isPaused()) {
                        button_pause_stream.setText("PAUSE");
                        torrentStream.resumeSession();
                    } else {
                        torrentStream.pauseSession();
                        button_pause_stream.setText("REPRENDRE");
                    }

                }
            });

            // Opens the player chooser directly, with no interstitial and without setting
            // forMovie.
            button_play_stream.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialogLecteurMode(activity);
                }
            });

            // Toggles on isStreaming of the static torrentStream. Stopping resets the bar,
            // disables Play and clears the OLD_FILE_* keys; starting reuses url on the same stream
            // object. Either way a fresh listener is added below.
            button_start_stream.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (torrentStream.isStreaming()) {
                        button_start_stream.setText("START STREAM");
                        torrentStream.stopStream();
                        progress.setProgress(0);
                        progress.setIndeterminate(false);
                        button_play_stream.setAlpha(0.3f);
                        button_play_stream.setEnabled(false);
                        textview_buffering_progress.setText("is stopping");
                        textview_buffering_progress.setTextColor(Color.BLACK);
                        // With the keys cleared, the next file pick skips both the resume prompt
                        // and the deletion.
                        SplashActivity.prf.setString("OLD_FILE_FILENAME", null);
                        SplashActivity.prf.setString("OLD_FILE_URL", null);
                    } else {
                        torrentStream.startStream(url);
                        button_start_stream.setText("STOP STREAM");
                        progress.setIndeterminate(true);
                        textview_buffering_progress.setText("Préparation en cours...");
                        textview_buffering_progress.setTextColor(Color.BLACK);
                    }
                    // Added on every click, stop or start. Unlike the first listener, its progress
                    // callback rewrites the OLD_FILE_* keys on every update and its error callback
                    // leaves them in place.
                    torrentStream.addListener(new TorrentListener() {
                        @Override
                        public void onStreamPrepared(Torrent torrent) {
                            SplashActivity.prf.setString("OLD_FILE_FILENAME", filename);
                            SplashActivity.prf.setString("OLD_FILE_URL", String.valueOf(torrent.getVideoFile()));
                            Log.d("TORRENT", "onStreamPrepared");
                            progress.setIndeterminate(true);
                            textview_buffering_progress.setText("Vérification du fichier...");
                            button_start_stream.setText("STOP STREAM");
                        }

                        @Override
                        public void onStreamStarted(Torrent torrent) {
                            Log.d("TORRENT", "onStreamStarted");
                            button_start_stream.setText("STOP STREAM");
                            button_pause_stream.setText("PAUSE");
                        }

                        @Override
                        public void onStreamError(Torrent torrent, Exception e) {
                            Log.e("TORRENT", "onStreamError", e);
                            textview_buffering_progress.setText("Une erreur s'est produite, vérifier votre connexion internet et ressayer");
                            textview_buffering_progress.setTextColor(Color.RED);
                            button_start_stream.setText("START STREAM");
                        }

                        @Override
                        public void onStreamReady(Torrent torrent) {
                            // Pauses the session but, unlike the first listener, does not call
                            // stopDownload.
                            torrentStream.pauseSession();
                            SplashActivity.prf.setString("OLD_FILE_FILENAME", filename);
                            SplashActivity.prf.setString("OLD_FILE_URL", String.valueOf(mediaFile));
                            // Logs the path just written to the preferences.
                            Log.d("TORRENT", "TORRENT FILE URL: " + SplashActivity.prf.getString("OLD_FILE_URL"));


                            progress.setProgress(0);
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            countDownTimer = new CountDownTimer(10000, 50) {

                                public void onTick(long millisUntilFinished) {
                                    timeRemaining = (millisUntilFinished / 1000) + 1;
                                    // Set on each tick, so the bar stays indeterminate for the
                                    // whole countdown until onFinish.
                                    progress.setIndeterminate(true);
                                    textview_buffering_progress.setText("Buffering..." + timeRemaining);
                                }

                                public void onFinish() {
                                    progress.setIndeterminate(false);
                                    progress.setProgress(100);
                                    textview_buffering_progress.setText("Fichier prêt pour la lecture !");
                                    textview_buffering_progress.setTextColor(Color.LTGRAY);
                                    button_play_stream.setEnabled(true);
                                    button_play_stream.setAlpha(1f);
                                }
                            };
                            countDownTimer.start();

                        }

                        @Override
                        public void onStreamProgress(Torrent torrent, StreamStatus status) {

                            mediaFile = torrent.getVideoFile();
                            // Writes the keys on every progress update, so the record always
                            // follows the newest video file path.
                            SplashActivity.prf.setString("OLD_FILE_FILENAME", filename);
                            SplashActivity.prf.setString("OLD_FILE_URL", String.valueOf(mediaFile));
                            progress.setIndeterminate(false);
                            int bufferProgress = status.bufferProgress;

                            if ((bufferProgress > 100)
                                    || (progress.getProgress() >= 100)
                                    || progress.getProgress() == status.bufferProgress) {
                            } else {
                                Log.d("TORRENT", "Progress: " + status.bufferProgress);
                                progress.setProgress(bufferProgress);
                                textview_buffering_progress.setText("Downloading..." + bufferProgress + " %");
                                SplashActivity.prf.setInt("OLD_FILE_DOWNLOAD_PROGRESS", bufferProgress);
                            }

                        }

                        @Override
                        public void onStreamStopped() {
                            textview_buffering_progress.setText("Vous avez arrêté le streaming");

                        }
                    });
                }
            });

            // Back dismisses this dialog and shows the same list dialog again, with its rows and
            // handlers unchanged. Every key returns true, so none reaches default handling.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        dialog_List_file.show();
                    }
                    return true;
                }
            });

            dialog.show();
        }
    }

    public static void copyFileUsingChannel(String url, File dest) {
        try {
            File.createTempFile(null, null, dest);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams a single movie. After the storage check it takes one of three paths: a stored file
     * at progress 100 opens the resume prompt; a stored file at any other progress is deleted and
     * a dialog without thumbnail streams, whose Play goes through showInterstitialAds; no stored
     * file gives a dialog with thumbnail that calls InterstitialUtils at 30 % buffer and at
     * countdown end, and whose Play opens the chooser.
     */
    public static void showDialogForMovie(Activity activity,
                                          final String url,
                                          final String name,
                                          final Integer port,
                                          String size,
                                          String imageUrl) {
        videoType = "movie";
        URL = url;
        // Created before the checks; on the storage-warning and resume-prompt paths it is never
        // shown.
        dialog_movie_stream = new Dialog(activity, R.style.Theme_Dialog);
        File path = new File(Environment.getExternalStorageDirectory().getPath());
        long totalGb = path.getTotalSpace() / 1075838976;
        long freeSpace = path.getFreeSpace();
        long freeGb = path.getFreeSpace() / 1075838976;
        // The movie's image is kept for the thumbnail below and for a restart from the resume
        // prompt.
        imageThumbnail=imageUrl;


        Log.d("TAG", "Long Size : " + getLongSize(size));
        // Same byte check as the series flow, here usually with unit text: "700 Mo" is 734 003 200
        // bytes, so with 500 000 000 bytes free the storage warning opens.
        if (getLongSize(size) > freeSpace) {
            showDialogLibereSpace(activity, size);

        } else {

            if(SplashActivity.prf.getString("OLD_FILE_URL")!=null
                    &&SplashActivity.prf.getString("OLD_FILE_URL")!="") {

                if(SplashActivity.prf.getInt("OLD_FILE_DOWNLOAD_PROGRESS")==100){
                    // The prompt passes position 0 and type "movie". If the user skips,
                    // showDialogOldMovie restarts this method with the static URL, which holds
                    // this url.
                    showDialogOldMovie(activity,
                            name,
                            0,
                            "movie",
                            size);
                }
                else{
                    // Deletes the earlier file and clears its keys; unlike the series flow,
                    // OLD_FILE_DOWNLOAD_PROGRESS is left as it was.
                    removeOldFile(SplashActivity.prf.getString("OLD_FILE_URL"));
                    // Same window setup as the series dialog: no title, transparent, full screen,
                    // centred, no dimming.
                    dialog_movie_stream.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_movie_stream.setCancelable(true);
                    dialog_movie_stream.getWindow()
                            .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    Window window = dialog_movie_stream.getWindow();
                    final WindowManager.LayoutParams winLayout = window.getAttributes();
                    /**
                     *Dialog taille Layout **/
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT);
                    /**
                     * Dialog location **/
                    winLayout.gravity = Gravity.CENTER;

                    winLayout.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    window.setAttributes(winLayout);

                    // Not cancelable; the key listener below handles Back.
                    dialog_movie_stream.setCancelable(false);
                    dialog_movie_stream.setContentView(R.layout.dialogue_torrent_stream);

                    final Button button_start_stream = dialog_movie_stream.findViewById(R.id.button_start_stream);
                    final Button button_play_stream = dialog_movie_stream.findViewById(R.id.button_play_stream);
                    final Button button_pause_stream = dialog_movie_stream.findViewById(R.id.button_pause_stream);
                    final ProgressBar progress = dialog_movie_stream.findViewById(R.id.progress);
                    final TextView textview_buffering_progress = dialog_movie_stream.findViewById(R.id.textview_buffering_progress);
                    final TextView textview_filename = dialog_movie_stream.findViewById(R.id.textview_filename);
                    final TextView textview_phone_model = dialog_movie_stream.findViewById(R.id.textview_phone_model);
                    // This path binds no thumbnail view and loads no image.
                    final TextView textview_free_space = dialog_movie_stream.findViewById(R.id.textview_phone_freespace);


                    textview_phone_model.setText("Phone : " + Build.MANUFACTURER + " " + Build.MODEL);
                    textview_free_space.setText("Espace Libre : " + freeGb + " Gb sur " + totalGb + " Gb");
                    textview_filename.setText(name);

                    button_play_stream.setAlpha(0.3f);
                    button_play_stream.setEnabled(false);
                    progress.setIndeterminate(true);
                    textview_buffering_progress.setText("Préparation en cours...");
                    button_start_stream.setText("STOP STREAM");
                    // Start

                    torrentOptions = new TorrentOptions.Builder()
                            .saveLocation(activity.getFilesDir())
                            .removeFilesAfterStop(true)
                            .build();
                    // Movies save into the internal files dir, and files are removed on stop. A
                    // stream that a Back left running is stopped first.
                    if (torrentStream != null && torrentStream.isStreaming()) {
                        torrentStream.stopStream();
                    }
                    // Initialised with the port argument supplied by the caller.
                    torrentStream = TorrentStream.init(torrentOptions, port);


                    // First listener for this path. It writes the OLD_FILE_* keys on prepare, on
                    // start and on every progress update, but never OLD_FILE_DOWNLOAD_PROGRESS, so
                    // a movie stream leaves that value as the last series stream or reset in this
                    // class set it.
                    TorrentListener torrentListener = new TorrentListener() {

                        @Override
                        public void onStreamPrepared(Torrent torrent) {
                            SplashActivity.prf.setString("OLD_FILE_FILENAME", name);
                            SplashActivity.prf.setString("OLD_FILE_URL", String.valueOf(torrent.getVideoFile()));
                            Log.d("TORRENT", "onStreamPrepared");
                            progress.setIndeterminate(true);
                            textview_buffering_progress.setText("Vérification du fichier...");
                            button_start_stream.setText("STOP STREAM");
                        }

                        @Override
                        public void onStreamStarted(Torrent torrent) {
                            SplashActivity.prf.setString("OLD_FILE_FILENAME", name);
                            SplashActivity.prf.setString("OLD_FILE_URL", String.valueOf(torrent.getVideoFile()));
                            Log.d("TORRENT", "onStreamStarted");
                            button_start_stream.setText("STOP STREAM");
                            textview_buffering_progress.setText("Début de la session...");
                            button_pause_stream.setText("PAUSE");
                        }

                        @Override
                        public void onStreamError(Torrent torrent, Exception e) {
                            Log.e("TORRENT", "onStreamError", e);
                            textview_buffering_progress.setText("Une erreur s'est produite, vérifier votre connexion internet et ressayer");
                            textview_buffering_progress.setTextColor(Color.RED);
                            button_start_stream.setText("START STREAM");
                            // On error the record is cleared and the partial file deleted, as in
                            // the series flow.
                            SplashActivity.prf.setString("OLD_FILE_FILENAME", null);
                            SplashActivity.prf.setString("OLD_FILE_URL", null);

                            try {
                                removeOldFile(String.valueOf(mediaFile));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onStreamReady(Torrent torrent) {

                            // Ready: stops the download but leaves the session running and does
                            // not touch the keys; the countdown then enables Play.
                            torrentStream.stopDownload();
                            Log.d("TORRENT", "GET FILE NAME: " + torrent.getFileNames());
                            progress.setIndeterminate(true);
                            progress.setProgress(0);

                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            countDownTimer = new CountDownTimer(10000, 50) {

                                public void onTick(long millisUntilFinished) {
                                    timeRemaining = (millisUntilFinished / 1000) + 1;
                                    textview_buffering_progress.setText("Buffering... " + timeRemaining);
                                }

                                public void onFinish() {
                                    progress.setIndeterminate(false);
                                    progress.setProgress(100);
                                    textview_buffering_progress.setText("Fichier prêt pour la lecture !");
                                    textview_buffering_progress.setTextColor(Color.LTGRAY);
                                    button_play_stream.setEnabled(true);
                                    button_play_stream.setAlpha(1f);
                                }
                            };
                            countDownTimer.start();

                        }

                        @Override
                        public void onStreamProgress(Torrent torrent, StreamStatus status) {

                            SplashActivity.prf.setString("OLD_FILE_FILENAME", name);
                            SplashActivity.prf.setString("OLD_FILE_URL", String.valueOf(torrent.getVideoFile()));
                            mediaFile = torrent.getVideoFile();
                            progress.setIndeterminate(false);
                            int bufferProgress = status.bufferProgress;
                            // Same skip rule as the series flow: the bar moves only for a new
                            // value up to 100 while it is still below 100.
                            if ((bufferProgress > 100)
                                    || (progress.getProgress() >= 100)
                                    || progress.getProgress() == status.bufferProgress) {
                            } else {
                                Log.d("TORRENT", "Progress: " + status.bufferProgress);
                                progress.setProgress(bufferProgress);
                                textview_buffering_progress.setText("Downloading..." + bufferProgress + " %");
                            }

                        }

                        @Override
                        public void onStreamStopped() {
                            textview_buffering_progress.setText("Vous avez arrêté le streamin");

                        }
                    };
                    torrentStream.addListener(torrentListener);
                    torrentStream.startStream(url);

                    // Pause toggle reads the session state, as in the series dialog.
                    button_pause_stream.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (torrentStream.getSessionManager().isPaused()) {
                                button_pause_stream.setText("PAUSE");
                                torrentStream.resumeSession();
                            } else {
                                torrentStream.pauseSession();
                                button_pause_stream.setText("REPRENDRE");
                            }

                        }
                    });

                    button_play_stream.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // forMovie makes the ad callbacks open the player chooser.
                            forMovie = true;
                            showInterstitialAds(activity);

                        }
                    });

                    // Start and stop toggle as in the series dialog; one more listener is attached
                    // on each click.
                    button_start_stream.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (torrentStream.isStreaming()) {
                                button_start_stream.setText("START STREAM");
                                torrentStream.stopStream();
                                progress.setProgress(0);
                                progress.setIndeterminate(false);
                                button_play_stream.setAlpha(0.3f);
                                button_play_stream.setEnabled(false);
                                textview_buffering_progress.setText("is stopping");
                                textview_buffering_progress.setTextColor(Color.BLACK);
                                SplashActivity.prf.setString("OLD_FILE_FILENAME", null);
                                SplashActivity.prf.setString("OLD_FILE_URL", null);
                            } else {
                                torrentStream.startStream(url);
                                button_start_stream.setText("STOP STREAM");
                                progress.setIndeterminate(true);
                                textview_buffering_progress.setText("Préparation en cours...");
                                textview_buffering_progress.setTextColor(Color.BLACK);

                            }
                            // This listener records the keys on start, ready and progress but not
                            // on prepare, and its error callback keeps them.
                            torrentStream.addListener(new TorrentListener() {
                                @Override
                                public void onStreamPrepared(Torrent torrent) {
                                    Log.d("TORRENT", "onStreamPrepared");
                                    progress.setIndeterminate(true);
                                    textview_buffering_progress.setText("Préparation en cours...");
                                    button_start_stream.setText("STOP STREAM");
                                }

                                @Override
                                public void onStreamStarted(Torrent torrent) {
                                    SplashActivity.prf.setString("OLD_FILE_FILENAME", name);
                                    SplashActivity.prf.setString("OLD_FILE_URL", String.valueOf(torrent.getVideoFile()));
                                    Log.d("TORRENT", "onStreamStarted");
                                    button_start_stream.setText("STOP STREAM");
                                    button_pause_stream.setText("PAUSE");
                                }

                                @Override
                                public void onStreamError(Torrent torrent, Exception e) {
                                    Log.e("TORRENT", "onStreamError", e);
                                    textview_buffering_progress.setText("Une erreur s'est produite, vérifier votre connexion internet et ressayer");
                                    textview_buffering_progress.setTextColor(Color.RED);
                                    button_start_stream.setText("START STREAM");
                                }

                                @Override
                                public void onStreamReady(Torrent torrent) {
                                    // Stops the download, then stores mediaFile, the path from the
                                    // latest progress update.
                                    torrentStream.stopDownload();
                                    SplashActivity.prf.setString("OLD_FILE_FILENAME", name);
                                    SplashActivity.prf.setString("OLD_FILE_URL", String.valueOf(mediaFile));

                                    progress.setProgress(0);
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                    }
                                    countDownTimer = new CountDownTimer(10000, 50) {

                                        public void onTick(long millisUntilFinished) {
                                            timeRemaining = (millisUntilFinished / 1000) + 1;
                                            progress.setIndeterminate(true);
                                            textview_buffering_progress.setText("Buffering..." + timeRemaining);
                                        }

                                        public void onFinish() {
                                            progress.setIndeterminate(false);
                                            progress.setProgress(100);
                                            textview_buffering_progress.setText("Fichier prêt pour la lecture !");
                                            textview_buffering_progress.setTextColor(Color.LTGRAY);
                                            button_play_stream.setEnabled(true);
                                            button_play_stream.setAlpha(1f);
                                        }
                                    };
                                    countDownTimer.start();

                                }

                                @Override
                                public void onStreamProgress(Torrent torrent, StreamStatus status) {
                                    mediaFile = torrent.getVideoFile();
                                    SplashActivity.prf.setString("OLD_FILE_FILENAME", name);
                                    SplashActivity.prf.setString("OLD_FILE_URL", String.valueOf(mediaFile));
                                    progress.setIndeterminate(false);
                                    int bufferProgress = status.bufferProgress;
                                    if ((bufferProgress > 100)
                                            || (progress.getProgress() >= 100)
                                            || progress.getProgress() == status.bufferProgress) {
                                    } else {
                                        Log.d("TORRENT", "Progress: " + status.bufferProgress);
                                        progress.setProgress(bufferProgress);
                                        textview_buffering_progress.setText("Downloading..." + bufferProgress + " %");

                                    }

                                }

                                @Override
                                public void onStreamStopped() {
                                    textview_buffering_progress.setText("Vous avez arrêté le streamin");

                                }
                            });
                        }
                    });

                    // Back only dismisses; there is no list to return to. Every key is consumed.
                    dialog_movie_stream.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog_movie_stream.dismiss();
                            }
                            return true;
                        }
                    });
                    dialog_movie_stream.show();
                }

            }
            else {
                // Same window setup as above; this path also binds the thumbnail view.
                dialog_movie_stream.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_movie_stream.setCancelable(true);
                dialog_movie_stream.getWindow()
                        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                Window window = dialog_movie_stream.getWindow();
                final WindowManager.LayoutParams winLayout = window.getAttributes();
                /**
                 *Dialog taille Layout **/
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);
                /**
                 * Dialog location **/
                winLayout.gravity = Gravity.CENTER;

                winLayout.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(winLayout);

                dialog_movie_stream.setCancelable(false);
                dialog_movie_stream.setContentView(R.layout.dialogue_torrent_stream);

                final Button button_start_stream = dialog_movie_stream.findViewById(R.id.button_start_stream);
                final Button button_play_stream = dialog_movie_stream.findViewById(R.id.button_play_stream);
                final Button button_pause_stream = dialog_movie_stream.findViewById(R.id.button_pause_stream);
                final ProgressBar progress = dialog_movie_stream.findViewById(R.id.progress);
                final TextView textview_buffering_progress = dialog_movie_stream.findViewById(R.id.textview_buffering_progress);
                final TextView textview_filename = dialog_movie_stream.findViewById(R.id.textview_filename);
                final TextView textview_phone_model = dialog_movie_stream.findViewById(R.id.textview_phone_model);
                final TextView textview_free_space = dialog_movie_stream.findViewById(R.id.textview_phone_freespace);
                final TextView textview_freespace_info = dialog_movie_stream.findViewById(R.id.textview_freespace_info);
                final ImageView image_view_item_episode_thumbail = dialog_movie_stream.findViewById(R.id.image_view_item_episode_thumbail);


                // Loads the imageUrl this call stored in imageThumbnail.
                Picasso.get().load(imageThumbnail).into(image_view_item_episode_thumbail);

                textview_phone_model.setText("Phone : " + Build.MANUFACTURER + " " + Build.MODEL);
                textview_free_space.setText("Espace Libre : " + freeGb + " Gb sur " + totalGb + " Gb");
                textview_filename.setText(name);

                button_play_stream.setAlpha(0.3f);
                button_play_stream.setEnabled(false);
                progress.setIndeterminate(true);
                textview_buffering_progress.setText("Préparation en cours...");
                button_start_stream.setText("STOP STREAM");
                // Start

                torrentOptions = new TorrentOptions.Builder()
                        .saveLocation(activity.getFilesDir())
                        .removeFilesAfterStop(true)
                        .build();
                // A stream that is still running is stopped before the static field is replaced.
                if (torrentStream != null && torrentStream.isStreaming()) {
                    torrentStream.stopStream();
                }
                torrentStream = TorrentStream.init(torrentOptions, port);


                TorrentListener torrentListener = new TorrentListener() {

                    // This listener does not touch the keys when prepared or started; progress and
                    // ready write them.
                    @Override
                    public void onStreamPrepared(Torrent torrent) {
                        Log.d("TORRENT", "onStreamPrepared");
                        progress.setIndeterminate(true);
                        textview_buffering_progress.setText("Vérification du fichier...");
                        button_start_stream.setText("STOP STREAM");
                    }

                    @Override
                    public void onStreamStarted(Torrent torrent) {
                        Log.d("TORRENT", "onStreamStarted");
                        button_start_stream.setText("STOP STREAM");
                        textview_buffering_progress.setText("Début de la session...");
                        button_pause_stream.setText("PAUSE");
                    }

                    @Override
                    public void onStreamError(Torrent torrent, Exception e) {
                        Log.e("TORRENT", "onStreamError", e);
                        textview_buffering_progress.setText("Une erreur s'est produite, vérifier votre connexion internet et ressayer");
                        textview_buffering_progress.setTextColor(Color.RED);
                        button_start_stream.setText("START STREAM");
                        SplashActivity.prf.setString("OLD_FILE_FILENAME", null);
                        SplashActivity.prf.setString("OLD_FILE_URL", null);
                        try {
                            removeOldFile(String.valueOf(mediaFile));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onStreamReady(Torrent torrent) {

                        // Stops the download, records the file, then counts down before Play.
                        torrentStream.stopDownload();
                        Log.d("TORRENT", "GET FILE NAME: " + torrent.getFileNames());
                        SplashActivity.prf.setString("OLD_FILE_FILENAME", name);
                        SplashActivity.prf.setString("OLD_FILE_URL", String.valueOf(mediaFile));

                        progress.setIndeterminate(true);
                        progress.setProgress(0);

                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CountDownTimer(10000, 50) {

                            public void onTick(long millisUntilFinished) {
                                timeRemaining = (millisUntilFinished / 1000) + 1;
                                textview_buffering_progress.setText("Buffering... " + timeRemaining);
                            }

                            public void onFinish() {
                                // InterstitialUtils is called before Play is enabled, and Play is
                                // enabled straight after without waiting on it.
                                InterstitialUtils.showInterstitialAds(activity);
                                progress.setIndeterminate(false);
                                progress.setProgress(100);
                                textview_buffering_progress.setText("Fichier prêt pour la lecture ! Cliquer sur PLAY");
                                textview_buffering_progress.setTextColor(Color.LTGRAY);
                                button_play_stream.setEnabled(true);
                                button_play_stream.setAlpha(1f);
                            }
                        };
                        countDownTimer.start();

                    }

                    @Override
                    public void onStreamProgress(Torrent torrent, StreamStatus status) {
                        // Keys are rewritten on each update, before the skip check.
                        SplashActivity.prf.setString("OLD_FILE_FILENAME", name);
                        SplashActivity.prf.setString("OLD_FILE_URL", String.valueOf(torrent.getVideoFile()));
                        mediaFile = torrent.getVideoFile();
                        progress.setIndeterminate(false);
                        int bufferProgress = status.bufferProgress;

                        if ((bufferProgress > 100)
                                || (progress.getProgress() >= 100)
                                || progress.getProgress() == status.bufferProgress) {
                        } else {
                            Log.d("TORRENT", "Progress: " + status.bufferProgress);
                            progress.setProgress(bufferProgress);
                            textview_buffering_progress.setText("Downloading..." + bufferProgress + " %");
                            // Calls InterstitialUtils only when this update set the bar to exactly
                            // 30. Since repeats are skipped, it fires once per climb through 30,
                            // and a jump from 28 to 33 fires none.
                            if (progress.getProgress() == 30) {
                                InterstitialUtils.showInterstitialAds(activity);
                            }
                        }

                    }

                    @Override
                    public void onStreamStopped() {
                        textview_buffering_progress.setText("Vous avez arrêté le streamin");

                    }
                };
                torrentStream.addListener(torrentListener);
                torrentStream.startStream(url);

                // Pause toggle reads the session state, as in the other dialogs.
                button_pause_stream.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (torrentStream.getSessionManager().isPaused()) {
                            button_pause_stream.setText("PAUSE");
                            torrentStream.resumeSession();
                        } else {
                            torrentStream.pauseSession();
                            button_pause_stream.setText("REPRENDRE");
                        }

                    }
                });

                // Opens the chooser directly; forMovie is not set on this path.
                button_play_stream.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDialogLecteurMode(activity);
                    }
                });

                // Same toggle as the other dialogs; each click adds one more listener.
                button_start_stream.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (torrentStream.isStreaming()) {
                            button_start_stream.setText("START STREAM");
                            torrentStream.stopStream();
                            progress.setProgress(0);
                            progress.setIndeterminate(false);
                            button_play_stream.setAlpha(0.3f);
                            button_play_stream.setEnabled(false);
                            textview_buffering_progress.setText("is stopping");
                            textview_buffering_progress.setTextColor(Color.BLACK);
                            SplashActivity.prf.setString("OLD_FILE_FILENAME", null);
                            SplashActivity.prf.setString("OLD_FILE_URL", null);
                        } else {
                            torrentStream.startStream(url);
                            button_start_stream.setText("STOP STREAM");
                            progress.setIndeterminate(true);
                            textview_buffering_progress.setText("Préparation en cours...");
                            textview_buffering_progress.setTextColor(Color.BLACK);
                        }
                        // Like the first listener of this path, it calls InterstitialUtils when
                        // the bar lands on 30, and it rewrites the keys on each progress update.
                        torrentStream.addListener(new TorrentListener() {
                            @Override
                            public void onStreamPrepared(Torrent torrent) {
                                Log.d("TORRENT", "onStreamPrepared");
                                progress.setIndeterminate(true);
                                textview_buffering_progress.setText("Préparation en cours...");
                                button_start_stream.setText("STOP STREAM");
                            }

                            @Override
                            public void onStreamStarted(Torrent torrent) {
                                Log.d("TORRENT", "onStreamStarted");
                                button_start_stream.setText("STOP STREAM");
                                button_pause_stream.setText("PAUSE");
                            }

                            @Override
                            public void onStreamError(Torrent torrent, Exception e) {
                                Log.e("TORRENT", "onStreamError", e);
                                textview_buffering_progress.setText("Une erreur s'est produite, vérifier votre connexion internet et ressayer");
                                textview_buffering_progress.setTextColor(Color.RED);
                                button_start_stream.setText("START STREAM");
                            }

                            @Override
                            public void onStreamReady(Torrent torrent) {
                                torrentStream.stopDownload();
                                SplashActivity.prf.setString("OLD_FILE_FILENAME", name);
                                SplashActivity.prf.setString("OLD_FILE_URL", String.valueOf(mediaFile));

                                progress.setProgress(0);
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                countDownTimer = new CountDownTimer(10000, 50) {

                                    public void onTick(long millisUntilFinished) {
                                        timeRemaining = (millisUntilFinished / 1000) + 1;
                                        progress.setIndeterminate(true);
                                        textview_buffering_progress.setText("Buffering..." + timeRemaining);
                                    }

                                    public void onFinish() {
                                        progress.setIndeterminate(false);
                                        progress.setProgress(100);
                                        textview_buffering_progress.setText("Fichier prêt pour la lecture !");
                                        textview_buffering_progress.setTextColor(Color.LTGRAY);
                                        button_play_stream.setEnabled(true);
                                        button_play_stream.setAlpha(1f);
                                    }
                                };
                                countDownTimer.start();

                            }

                            @Override
                            public void onStreamProgress(Torrent torrent, StreamStatus status) {
                                mediaFile = torrent.getVideoFile();
                                SplashActivity.prf.setString("OLD_FILE_FILENAME", name);
                                SplashActivity.prf.setString("OLD_FILE_URL", String.valueOf(mediaFile));
                                progress.setIndeterminate(false);
                                int bufferProgress = status.bufferProgress;

                                if ((bufferProgress > 100)
                                        || (progress.getProgress() >= 100)
                                        || progress.getProgress() == status.bufferProgress) {
                                } else {
                                    Log.d("TORRENT", "Progress: " + status.bufferProgress);
                                    progress.setProgress(bufferProgress);
                                    textview_buffering_progress.setText("Downloading..." + bufferProgress + " %");
                                    if (progress.getProgress() == 30) {
                                        InterstitialUtils.showInterstitialAds(activity);
                                    }

                                }

                            }

                            @Override
                            public void onStreamStopped() {
                                textview_buffering_progress.setText("Vous avez arrêté le streamin");

                            }
                        });
                    }
                });

                // Back dismisses the movie dialog; every other key is swallowed.
                dialog_movie_stream.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog_movie_stream.dismiss();
                        }
                        return true;
                    }
                });
                dialog_movie_stream.show();

            }
        }
    }

    /**
     * Dialogue d'espace de stockage insuffisant
     */
    private static void showDialogLibereSpace(Activity activity, String size) {
        // The size text is shown as given: a series passes a byte count such as "734003200", a
        // movie may pass "700 Mo". The negative button only closes the dialog, as AlertDialog
        // buttons do; the positive one opens the internal storage settings, and the catch covers a
        // device with no activity for that action.
        new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setTitle("Espace stockage insuffisant")
                .setMessage("l'espace stockage de votre téléphone est insuffisant pour streamer ce contenu, vous devez avoir plus des " + size + " d'espace libre")
                .setNegativeButton("Fermer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).
                        setPositiveButton("Liberer l'espace", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int b) {
                                try {
                                    Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .show();
    }

    /**
     * Offers two players for the file at OLD_FILE_URL, which is read when an item is clicked, not
     * when the dialog opens.
     */
    private static void showDialogLecteurMode(Activity activity) {
        String[] players = {">>  Lire sur Flash Films HD",
                ">>  Lire sur un lecteur de l'appareil"};

        new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setCancelable(true)
                .setTitle("Choississez un lecteur")
                .setItems(players, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The content URI is built before branching, so a path outside the
                        // FileProvider's configured roots throws here even for the in-app player,
                        // and a null stored path throws from new File first.
                        final Uri mUri = FileProvider.getUriForFile(
                                FacebookSdk.getApplicationContext(),
                                activity.getApplicationContext().getPackageName() + ".provider",
                                new File(SplashActivity.prf.getString("OLD_FILE_URL")));
                        if (which == 0) {
                            // Choice 0 opens PlayerActivity with the plain file path.
                            Intent playerActivity = new Intent(activity, PlayerActivity.class);
                            playerActivity.putExtra("id", "5652254");
                            playerActivity.putExtra("url", SplashActivity.prf.getString("OLD_FILE_URL"));
                            playerActivity.putExtra("type", "movie");
                            playerActivity.putExtra("kind", "torrent");
                            playerActivity.putExtra("isLive", false);
                            // The title shown in the player is the stored filename of the last
                            // stream.
                            playerActivity.putExtra("title", SplashActivity.prf.getString("OLD_FILE_FILENAME"));
                            playerActivity.putExtra("subtitle", "null");
                            activity.startActivity(playerActivity);
                        } else {
                            // Choice 1 hands the content URI to any app that handles ACTION_VIEW.
                            Intent showVideo = new Intent(Intent.ACTION_VIEW);
                            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(SplashActivity.prf.getString("OLD_FILE_URL"));//get the mime type
                            showVideo.setType(type);
                            showVideo.setData(
                                    mUri);
                            // The read grant lets the receiving app open the content URI without
                            // holding storage permission itself.
                            showVideo.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(showVideo);
                        }
                    }
                }).show();

    }

    /**
     * Asks whether to resume the earlier stream named in OLD_FILE_FILENAME or to skip it. name,
     * position, type and size describe the new pick and are only used when skipping, to restart
     * the matching flow.
     */
    private static void showDialogOldMovie(Activity activity, String name, int position, String type, String size) {

        new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setCancelable(true)
                .setMessage("Vous étiez récemment en train de streamer la vidéo " + SplashActivity.prf.getString("OLD_FILE_FILENAME") + " voulez-vous reprendre sa lecture ou passer ?")
                // Set text for the negative button
                .setNegativeButton("Reprendre", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Same URI building as the player chooser, with the same throws for a null
                        // or out-of-root path.
                        final Uri mUri = FileProvider.getUriForFile(
                                FacebookSdk.getApplicationContext(),
                                activity.getApplicationContext().getPackageName() + ".provider",
                                new File(SplashActivity.prf.getString("OLD_FILE_URL")));
                        // The suffix test is case-sensitive: "film.avi" goes straight to an
                        // external viewer, while "film.AVI" goes to the player chooser.
                        if (SplashActivity.prf.getString("OLD_FILE_URL").endsWith(".avi")) {
                            Intent showVideo = new Intent(Intent.ACTION_VIEW);
                            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(".avi");//get the mime type
                            showVideo.setType(type);
                            showVideo.setData(
                                    mUri);
                            showVideo.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(showVideo);
                        } else {
                            showDialogLecteurMode(activity);
                        }
                    }
                })
                // Set positive button
                .setPositiveButton("Passer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // Skipping deletes the file, clears the record and restarts with the
                        // static URL and imageThumbnail.
                        removeOldFile(SplashActivity.prf.getString("OLD_FILE_URL"));
                        SplashActivity.prf.setString("OLD_FILE_FILENAME", null);
                        SplashActivity.prf.setString("OLD_FILE_URL", null);
                        // type picks the restart: "movie" reruns showDialogForMovie with the
                        // static URL and imageThumbnail, any other value reruns
                        // showDialogForSerie, which needs the list dialog to exist.
                        if (type.equals("movie")) {
                            showDialogForMovie(activity,
                                    URL,
                                    name,
                                    position,
                                    size, imageThumbnail);
                        } else {
                            showDialogForSerie(activity,
                                    URL,
                                    name,
                                    position,
                                    size);
                        }

                    }
                })
                .show();

    }

    /**
     * List adapter for the file dialog. Each row shows a file's name, its size in whole Mb and an
     * image, and its play icon calls InterstitialUtils and then runs the same resume, delete or
     * stream choice as a row click.
     */
    public static class TorrentFilesAdapter extends ArrayAdapter<TorrentInfoModel> {
        LayoutInflater inflater;
        /**
         * The same list object handed to the superclass; getView reads rows from it.
         */
        List<TorrentInfoModel> newList;
        Context myContext;

        public TorrentFilesAdapter(Context myContext, int resourceId, List<TorrentInfoModel> myList) {
            super(myContext, resourceId, myList);
            this.myContext = myContext;
            // Inflater built once from the context and reused for every row.
            this.inflater = LayoutInflater.from(myContext);
            this.newList = myList;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates and caches the row's views only when there is no recycled view; a recycled
            // row gets its holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with no parent, so the row root's layout parameters from XML are not
                // applied.
                convertView = inflater.inflate(R.layout.torrent_files_row, null);
                holder.filename = convertView.findViewById(R.id.filename);
                holder.textview_size = convertView.findViewById(R.id.textview_size);
                holder.thumbnail = convertView.findViewById(R.id.image_view_item_episode_thumbail);
                holder.image_view_item_episode_play = convertView.findViewById(R.id.image_view_item_episode_play);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.filename.setText(newList.get(position).getName());
            // Integer division by 1 048 576: 734 003 200 bytes shows "700 Mb", and anything under
            // 1 048 576 bytes shows "0 Mb".
            long mFileSize = newList.get(position).getSize() / (1024 * 1024);
            holder.textview_size.setText(mFileSize + " Mb");
            // Picasso loads each row's image and replaces any pending request when a recycled
            // ImageView is reused.
            Picasso.get().load(newList.get(position).getImageUrl()).into(holder.thumbnail);

            // A new listener is set on every bind, capturing this row's position. Rows are built
            // from newList but the click reads the static torrentInfoModels; they are the same
            // list until getAllFileFromTorrent reassigns that field.
            holder.image_view_item_episode_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs the static list's entry at the captured position.
                    Log.d("SELECTED", "SELECTED FILE: " + torrentInfoModels.get(position).getName());

                    Log.d("TORRENT", "TORRENT FILE URL: "+SplashActivity.prf.getString("OLD_FILE_URL"));
                    // The interstitial is requested and the stream flow goes on at once. With
                    // Facebook or Unity, their callbacks continue the flow again for the entry at
                    // positionSelected.
                    InterstitialUtils.showInterstitialAds(activity);
                    // Same three-way choice as the row click in showDialogListFile, with the same
                    // order of reset, delete and stream.
                    if(SplashActivity.prf.getString("OLD_FILE_URL")!=null
                            &&SplashActivity.prf.getString("OLD_FILE_URL")!="") {

                        if(SplashActivity.prf.getInt("OLD_FILE_DOWNLOAD_PROGRESS")==100){
                            showDialogOldMovie(activity,
                                    torrentInfoModels.get(position).getName(),
                                    position,
                                    "serie",
                                    String.valueOf(torrentInfoModels.get(position).getSize()));
                        }
                        else{
                            // Progress goes back to 0 before deletion, so the stale value no
                            // longer counts as a finished file.
                            SplashActivity.prf.setInt("OLD_FILE_DOWNLOAD_PROGRESS",0);
                            removeOldFile(SplashActivity.prf.getString("OLD_FILE_URL"));
                            showDialogForSerie(activity,
                                    URL,
                                    torrentInfoModels.get(position).getName(),
                                    position,
                                    String.valueOf(torrentInfoModels.get(position).getSize()));
                        }
                    } else{
                        showDialogForSerie(activity,
                                URL,
                                torrentInfoModels.get(position).getName(),
                                position,
                                String.valueOf(torrentInfoModels.get(position).getSize()));
                    }

                }
            });


            return convertView;
        }


        /**
         * Holds one row's views so findViewById runs once per inflated row rather than on every
         * bind.
         */
        public class ViewHolder {
            TextView filename, textview_size;
            ImageView image_view_item_episode_play, thumbnail;
        }


    }

    /**
     * Clears the OLD_FILE_* keys, then deletes the file through its FileProvider content URI. The
     * keys are cleared even when deletion fails, and the catch covers a path outside the
     * provider's roots or a failed delete. Callers pass the stored path as the argument, which is
     * evaluated before the keys are nulled.
     */
    public static void removeOldFile(String path) {
        SplashActivity.prf.setString("OLD_FILE_FILENAME", null);
        SplashActivity.prf.setString("OLD_FILE_URL", null);
        // A null path throws NullPointerException here, outside the try, after the keys have
        // already been cleared.
        File file = new File(path);
        try {
            Uri uri = FileProvider.getUriForFile(FacebookSdk.getApplicationContext(), FacebookSdk.getApplicationContext().getPackageName() + ".provider", file);

            // Deletion goes through the application's content resolver using the content URI, not
            // through the File object.
            FacebookSdk.getApplicationContext().getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribed when either key holds exactly "TRUE"; "true" or any other text counts as not
     * subscribed.
     */
    public static boolean checkSUBSCRIBED(Activity activity) {

        // A fresh PrefManager on each call, so the latest stored values are read.
        PrefManager prf = new PrefManager(activity);
        //Check SUBSCRIBED PREMIUM
        return prf.getString("SUBSCRIBED").equals("TRUE") || prf.getString("NEW_SUBSCRIBE_ENABLED").equals("TRUE");
    }

    /**
     * Set by showInterstitialAds; requestFacebookInterstitial and requestUnityInterstitial read
     * it, so they must run only after that method has.
     */
    private static PrefManager prefManager;
    /**
     * The latest Facebook interstitial, replaced on each Facebook request and destroyed at the
     * start of the next showInterstitialAds.
     */
    private static com.facebook.ads.InterstitialAd interstitialAdFacebook;
    /**
     * Held between an AdMob load and its showing; while it is non-null no new load starts.
     */
    private static InterstitialAd admobInterstitialAd;

    /**
     * Requests an interstitial for this class's flows. It records the activity, builds prefManager
     * and destroys the previous Facebook ad, then for a non-subscriber requests the network named
     * by ADMIN_INTERSTITIAL_TYPE: ADMOB, FACEBOOK, UNITY, or FACEBOOK-UNITY, which alternates. Any
     * other value requests nothing, and no callback then runs to open the chooser or the series
     * flow.
     */
    public static void showInterstitialAds(Activity activity) {
        TorrentStreamUtils.activity = activity;
        prefManager = new PrefManager(TorrentStreamUtils.activity);
        // Destroyed before any new request replaces the reference.
        if (interstitialAdFacebook != null) {
            interstitialAdFacebook.destroy();
        }
        // Subscribers get no request at all; a movie goes on to the player chooser at once.
        if (!checkSUBSCRIBED(activity)) {
            Log.e(TAG, "ADMIN_INTERSTITIAL_TYPE : " + prefManager.getString("ADMIN_INTERSTITIAL_TYPE"));
            // Separate ifs, but the type strings differ, so at most one request is made.
            if (prefManager.getString("ADMIN_INTERSTITIAL_TYPE").equals("ADMOB")) {
                requestAdmobInterstitial();
            }
            if (prefManager.getString("ADMIN_INTERSTITIAL_TYPE").equals("FACEBOOK")) {
                requestFacebookInterstitial();
            }
            if (prefManager.getString("ADMIN_INTERSTITIAL_TYPE").equals("UNITY")) {
                requestUnityInterstitial();
            }
            if (prefManager.getString("ADMIN_INTERSTITIAL_TYPE").equals("FACEBOOK-UNITY")) {
                // An unset or empty rotation key starts at UNITY.
                if (prefManager.getString("CURENT_INTERTISTIEL") == null || prefManager.getString("CURENT_INTERTISTIEL").isEmpty()) {
                    prefManager.setString("CURENT_INTERTISTIEL", "UNITY");
                }
                Log.e(TAG, "CURENT_INTERTISTIEL : " + prefManager.getString("CURENT_INTERTISTIEL"));
                // Alternation: UNITY or any other value stores FACEBOOK and requests Unity;
                // FACEBOOK stores UNITY and requests Facebook. Starting empty, successive calls
                // request Unity, Facebook, Unity, and so on.
                switch (prefManager.getString("CURENT_INTERTISTIEL")) {
                    case "FACEBOOK":
                        prefManager.setString("CURENT_INTERTISTIEL", "UNITY");
                        requestFacebookInterstitial();
                        break;
                    default:
                        prefManager.setString("CURENT_INTERTISTIEL", "FACEBOOK");
                        requestUnityInterstitial();
                        break;
                }
            }
        } else if (forMovie) {
            showDialogLecteurMode(activity);
        }
    }

    private static void requestAdmobInterstitial() {
        // Loads only when no AdMob ad is held, and shows it once loaded; the show callback clears
        // it so it is not shown twice. After the ad, or without one, a movie goes on to the
        // player chooser.
        if (admobInterstitialAd == null) {
            // The ad unit id comes from the stored preference ADMIN_INTERSTITIAL_ADMOB_ID.
            PrefManager prfManager = new PrefManager(activity);
            AdRequest adRequest = new AdRequest.Builder().build();
            // Loads with the application context; the show call below uses the activity.
            InterstitialAd.load(activity.getApplicationContext(), prfManager.getString("ADMIN_INTERSTITIAL_ADMOB_ID"), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            super.onAdLoaded(interstitialAd);
                            admobInterstitialAd = interstitialAd;
                            // progressDialog is the static field, closed here only when one is
                            // set.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // The callback is set before show, so the dismissal is observed.
                            admobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Log.d("TAG", "The ad was dismissed.");
                                    // Only a movie continues here; AdMob callbacks never start the
                                    // series flow, unlike the Facebook and Unity ones.
                                    if (forMovie) {
                                        showDialogLecteurMode(activity);
                                    }


                                }


                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Set the ad reference to null so you don't show the ad a second time.
                                    admobInterstitialAd = null;

                                }
                            });
                            // Shown as soon as it loads, on the static activity.
                            admobInterstitialAd.show(activity);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            super.onAdFailedToLoad(loadAdError);
                            // Cleared so the next request loads again.
                            admobInterstitialAd = null;
                            if (forMovie) {
                                showDialogLecteurMode(activity);
                            }

                        }
                    });
        }
    }

    /**
     * Builds a new Facebook interstitial on the static activity with the id from prefManager,
     * shows it when it loads, and continues the flow when it is dismissed or fails.
     */
    private static void requestFacebookInterstitial() {

        interstitialAdFacebook = new com.facebook.ads.InterstitialAd(activity, prefManager.getString("ADMIN_INTERSTITIAL_FACEBOOK_ID"));
        com.facebook.ads.InterstitialAdListener interstitialAdListener = new com.facebook.ads.InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            // For a movie, dismissal opens the player chooser; otherwise it continues into the
            // series flow with the entry at positionSelected. An empty torrentInfoModels throws
            // IndexOutOfBoundsException there.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Closes the static progressDialog field if set; the listing dialog is a local and
                // is not affected.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (forMovie) {
                    showDialogLecteurMode(activity);
                    return;
                }
                // Same three-way choice as a row click, applied to the row at positionSelected.
                if (SplashActivity.prf.getString("OLD_FILE_URL") != null
                        && SplashActivity.prf.getString("OLD_FILE_URL") != "") {
                    if (SplashActivity.prf.getInt("OLD_FILE_DOWNLOAD_PROGRESS") == 100) {
                        showDialogOldMovie(activity, torrentInfoModels.get(positionSelected).getName(),
                                positionSelected,
                                "serie",
                                String.valueOf(torrentInfoModels.get(positionSelected).getSize()));
                    } else {
                        SplashActivity.prf.setInt("OLD_FILE_DOWNLOAD_PROGRESS", 0);
                        removeOldFile(SplashActivity.prf.getString("OLD_FILE_URL"));
                        showDialogForSerie(activity, URL,
                                torrentInfoModels.get(positionSelected).getName(),
                                positionSelected,
                                String.valueOf(torrentInfoModels.get(positionSelected).getSize()));
                    }
                } else {
                    showDialogForSerie(activity, URL,
                            torrentInfoModels.get(positionSelected).getName(),
                            positionSelected,
                            String.valueOf(torrentInfoModels.get(positionSelected).getSize()));
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Log.e(TAG, "Facebook onError : " + adError.getErrorMessage());
                if (forMovie) {
                    showDialogLecteurMode(activity);
                    return;
                }
                if (SplashActivity.prf.getString("OLD_FILE_URL") != null
                        && SplashActivity.prf.getString("OLD_FILE_URL") != "") {
                    if (SplashActivity.prf.getInt("OLD_FILE_DOWNLOAD_PROGRESS") == 100) {
                        showDialogOldMovie(activity, torrentInfoModels.get(positionSelected).getName(),
                                positionSelected,
                                "serie",
                                String.valueOf(torrentInfoModels.get(positionSelected).getSize()));
                    } else {
                        SplashActivity.prf.setInt("OLD_FILE_DOWNLOAD_PROGRESS", 0);
                        removeOldFile(SplashActivity.prf.getString("OLD_FILE_URL"));
                        showDialogForSerie(activity, URL,
                                torrentInfoModels.get(positionSelected).getName(),
                                positionSelected,
                                String.valueOf(torrentInfoModels.get(positionSelected).getSize()));
                    }
                } else {
                    showDialogForSerie(activity, URL,
                            torrentInfoModels.get(positionSelected).getName(),
                            positionSelected,
                            String.valueOf(torrentInfoModels.get(positionSelected).getSize()));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e(TAG, "Facebook onAdLoaded");
                // Shown immediately on load.
                interstitialAdFacebook.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        // The listener is attached through the load config; the request runs asynchronously and
        // answers only through it.
        interstitialAdFacebook.loadAd(
                interstitialAdFacebook.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());

    }

    /**
     * Loads and shows a Facebook interstitial with no follow-up: its callbacks only log or show,
     * so no dialog or stream continues after it. It replaces the static interstitialAdFacebook,
     * which the next showInterstitialAds destroys.
     */
    public static void showFacebookInterstitial(Activity activity) {
        PrefManager prfManager = new PrefManager(activity);
        interstitialAdFacebook = new com.facebook.ads.InterstitialAd(activity, prfManager.getString("ADMIN_INTERSTITIAL_FACEBOOK_ID"));
        com.facebook.ads.InterstitialAdListener interstitialAdListener = new com.facebook.ads.InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "Facebook onError : " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e(TAG, "Facebook onAdLoaded");
                interstitialAdFacebook.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        interstitialAdFacebook.loadAd(
                interstitialAdFacebook.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    /**
     * Loads the Unity placement from ADMIN_INTERSTITIAL_UNITY_ID and shows it once loaded. A load
     * or show failure in FACEBOOK-UNITY mode falls back to Facebook; otherwise a failure, like a
     * completed show, continues to the chooser for a movie or to the series flow.
     */
    private static void requestUnityInterstitial() {
        String adUnitId = prefManager.getString("ADMIN_INTERSTITIAL_UNITY_ID");
        IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                // Unity Ads has finished loading the placementId ad request.
                IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String placementId,
                                                      UnityAds.UnityAdsShowError error,
                                                      String message) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // The fallback does not change CURENT_INTERTISTIEL. With the key left at
                        // FACEBOOK after Unity was chosen, a failed Unity show requests Facebook
                        // now and the next call requests Facebook again.
                        if (prefManager.getString("ADMIN_INTERSTITIAL_TYPE").equals("FACEBOOK-UNITY")) {
                            requestFacebookInterstitial();
                        } else if (forMovie) {
                            // Without the fallback mode, a movie goes to the chooser and a series
                            // to the stream flow, with no retry.
                            showDialogLecteurMode(activity);
                        } else {
                            if (SplashActivity.prf.getString("OLD_FILE_URL") != null
                                    && SplashActivity.prf.getString("OLD_FILE_URL") != "") {
                                if (SplashActivity.prf.getInt("OLD_FILE_DOWNLOAD_PROGRESS") == 100) {
                                    showDialogOldMovie(activity, torrentInfoModels.get(positionSelected).getName(),
                                            positionSelected,
                                            "serie",
                                            String.valueOf(torrentInfoModels.get(positionSelected).getSize()));
                                } else {
                                    SplashActivity.prf.setInt("OLD_FILE_DOWNLOAD_PROGRESS", 0);
                                    removeOldFile(SplashActivity.prf.getString("OLD_FILE_URL"));
                                    showDialogForSerie(activity,
                                            URL,
                                            torrentInfoModels.get(positionSelected).getName(),
                                            positionSelected,
                                            String.valueOf(torrentInfoModels.get(positionSelected).getSize()));
                                }
                            } else {
                                showDialogForSerie(activity,
                                        URL,
                                        torrentInfoModels.get(positionSelected).getName(),
                                        positionSelected,
                                        String.valueOf(torrentInfoModels.get(positionSelected).getSize()));
                            }
                        }
                    }

                    @Override
                    public void onUnityAdsShowStart(String placementId) {

                    }

                    @Override
                    public void onUnityAdsShowClick(String placementId) {

                    }

                    @Override
                    public void onUnityAdsShowComplete(String placementId,
                                                       UnityAds.UnityAdsShowCompletionState state) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // With forMovie false and torrentInfoModels empty, get(positionSelected)
                        // throws IndexOutOfBoundsException.
                        if (!forMovie) {
                            if (SplashActivity.prf.getString("OLD_FILE_URL") != null
                                    && SplashActivity.prf.getString("OLD_FILE_URL") != "") {
                                if (SplashActivity.prf.getInt("OLD_FILE_DOWNLOAD_PROGRESS") == 100) {
                                    showDialogOldMovie(activity, torrentInfoModels.get(positionSelected).getName(),
                                            positionSelected,
                                            "serie",
                                            String.valueOf(torrentInfoModels.get(positionSelected).getSize()));
                                } else {
                                    SplashActivity.prf.setInt("OLD_FILE_DOWNLOAD_PROGRESS", 0);
                                    removeOldFile(SplashActivity.prf.getString("OLD_FILE_URL"));
                                    showDialogForSerie(activity,
                                            URL,
                                            torrentInfoModels.get(positionSelected).getName(),
                                            positionSelected,
                                            String.valueOf(torrentInfoModels.get(positionSelected).getSize()));
                                }
                            } else {
                                showDialogForSerie(activity,
                                        URL,
                                        torrentInfoModels.get(positionSelected).getName(),
                                        positionSelected,
                                        String.valueOf(torrentInfoModels.get(positionSelected).getSize()));
                            }
                        } else {
                            showDialogLecteurMode(activity);

                        }

                    }
                };
                // Shown on the static activity; the show listener above decides what follows.
                UnityAds.show(activity, adUnitId, new UnityAdsShowOptions(), showListener);
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId,
                                               UnityAds.UnityAdsLoadError error,
                                               String message) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Same fallback rule as a show failure.
                if (prefManager.getString("ADMIN_INTERSTITIAL_TYPE").equals("FACEBOOK-UNITY")) {
                    requestFacebookInterstitial();
                } else if (forMovie) {
                    showDialogLecteurMode(activity);
                } else {
                    if (SplashActivity.prf.getString("OLD_FILE_URL") != null
                            && SplashActivity.prf.getString("OLD_FILE_URL") != "") {
                        if (SplashActivity.prf.getInt("OLD_FILE_DOWNLOAD_PROGRESS") == 100) {
                            showDialogOldMovie(activity, torrentInfoModels.get(positionSelected).getName(),
                                    positionSelected,
                                    "serie",
                                    String.valueOf(torrentInfoModels.get(positionSelected).getSize()));
                        } else {
                            SplashActivity.prf.setInt("OLD_FILE_DOWNLOAD_PROGRESS", 0);
                            removeOldFile(SplashActivity.prf.getString("OLD_FILE_URL"));
                            showDialogForSerie(activity,
                                    URL,
                                    torrentInfoModels.get(positionSelected).getName(),
                                    positionSelected,
                                    String.valueOf(torrentInfoModels.get(positionSelected).getSize()));
                        }
                    } else {
                        showDialogForSerie(activity,
                                URL,
                                torrentInfoModels.get(positionSelected).getName(),
                                positionSelected,
                                String.valueOf(torrentInfoModels.get(positionSelected).getSize()));
                    }
                }
                // Logged after the follow-up has already started.
                Log.e(TAG, "Unity onInterstitialFailedLoad : " + message);
            }
        };
        // The load starts here; everything else happens in the listener.
        UnityAds.load(adUnitId, loadListener);
    }

}
