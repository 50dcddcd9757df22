/*
 * Puts ads in front of two things: earning points from a bottom dialog, and playing, downloading
 * or unlocking a film source. The entry points are showDialogReward and showReward(Activity) for
 * points, and the showReward overload with a Source and showRewardForTorrentDownload for content.
 * Each entry point sets the static flags rewardCompleteForWinner and rewardCompleteForDownload,
 * plus the poster and source fields, then picks an ad network from the ADMIN_REWARDED_AD_TYPE
 * preference. The network helpers load an ad and show it at once. Their callbacks read the shared
 * flags to decide the next step: add points and reopen the dialog, call playSource or
 * playEmbeddedSource, or set the REWARDED preference. Some failures chain on to another network: a
 * Unity load failure goes to Facebook rewarded video, and a Facebook rewarded-interstitial error
 * goes to a plain Facebook interstitial.
 */
package com.ralritec.flashfilmshd.adsutils.rewarderutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedInterstitialAd;
import com.facebook.ads.RewardedInterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.htetznaing.lowcostvideoo.LowCostVideo;
import com.htetznaing.lowcostvideoo.Model.XModel;
import com.ralritec.flashfilmshd.Provider.PrefManager;
import com.ralritec.flashfilmshd.R;
import com.ralritec.flashfilmshd.Utils.ImdDownloadUtils;
import com.ralritec.flashfilmshd.adsutils.unityads.UnityAdsUtils;
import com.ralritec.flashfilmshd.entity.Source;
import com.ralritec.flashfilmshd.ui.activities.EmbedActivity;
import com.ralritec.flashfilmshd.ui.activities.HomeActivity;
import com.ralritec.flashfilmshd.ui.activities.PlayerActivity;
import com.ralritec.flashfilmshd.ytstorrent.models.TorrentYts;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Everything is static, so one flow at a time owns these fields. Ad callbacks arrive later and
 * read whatever the most recent entry point stored.
 */
public class RewarderUtils {
    private static final String TAG = "REWARD_UTILS";
    /**
     * Each showDialogReward call builds a new dialog and stores it here. The countdown's onFinish
     * and the back-key listener act on this latest instance.
     */
    private static Dialog GagnerDialog;
    /**
     * True puts the ad callbacks in points mode. showReward(Activity) sets it true and both
     * content entry points set it false.
     */
    static boolean rewardCompleteForWinner = false;
    /**
     * True puts the callbacks in content mode. Handlers test (!download && winner) for points and
     * (!winner && download) for content, so only one branch runs while the two flags differ.
     * Facebook rewarded video also sets this true on completion in points mode, which makes both
     * flags true.
     */
    static boolean rewardCompleteForDownload = false;
    static boolean forDownload = false;
    /**
     * Read by playSource and playEmbeddedSource. Only the content showReward overload assigns it,
     * so those methods need that overload to have run first.
     */
    static Source source;

    /**
     * The four poster fields go into PlayerActivity extras, and posterTitle also names downloaded
     * files.
     */
    static String posterTitle;
    static String posterYear;
    static Integer posterId;
    static String posterImage;
    /**
     * Chooses the content path in callbacks: true goes to playEmbeddedSource (extract, then
     * download); false goes to playSource, or to the REWARDED preference when torrentDownload is
     * set.
     */
    static boolean download;
    /**
     * Each entry point recreates this. Helpers such as showUnityReward and showFacebookReward read
     * it without creating it, so an entry point must run before them.
     */
    private static PrefManager prefManager;
    private static RewardedVideoAd rewardedVideoAd;
    private static RewardedInterstitialAd rewardedInterstitialAd;
    private static com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd;
    private static InterstitialAd interstitialAdFacebook;
    /**
     * Each entry point shows this loading dialog. Callbacks dismiss whichever instance the static
     * holds when they fire.
     */
    private static ProgressDialog progressDialog;
    /**
     * Kept static so a new tap can cancel a countdown that is still running.
     */
    private static CountDownTimer countDownTimer;
    private static RewardedAd admobRewardedVideoAd;

    /**
     * Seconds before the ad starts. The timer multiplies it by 1000 to get 16000 ms.
     */
    private static final long COUNTER_TIME = 16;
    private static long timeRemaining;
    /**
     * True only after showRewardForTorrentDownload. Callbacks then record REWARDED instead of
     * opening a player.
     */
    private static boolean torrentDownload;
    static TorrentYts Torrentsource;

    /**
     * Shows the points dialog with the stored total. A button starts a 16-second countdown, after
     * which it either launches the manager app or runs showReward. Ad callbacks call this again
     * after points change, so the shown total is refreshed each time.
     */
    public static void showDialogReward(Activity activity) {
        HomeActivity.chargepoint();

        GagnerDialog = new Dialog(activity, R.style.Theme_Dialog);
        // Created here so the timer's onFinish and launchManager can read preferences without
        // depending on another entry point.
        prefManager = new PrefManager(activity);

        GagnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        GagnerDialog.setCancelable(true);
        GagnerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        /***************Full screen****************/
        Window window = GagnerDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Pins the dialog to the bottom of the screen and clears the dim flag, so the screen
        // behind stays undimmed.
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        // This overrides the setCancelable(true) above. Back-key handling is left to the key
        // listener set further down.
        GagnerDialog.setCancelable(false);
        GagnerDialog.setContentView(R.layout.dialog_gagner_point);

        RelativeLayout relative_button_gagner = GagnerDialog.findViewById(R.id.relative_layout_watch_ads_token);
        TextView view = GagnerDialog.findViewById(R.id.textview_point);
        TextView textview_timer = GagnerDialog.findViewById(R.id.text_view_watch_ads_timer);
        TextView text_view_watch_ads_token = GagnerDialog.findViewById(R.id.text_view_watch_ads_token);
        relative_button_gagner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled for the whole countdown so repeated taps cannot start it again.
                // onFinish re-enables it.
                relative_button_gagner.setEnabled(false);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                // 16 × 1000 = 16000 ms in total, with a tick every 50 ms so the label updates
                // smoothly.
                countDownTimer = new CountDownTimer(COUNTER_TIME * 1000, 50) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Swaps the button text for the timer text on every tick, which also
                        // covers the first one.
                        textview_timer.setVisibility(View.VISIBLE);
                        text_view_watch_ads_token.setVisibility(View.GONE);
                        // Rounds up to whole seconds. At 15950 ms left this gives 15 + 1 = 16, and
                        // at 950 ms it gives 0 + 1 = 1, so the label counts from 16 down to 1 and
                        // never shows 0.
                        timeRemaining = (millisUntilFinished / 1000) + 1;
                        textview_timer.setText("PUBLICITÉS DANS ... " + timeRemaining + " SECONDES");
                    }

                    @Override
                    public void onFinish() {
                        // Closes the dialog before moving on. The ad callbacks later open a fresh
                        // one through showDialogReward.
                        GagnerDialog.cancel();
                        // POINTS_SYSTEM set to MANAGER sends the user to the external app instead
                        // of an ad. Any other value runs the points-mode ad flow.
                        if (prefManager.getString("POINTS_SYSTEM").equals("MANAGER")) {
                            launchManager(activity);
                        } else {
                            showReward(activity);
                        }
                        relative_button_gagner.setEnabled(true);
                    }
                };
                countDownTimer.start();

            }
        });

        // Shows the stored TOTAL_POINT string as is. incrementpoint updates this value before the
        // dialog is reopened.
        view.setText(prefManager.getString("TOTAL_POINT") + " points");
        GagnerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the dialog. Returning true for every key consumes all key events
                // while the dialog is up.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    GagnerDialog.dismiss();
                }
                return true;
            }
        });
        GagnerDialog.show();
    }

    /**
     * Starts the package named by MANAGER_PACKAGE_NAME. When it is not installed (no launch
     * intent) or cannot be started, it offers two install routes whose URLs come from preferences.
     */
    private static void launchManager(Activity activity) {
        try {
            activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(prefManager.getString("MANAGER_PACKAGE_NAME")));
        } catch (ActivityNotFoundException | NullPointerException e) {
            e.printStackTrace();
            // Both buttons open a URL read from preferences with ACTION_VIEW. One uses
            // GOOGLEPLAY_URL_MANAGER and the other APK_URL_MANAGER.
            new AlertDialog.Builder(activity).setCancelable(true).setMessage("Comment voulez-vous télécharger Flash Films Manager ?").setPositiveButton(" Via Google Play", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(prefManager.getString("GOOGLEPLAY_URL_MANAGER")));
                    activity.startActivity(browserIntent);
                }
            }).setNeutralButton("Télécharger APK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(prefManager.getString("APK_URL_MANAGER")));
                    activity.startActivity(browserIntent);
                }
            }).show();
        }
    }

    /**
     * Points-mode entry. It sets the flags for points mode, shows the loading dialog and
     * dispatches on ADMIN_REWARDED_AD_TYPE. For the FACEBOOK type it uses rewarded video
     * (showFacebookReward), while the content flows use the rewarded interstitial. It does not
     * touch download, torrentDownload or source, which keep the values from the last content flow.
     */
    public static void showReward(Activity activity) {
        prefManager = new PrefManager(activity);
        progressDialog = new ProgressDialog(activity);
        // Sets winner true and download false, so every callback below takes its points branch.
        rewardCompleteForDownload = false;
        rewardCompleteForWinner = true;
        progressDialog.setMessage("Chargement de l'annonce publicitaire");
        progressDialog.setCancelable(true);
        progressDialog.show();

        // Destroys the previous Facebook ad objects before the helpers create new ones.
        if (interstitialAdFacebook != null) {
            interstitialAdFacebook.destroy();
            rewardedInterstitialAd.destroy();
        }
        if (rewardedInterstitialAd != null) {
            rewardedInterstitialAd.destroy();
        }
        // The four checks compare one value against four different strings, so at most one fires.
        // A value that matches none leaves the cancelable loading dialog up with no ad requested.
        if (prefManager.getString("ADMIN_REWARDED_AD_TYPE").equals("ADMOB")) {
            showAdmobReward(activity);
            Log.d(TAG, "ADMIN_REWARDED_AD_TYPE : " + prefManager.getString("ADMIN_REWARDED_AD_TYPE"));
        }
        if (prefManager.getString("ADMIN_REWARDED_AD_TYPE").equals("FACEBOOK")) {
            showFacebookReward(activity);
            Log.d(TAG, "ADMIN_REWARDED_AD_TYPE : " + prefManager.getString("ADMIN_REWARDED_AD_TYPE"));
        }

        if (prefManager.getString("ADMIN_REWARDED_AD_TYPE").equals("UNITY")) {
            showUnityReward(activity);
            Log.d(TAG, "ADMIN_REWARDED_AD_TYPE : " + prefManager.getString("ADMIN_REWARDED_AD_TYPE"));

        }

        if (prefManager.getString("ADMIN_REWARDED_AD_TYPE").equals("FACEBOOK-UNITY")) {
            // The stored value is flipped before the ad is shown. With FACEBOOK stored, UNITY is
            // saved and Facebook is shown; the next call then saves FACEBOOK and shows Unity. Any
            // other value falls into default.
            Log.d(TAG, "CURRENT REWARD : " + prefManager.getString("CURENT_REWARD"));
            // Alternate between the two networks on each request
            switch (prefManager.getString("CURENT_REWARD")) {
                case "FACEBOOK":
                    prefManager.setString("CURENT_REWARD", "UNITY");
                    showFacebookReward(activity);

                    break;
                case "UNITY":
                default:
                    prefManager.setString("CURENT_REWARD", "FACEBOOK");
                    showUnityReward(activity);

                    break;

            }
        }
    }

    /**
     * Content flow: it stores the source and poster data in statics that playSource and
     * playEmbeddedSource read after the ad. isDownload=true extracts and downloads the file; false
     * plays it.
     */
    public static void showReward(final Activity activity, Source sources, String titles, Integer id, String images, String year, Boolean isDownload) {

        // Every static the callbacks read is assigned below before any ad is requested, because
        // the callbacks may fire as soon as loading completes.
        System.out.println("showReward for Download");

        forDownload = true;
        rewardCompleteForDownload = true;
        rewardCompleteForWinner = false;
        posterId = id;
        posterImage = images;
        posterYear = year;
        posterTitle = titles;
        download = isDownload;
        // Cleared so that a torrent flow run earlier does not send this content flow to the
        // REWARDED branch.
        torrentDownload = false;
        source = sources;
        if (interstitialAdFacebook != null) {
            interstitialAdFacebook.destroy();
        }
        if (rewardedInterstitialAd != null) {
            rewardedInterstitialAd.destroy();
        }
        prefManager = new PrefManager(activity);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Chargement de l'annonce publicitaire");
        progressDialog.setCancelable(true);
        progressDialog.show();

        // When FREE_DOWNLOAD is false, no ad is loaded: the loading dialog is dismissed and the
        // content starts at once. Only a true value goes through an ad.
        if (!prefManager.getBoolean("FREE_DOWNLOAD")) {
            progressDialog.dismiss();
            if (download) {
                playEmbeddedSource(activity);
            } else {
                playSource(activity);
            }
        } else {

            Log.d(TAG, "ADMIN_REWARDED_AD_TYPE : " + prefManager.getString("ADMIN_REWARDED_AD_TYPE") + " || " + prefManager.getString("ADMIN_REWARDED_FACEBOOK_ID"));
            if (prefManager.getString("ADMIN_REWARDED_AD_TYPE").equals("ADMOB")) {
                showAdmobReward(activity);
                Log.d(TAG, "ADMIN_REWARDED_AD_TYPE : " + prefManager.getString("ADMIN_REWARDED_AD_TYPE"));
            }
            if (prefManager.getString("ADMIN_REWARDED_AD_TYPE").equals("FACEBOOK")) {
                // Content flows use the Facebook rewarded interstitial. Its error path falls back
                // to a plain interstitial.
                showFacebookInterstitialReward(activity);
                Log.d(TAG, "ADMIN_REWARDED_AD_TYPE : " + prefManager.getString("ADMIN_REWARDED_AD_TYPE"));
            }
            if (prefManager.getString("ADMIN_REWARDED_AD_TYPE").equals("UNITY")) {
                showUnityReward(activity);
                Log.d(TAG, "ADMIN_REWARDED_AD_TYPE : " + prefManager.getString("ADMIN_REWARDED_AD_TYPE"));
            }
            if (prefManager.getString("ADMIN_REWARDED_AD_TYPE").equals("FACEBOOK-UNITY")) {
                Log.d(TAG, "CURRENT REWARD : " + prefManager.getString("CURENT_REWARD"));
                switch (prefManager.getString("CURENT_REWARD")) {
                    case "FACEBOOK":
                        prefManager.setString("CURENT_REWARD", "UNITY");
                        showFacebookInterstitialReward(activity);

                        break;
                    case "UNITY":
                    default:
                        prefManager.setString("CURENT_REWARD", "FACEBOOK");
                        showUnityReward(activity);

                        break;

                }
            }
        }
    }

    /**
     * Same flag setup as the content overload, but download is false and torrentDownload is true.
     * The outcome is the REWARDED preference being set rather than playback. There is no
     * FREE_DOWNLOAD shortcut, so an ad is requested whenever the type matches.
     */
    public static void showRewardForTorrentDownload(final Activity activity, TorrentYts sources, String titles, Integer id, String images, String year) {

        forDownload = true;
        rewardCompleteForDownload = true;
        rewardCompleteForWinner = false;
        posterId = id;
        posterImage = images;
        posterYear = year;
        posterTitle = titles;
        download = false;
        torrentDownload = true;
        Torrentsource = sources;

        if (interstitialAdFacebook != null) {
            interstitialAdFacebook.destroy();
        }
        if (rewardedInterstitialAd != null) {
            rewardedInterstitialAd.destroy();
        }
        prefManager = new PrefManager(activity);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Chargement de l'annonce publicitaire");
        progressDialog.setCancelable(true);
        progressDialog.show();

        Log.d(TAG, "ADMIN_REWARDED_AD_TYPE : " + prefManager.getString("ADMIN_REWARDED_AD_TYPE") + " || " + prefManager.getString("ADMIN_REWARDED_FACEBOOK_ID"));
        if (prefManager.getString("ADMIN_REWARDED_AD_TYPE").equals("ADMOB")) {
            showAdmobReward(activity);
            Log.d(TAG, "ADMIN_REWARDED_AD_TYPE : " + prefManager.getString("ADMIN_REWARDED_AD_TYPE"));
        }
        if (prefManager.getString("ADMIN_REWARDED_AD_TYPE").equals("FACEBOOK")) {
            showFacebookInterstitialReward(activity);
            Log.d(TAG, "ADMIN_REWARDED_AD_TYPE : " + prefManager.getString("ADMIN_REWARDED_AD_TYPE"));
        }
        if (prefManager.getString("ADMIN_REWARDED_AD_TYPE").equals("UNITY")) {
            showUnityReward(activity);
            Log.d(TAG, "ADMIN_REWARDED_AD_TYPE : " + prefManager.getString("ADMIN_REWARDED_AD_TYPE"));
        }
        if (prefManager.getString("ADMIN_REWARDED_AD_TYPE").equals("FACEBOOK-UNITY")) {
            Log.d(TAG, "CURRENT REWARD : " + prefManager.getString("CURENT_REWARD"));
            switch (prefManager.getString("CURENT_REWARD")) {
                case "FACEBOOK":
                    prefManager.setString("CURENT_REWARD", "UNITY");
                    showFacebookInterstitialReward(activity);

                    break;
                case "UNITY":
                default:
                    prefManager.setString("CURENT_REWARD", "FACEBOOK");
                    showUnityReward(activity);

                    break;

            }
        }
    }

    /**
     * Loads the rewarded placement from ADMIN_REWARDED_UNITY_ID and shows it as soon as it loads.
     * It uses the static prefManager and progressDialog, so an entry point must have set them. A
     * load failure hands over to Facebook rewarded video in either mode.
     */
    public static void showUnityReward(Activity activity) {
        String adUnitId = prefManager.getString("ADMIN_REWARDED_UNITY_ID");
        UnityAds.load(adUnitId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                UnityAds.show(activity, adUnitId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                        // If the ad fails to show in points mode, the dialog is reopened with an
                        // error toast and no points. In content mode the flow still goes on to the
                        // content, so a failed ad does not block playback.
                        if (!rewardCompleteForDownload && rewardCompleteForWinner) {
                            Log.e(TAG, "Rewarded video ad failed to load: " + message);
                            progressDialog.dismiss();
                            showDialogReward(activity);
                            Toasty.error(activity, "Aucune annonce disponible, veuillez ressayer plus tard").show();

                        }
                        if (!rewardCompleteForWinner && rewardCompleteForDownload) {
                            progressDialog.dismiss();
                            if (download) {
                                playEmbeddedSource(activity);
                            } else if (torrentDownload) {
                                // Torrent flows are marked REWARDED even though the ad did not
                                // show.
                                prefManager.setBoolean("REWARDED", true);
                            } else {
                                playSource(activity);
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
                    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                        // The state argument is not read, so both branches run for any completion
                        // state Unity reports.
                        if (!rewardCompleteForDownload && rewardCompleteForWinner) {
                            incrementpoint();
                            showDialogReward(activity);
                            progressDialog.dismiss();
                        }
                        if (!rewardCompleteForWinner && rewardCompleteForDownload) {
                            progressDialog.dismiss();
                            if (download) {
                                playEmbeddedSource(activity);
                            } else if (torrentDownload) {
                                prefManager.setBoolean("REWARDED", true);
                            } else {
                                playSource(activity);
                            }
                        }
                    }
                });
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                // Falls back to Facebook rewarded video. Its callbacks decide what follows,
                // including content branches when in content mode.
                showFacebookReward(activity);


            }
        });
    }

    /**
     * Routes the stored source by type. Non-embed sources open PlayerActivity with poster extras.
     * Embed URLs that contain one of the listed host substrings let the user pick the embed or the
     * MP4 player. Other embed URLs open EmbedActivity directly.
     */
    public static void playSource(Activity activity) {
        if (source.getType().equals("embed")) {
            // Plain substring checks, so any URL containing one of these strings anywhere gets the
            // player choice.
            if (source.getUrl().contains("mediafire")
                    || source.getUrl().contains("twitter")
                    || source.getUrl().contains("solidfiles")
                    || source.getUrl().contains("fansubs")
                    || source.getUrl().contains("sendvid")
                    || source.getUrl().contains("fembed.")
                    || source.getUrl().contains("diasfem")
                    || source.getUrl().contains("bittube")
                    || source.getUrl().contains("vudeo")
                    || source.getUrl().contains("vk.com")
                    || source.getUrl().contains("vidoza")
                    || source.getUrl().contains("fembed.")
                    || source.getUrl().contains("uptostream")
                    || source.getUrl().contains("photos.google.com")) {
                // Index 0 opens EmbedActivity; any other choice runs playEmbeddedSource.
                String[] players = {"Lecteur Embed", "Lecteur MP4"};
                // The MP4 choice goes through playEmbeddedSource, which reads the download flag.
                // In this flow that flag is false, so the extracted URL is played, not downloaded.
                new AlertDialog.Builder(activity)
                        .setTitle("Choisir le lecteur !")
                        .setItems(players, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent(activity, EmbedActivity.class);
                                    intent.putExtra("url", source.getUrl());
                                    activity.startActivity(intent);
                                } else {
                                    playEmbeddedSource(activity);
                                }
                            }
                        }).show();
            } else {
                Intent intent = new Intent(activity, EmbedActivity.class);
                intent.putExtra("url", source.getUrl());
                activity.startActivity(intent);
            }
        } else {
            // The subtitle is built without a space: posterTitle "Dune" and posterYear "2021" give
            // "Dune(2021)". A null year would appear as the text "null".
            Intent intent = new Intent(activity, PlayerActivity.class);
            intent.putExtra("id", posterId);
            intent.putExtra("url", source.getUrl());
            intent.putExtra("type", source.getType());
            intent.putExtra("image", posterImage);
            intent.putExtra("kind", "movie");
            intent.putExtra("title", posterTitle);
            intent.putExtra("subtitle", posterTitle + "(" + posterYear + ")");
            activity.startActivity(intent);
        }
    }

    /**
     * Loads a Facebook rewarded interstitial with ADMIN_REWARDED_FACEBOOK_ID and shows it once
     * loaded. Points are added when it completes, and the flow moves on when it closes. A load
     * error falls back to showFacebookInterstitial.
     */
    public static void showFacebookInterstitialReward(final Activity activity) {

        rewardedInterstitialAd = new RewardedInterstitialAd(activity.getApplicationContext(), prefManager.getString("ADMIN_REWARDED_FACEBOOK_ID"));
        RewardedInterstitialAdListener rewardedInterstitialAdListener = new RewardedInterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e(TAG, "Rewarded interstitial ad failed to load: " + error.getErrorMessage());
                showFacebookInterstitial(activity);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Rewarded interstitial ad is loaded and ready to be displayed!");


                // Shown the moment it loads. Unspecified orientation leaves the orientation to the
                // activity.
                rewardedInterstitialAd.show(rewardedInterstitialAd.buildShowAdConfig().withAppOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED).build());
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Rewarded interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Rewarded interstitial ad impression logged!");
            }

            @Override
            public void onRewardedInterstitialCompleted() {

                Log.d(TAG, "Rewarded interstitial completed!");
                // Points are added only in this handler. The close handler shows the success toast
                // and reopens the dialog whether or not completion fired.
                if (!rewardCompleteForDownload && rewardCompleteForWinner) {
                    incrementpoint();
                }

            }

            @Override
            public void onRewardedInterstitialClosed() {
                if (!rewardCompleteForDownload && rewardCompleteForWinner) {
                    progressDialog.dismiss();
                    Log.d(TAG, "Rewarded video ad closed!");
                    Toasty.success(activity.getApplicationContext(), "Vous avez gagné des points").show();
                    showDialogReward(activity);
                }
                // Content branch: extraction for downloads, REWARDED for torrents, otherwise
                // playSource.
                if (!rewardCompleteForWinner && rewardCompleteForDownload) {
                    progressDialog.dismiss();
                    if (download) {
                        playEmbeddedSource(activity);
                    } else if (torrentDownload) {
                        prefManager.setBoolean("REWARDED", true);
                        prefManager.setBoolean("REWARDED", true);
                    } else {
                        playSource(activity);
                    }
                }

            }
        };
        rewardedInterstitialAd.loadAd(rewardedInterstitialAd.buildLoadAdConfig().withAdListener(rewardedInterstitialAdListener).build());

    }

    /**
     * Loads the interstitial placement from ADMIN_INTERSTITIAL_UNITY_ID and shows it at once,
     * routing every outcome by the mode flags. In this method a torrent flow that fails to show
     * reopens the points dialog with a warning instead of setting REWARDED.
     */
    private static void requestUnityInterstitial(Activity activity) {

        String adUnitId = prefManager.getString("ADMIN_INTERSTITIAL_UNITY_ID");

        UnityAds.load(adUnitId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {

                UnityAds.show(activity, adUnitId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                        // In points mode a failed show reopens the dialog without adding points.
                        if (!rewardCompleteForDownload && rewardCompleteForWinner) {
                            showDialogReward(activity);
                            progressDialog.dismiss();
                        }
                        if (!rewardCompleteForWinner && rewardCompleteForDownload) {
                            progressDialog.dismiss();
                            if (download) {
                                playEmbeddedSource(activity);
                            } else if (torrentDownload) {
                                showDialogReward(activity);
                                Toasty.warning(activity, "Aucune annonce n'est disponible pour le moment. Veuillez réessayer ultérieurement. Si vous utilisez un bloqueur de publicités, veuillez le désactiver.").show();
                            } else {
                                playSource(activity);
                            }
                        }
                        Log.e(TAG, "Unity " + "onInterstitialFailedShow" + " : " + message);
                    }

                    @Override
                    public void onUnityAdsShowStart(String placementId) {

                    }

                    @Override
                    public void onUnityAdsShowClick(String placementId) {

                    }

                    @Override
                    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                        // A completed interstitial adds points just like a rewarded ad, and again
                        // the completion state is not read.
                        if (!rewardCompleteForDownload && rewardCompleteForWinner) {
                            incrementpoint();
                            showDialogReward(activity);
                            progressDialog.dismiss();
                        }
                        if (!rewardCompleteForWinner && rewardCompleteForDownload) {
                            progressDialog.dismiss();
                            if (download) {
                                playEmbeddedSource(activity);
                            } else if (torrentDownload) {
                                prefManager.setBoolean("REWARDED", true);
                            } else {
                                playSource(activity);
                            }
                        }
                    }
                });
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                // A load failure is handled like a show failure, except that torrent flows here
                // are marked REWARDED.
                if (!rewardCompleteForDownload && rewardCompleteForWinner) {
                    showDialogReward(activity);
                    progressDialog.dismiss();
                }
                if (!rewardCompleteForWinner && rewardCompleteForDownload) {
                    progressDialog.dismiss();
                    if (download) {
                        playEmbeddedSource(activity);
                    } else if (torrentDownload) {
                        prefManager.setBoolean("REWARDED", true);
                        prefManager.setBoolean("REWARDED", true);
                    } else {
                        playSource(activity);
                    }
                }
            }
        });
    }

    /**
     * Fallback for a failed rewarded interstitial. It builds its own PrefManager to read the
     * interstitial ID but uses the static one in callbacks. It has no completion event, so points
     * are added on dismissal, and the content flow continues on dismissal or on error.
     */
    public static void showFacebookInterstitial(final Activity activity) {

        PrefManager pref = new PrefManager(activity);
        interstitialAdFacebook = new InterstitialAd(activity, pref.getString("ADMIN_INTERSTITIAL_FACEBOOK_ID"));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {

                Timber.e("Facebook onError : %s", error.getErrorMessage());
                // A load error in points mode shows the success toast and reopens the dialog, but
                // incrementpoint is not called here.
                if (!rewardCompleteForDownload && rewardCompleteForWinner) {
                    progressDialog.dismiss();
                    Timber.tag(TAG).d("Rewarded video ad closed!");
                    Toasty.success(activity.getApplicationContext(), "Vous avez gagné des points").show();
                    showDialogReward(activity);
                }
                if (!rewardCompleteForWinner && rewardCompleteForDownload) {
                    progressDialog.dismiss();
                    if (download) {
                        playEmbeddedSource(activity);
                    } else if (torrentDownload) {
                        prefManager.setBoolean("REWARDED", true);
                    } else {
                        playSource(activity);
                    }
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e(TAG, "Facebook onAdLoaded");

                // Shown as soon as it loads. The loading dialog stays up behind it until
                // dismissal.
                interstitialAdFacebook.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                // Points are added only here, when the user closes the interstitial.
                if (!rewardCompleteForDownload && rewardCompleteForWinner) {
                    progressDialog.dismiss();
                    incrementpoint();
                    Log.d(TAG, "Rewarded video onInterstitialDismissed!");
                    Toasty.success(activity.getApplicationContext(), "Vous avez gagné des points").show();
                    showDialogReward(activity);
                }
                if (!rewardCompleteForWinner && rewardCompleteForDownload) {
                    progressDialog.dismiss();
                    if (download) {
                        playEmbeddedSource(activity);
                    } else if (torrentDownload) {
                        prefManager.setBoolean("REWARDED", true);
                        prefManager.setBoolean("REWARDED", true);
                    } else {
                        playSource(activity);
                    }
                }
            }
        };
        interstitialAdFacebook.loadAd(interstitialAdFacebook.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }

    /**
     * Loads Facebook rewarded video with ADMIN_REWARDED_FACEBOOK_ID. Points mode uses it directly,
     * and showUnityReward uses it after a Unity load failure. Unlike the other helpers, its
     * completion handler changes rewardCompleteForDownload, and its close handler relies on that
     * change.
     */
    public static void showFacebookReward(final Activity activity) {
        rewardedVideoAd = new RewardedVideoAd(activity.getApplicationContext(), prefManager.getString("ADMIN_REWARDED_FACEBOOK_ID"));
        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                // Cleared first in points mode so the points branch runs for a load error; content
                // mode keeps it so the content branch runs.
                if (rewardCompleteForWinner) {
                    rewardCompleteForDownload = false;
                }
                if (!rewardCompleteForDownload && rewardCompleteForWinner) {
                    Log.e(TAG, "Rewarded video ad failed to load: " + error.getErrorMessage());
                    progressDialog.dismiss();
                    showDialogReward(activity);
                    Toasty.error(activity, "Aucune annonce disponible, veuillez ressayer plus tard").show();

                }
                // Content-mode error: extraction and playback carry on, but a torrent flow only
                // gets a warning toast and REWARDED stays unset.
                if (!rewardCompleteForWinner && rewardCompleteForDownload) {
                    progressDialog.dismiss();
                    if (download) {
                        playEmbeddedSource(activity);
                    } else if (torrentDownload) {
                        Toasty.warning(activity, "Aucune annonce n'est disponible pour le moment. Veuillez réessayer ultérieurement. Si vous utilisez un bloqueur de publicités, veuillez le désactiver.").show();
                    } else {
                        playSource(activity);
                    }
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
                // Dismissed at load time, so nothing sits behind the video. The close handler's
                // dismiss then finds it already closed.
                progressDialog.dismiss();
                rewardedVideoAd.show();

            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Rewarded video ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Rewarded video ad impression logged!");
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.d(TAG, "Rewarded video completed!");

                // Points mode starts with winner true and download false. Completion makes both
                // true, so points are added and the close handler runs its first branch. Content
                // mode keeps winner false, so no points are added and the second branch runs. If
                // the video is closed before completion in points mode, download stays false and
                // neither close branch runs.
                rewardCompleteForDownload = true;
                if (rewardCompleteForDownload && rewardCompleteForWinner) {
                    incrementpoint();
                }

            }

            @Override
            public void onRewardedVideoClosed() {

                if (rewardCompleteForDownload && rewardCompleteForWinner) {
                    progressDialog.dismiss();
                    // Points mode also records REWARDED here, in addition to adding points.
                    prefManager.setBoolean("REWARDED", true);
                    Log.d(TAG, "Rewarded video ad closed!");
                    Toasty.success(activity.getApplicationContext(), "Vous avez gagné des points").show();
                    showDialogReward(activity);
                }
                if (!rewardCompleteForWinner && rewardCompleteForDownload) {
                    progressDialog.dismiss();
                    if (download) {
                        playEmbeddedSource(activity);
                    } else if (torrentDownload) {
                        prefManager.setBoolean("REWARDED", true);
                    } else {
                        playSource(activity);
                    }
                }

            }
        };
        rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(rewardedVideoAdListener).build());

    }

    /**
     * Requests the AdMob rewarded ad only after the Unity SDK reports it is initialized. Otherwise
     * it asks UnityAdsUtils to initialize Unity and loads nothing on this call. On load the ad is
     * shown at once, and the reward callback continues the flow.
     */
    public static void showAdmobReward(final Activity activity) {

        if (UnityAds.isInitialized()) {

            RewardedAd.load(activity.getApplicationContext(), prefManager.getString("ADMIN_REWARDED_ADMOB_ID"), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    super.onAdLoaded(rewardedAd);
                    admobRewardedVideoAd = rewardedAd;
                    // Runs when AdMob grants the reward. Content mode goes on to the content.
                    // Points mode dismisses loading and sets REWARDED rather than calling
                    // incrementpoint.
                    admobRewardedVideoAd.show(activity, rewardItem -> {
                        if (rewardCompleteForDownload) {
                            if (download) {
                                playEmbeddedSource(activity);
                            } else if (torrentDownload) {
                                prefManager.setBoolean("REWARDED", true);
                            } else {
                                playSource(activity);
                            }

                        } else {
                            progressDialog.dismiss();
                            prefManager.setBoolean("REWARDED", true);

                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // In content mode a load failure still leads on to the content. In points mode
                    // the ad reference is cleared and the dialog is reopened with an error toast.
                    if (rewardCompleteForDownload) {
                        progressDialog.dismiss();
                        if (download) {
                            playEmbeddedSource(activity);
                        } else if (torrentDownload) {
                            prefManager.setBoolean("REWARDED", true);
                        } else {
                            playSource(activity);
                        }
                    } else {
                        admobRewardedVideoAd = null;
                        progressDialog.dismiss();
                        Toasty.error(activity, "Aucune annonce disponible, veuillez ressayer plus tard").show();
                        showDialogReward(activity);
                    }
                }
            });

        } else {
            UnityAdsUtils.getInstance().init(activity, "Rewarder_Utils");
        }
    }

    /**
     * Adds POINT_TO_WIN to TOTAL_POINT and stores the sum back as a string. For example,
     * POINT_TO_WIN "25" and TOTAL_POINT "40" store "65". A non-numeric stored value makes
     * Integer.parseInt throw NumberFormatException.
     */
    private static void incrementpoint() {
        int point, currentpoint;

        /*****************POINT OBTENU**************/
        if (prefManager.getString("POINT_TO_WIN").isEmpty() || prefManager.getString("POINT_TO_WIN") == null || prefManager.getString("POINT_TO_WIN") == "") {
            // An empty POINT_TO_WIN falls back to 10 points per reward.
            point = 10;
        } else {
            point = Integer.parseInt(prefManager.getString("POINT_TO_WIN"));
        }

        /*****************POINT DU USER**************/

        if (prefManager.getString("TOTAL_POINT").equals("") || prefManager.getString("TOTAL_POINT").equals("0")) {
            // An empty total counts as zero. "0" is short-circuited to the same result parsing
            // would give.
            currentpoint = 0;
        } else {
            currentpoint = Integer.parseInt(prefManager.getString("TOTAL_POINT"));
        }
        /*************INCREMENTATION DE POINT *************/

        int totalPoint = currentpoint + point;
        // Written as a string because showDialogReward shows this preference text directly.
        prefManager.setString("TOTAL_POINT", String.valueOf(totalPoint));
    }

    /**
     * Extracts direct video links from the stored source URL with LowCostVideo. On success it
     * either downloads the chosen link through ImdDownloadUtils or plays it in PlayerActivity,
     * depending on the download flag. On failure it shows an error, and in play mode it offers the
     * embed player instead.
     */
    private static void playEmbeddedSource(Activity activity) {
        String type;
        // URLs containing "sendvid.com" are passed to the player as m3u8 and all others as mp4.
        // The type only matters for playback extras.
        if (source.getUrl().contains("sendvid.com")) {
            type = "m3u8";
        } else {
            type = "mp4";
        }
        // This local dialog hides the static progressDialog, so ad callbacks that dismiss the
        // static one leave this extraction dialog alone.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("En cours ...");
        progressDialog.setMessage("Extraction de la vidéo en cours...");
        progressDialog.show();
        LowCostVideo video = new LowCostVideo(activity);
        video.onFinish(new LowCostVideo.OnTaskCompleted() {

            @Override
            public void onTaskCompleted(final ArrayList<XModel> vidURL, boolean multipleQuality) {


                // With several qualities, each XModel quality becomes a list item. The tapped
                // index selects the matching entry in vidURL.
                if (multipleQuality) {
                    CharSequence[] cs = new CharSequence[vidURL.size()];
                    for (int i = 0; i < vidURL.size(); i++) {
                        cs[i] = vidURL.get(i).getQuality();
                        Log.v("Source", vidURL.get(i).getUrl());
                    }
                    new AlertDialog.Builder(activity)
                            .setTitle("Choisir la qualité!")
                            .setItems(cs, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String url = vidURL.get(which).getUrl();
                                    if (download) {
                                        // A download that cannot start is told to the user.
                                        try {
                                            // The poster title is the only naming data given. If
                                            // the call throws, an error toast is shown instead.
                                            ImdDownloadUtils.downloadFile(activity, url, null, posterTitle, null, null, true, true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toasty.error(activity, "Impossible de lancer le téléchargement").show();
                                        }
                                        progressDialog.dismiss();
                                    } else {

                                        Intent intent = new Intent(activity, PlayerActivity.class);
                                        intent.putExtra("id", posterId);
                                        intent.putExtra("url", url);
                                        intent.putExtra("type", type);
                                        intent.putExtra("image", posterImage);
                                        intent.putExtra("kind", "movie");
                                        intent.putExtra("title", posterTitle);
                                        intent.putExtra("subtitle", posterTitle + "(" + posterYear + ")");
                                        activity.startActivity(intent);
                                    }
                                }

                            }).setPositiveButton("OK", null).show();
                } else {
                    // With a single result the first entry is used, which requires the returned
                    // list to be non-empty.
                    String url = vidURL.get(0).getUrl();
                    Log.v("Source", url);
                    if (download) {
                        try {
                            ImdDownloadUtils.downloadFile(activity, url, null, posterTitle, null, null, true, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toasty.error(activity, "Impossible de lancer le téléchargement").show();
                        }
                        progressDialog.dismiss();
                    } else {
                        Intent intent = new Intent(activity, PlayerActivity.class);
                        intent.putExtra("id", posterId);
                        intent.putExtra("url", url);
                        intent.putExtra("type", type);
                        intent.putExtra("image", posterImage);
                        intent.putExtra("kind", "movie");
                        intent.putExtra("title", posterTitle);
                        intent.putExtra("subtitle", posterTitle + "(" + posterYear + ")");
                        activity.startActivity(intent);
                    }

                }

                // Reached right after the quality chooser opens or the single link is handled, so
                // extraction progress closes in both cases.
                progressDialog.dismiss();
            }

            @Override
            public void onError() {

                progressDialog.dismiss();
                // A failed download only shows an error. A failed playback offers to open the
                // original URL in EmbedActivity.
                if (download) {
                    new AlertDialog.Builder(activity)
                            .setTitle("Erreur !")
                            .setMessage("Impossible d'extraire la vidéo, il se pourrait que vous n'ayez pas accès au réseau ou soit le lien de la vidéo est corrompu.")
                            .setNegativeButton("Fermer", null).show();
                } else {
                    new AlertDialog.Builder(activity)
                            .setTitle("Impossible de lire la vidéo")
                            .setMessage("La source ne peut pas être lue voulez-vous l'ouvrir sur le lecteur Embed ?")
                            .setPositiveButton("Oui",
                                    (dialog, whichButton) -> {
                                        Log.v("Source", source.getUrl());
                                        Intent intent1 = new Intent(activity, EmbedActivity.class);
                                        intent1.putExtra("url", source.getUrl());
                                        activity.startActivity(intent1);
                                    })
                            .setNegativeButton("Non", null).show();
                }
            }
        });
        // Extraction starts only after the onFinish listener is registered, so its results reach
        // the callbacks above.
        video.find(source.getUrl());
    }
}
