/*
 * Drives the app's torrent streaming from its home screen under Robolectric. Each test gets an
 * HttpServer on the loopback address that serves bencoded .torrent files built here, along with
 * the web seed bytes they point at. Tests open the file list or the stream dialog through
 * TorrentStreamUtils and run the main looper until the list, the buffering countdown or the player
 * choice appears. They then check the written file, the stored OLD_FILE_URL and progress, the
 * intents started and the ads logged. The seedHeld latch lets a test stall every /seed/ answer, so
 * it can look at the state before a stream writes.
 */
package com.ralritec.flashfilmshd;

import static com.ralritec.flashfilmshd.AppTestSupport.adsShown;
import static com.ralritec.flashfilmshd.AppTestSupport.launchHomeWithInterstitials;
import static com.ralritec.flashfilmshd.AppTestSupport.prefs;
import static com.ralritec.flashfilmshd.AppTestSupport.runFor;
import static com.ralritec.flashfilmshd.AppTestSupport.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ralritec.flashfilmshd.Provider.GenericFileProvider;
import com.ralritec.flashfilmshd.Provider.PrefManager;
import com.ralritec.flashfilmshd.torrentUtils.TorrentStreamUtils;
import com.ralritec.flashfilmshd.ui.activities.PlayerActivity;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Torrent streaming from the home screen opened through SplashActivity, with .torrent files made
 * here and their web seed served on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class TorrentStreamTest {
    /**
     * 100 × 16384 = 1,638,400 bytes, which the file list shows as "1 Mb".
     */
    private static final int FILM_SIZE = 100 * 16384;
    /**
     * Maps a request path to its body. Tests may add entries after the server has started, as the
     * huge torrent does, and any path not in the map gets a 404.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    private HttpServer server;
    /**
     * Base URL with the port the system picked, used both in torrent URLs and inside the torrents'
     * url-list.
     */
    private String host;
    private PrefManager prefs;
    private Activity home;
    /**
     * Filled with (byte) i, so it repeats 0 to 255, and the downloaded file can be compared with
     * it byte for byte.
     */
    private byte[] film;
    /**
     * The web seed answers once this is open. A stream creates its file only after that answer,
     * so a test holds it while it checks that a file which the new stream writes again is gone.
     */
    private volatile CountDownLatch seedHeld = new CountDownLatch(0);

    @Before
    public void openHome() throws Exception {
        // FileProvider keeps the roots of the first test's files dir otherwise.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is opened by reflection and read with a null
        // instance.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(GenericFileProvider.class);

        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().startsWith("/seed/")) {
                try {
                    // The latch starts at count 0, so this returns at once unless a test has
                    // swapped in a held one. The result of await is ignored, so after 15 seconds
                    // the answer goes out anyway.
                    seedHeld.await(15, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared. The handler then goes on and
                    // answers.
                    Thread.currentThread().interrupt();
                }
            }
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // A length of -1 sends a 404 with no body. A 200 declares the exact byte count.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // For a 404 the body stream is still opened and closed, which ends the exchange.
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        film = new byte[FILM_SIZE];
        for (int i = 0; i < film.length; i++) {
            // For example, index 300 holds (byte) 300 = 44.
            film[i] = (byte) i;
        }
        byte[] subtitles = "1\n00:00:01,000 --> 00:00:02,000\nBonjour\n".getBytes(StandardCharsets.UTF_8);
        served.put("/seed/Serie/Episode 1.mp4", film);
        served.put("/seed/Serie/Episode 1.srt", subtitles);
        served.put("/seed/Film.mp4", film);
        // A multi-file torrent: url-list ends in "/seed/", and the served paths are that prefix
        // plus the name and file path, as in "/seed/Serie/Episode 1.mp4". There are seven 20-byte
        // piece entries: 1,638,400 bytes plus the subtitles span 7 pieces of 262,144 bytes (7 ×
        // 262,144 = 1,835,008).
        served.put("/serie.torrent", bencode(Map.of("url-list", host + "/seed/", "info", Map.of("name", "Serie",
                "piece length", 262144L, "pieces", new byte[20 * 7], "files", List.of(
                        Map.of("length", (long) FILM_SIZE, "path", List.of("Episode 1.mp4")),
                        Map.of("length", (long) subtitles.length, "path", List.of("Episode 1.srt")))))));
        // A single-file torrent: "length" sits directly in info, and url-list is the full file
        // URL, not a folder.
        served.put("/film.torrent", bencode(Map.of("url-list", host + "/seed/Film.mp4", "info", Map.of("name", "Film.mp4",
                "piece length", 262144L, "pieces", new byte[20 * 7], "length", (long) FILM_SIZE))));

        prefs = prefs();
        // home is the activity that every TorrentStreamUtils call below receives.
        home = launchHomeWithInterstitials(prefs);
    }

    @After
    public void stopServer() {
        // Releases any handler still waiting on a held latch, so stop(0) doesn't sit behind a
        // handler thread.
        seedHeld.countDown();
        server.stop(0);
    }

    /**
     * Encodes Long, String, byte[], List and Map values as bencode, the format .torrent files use.
     */
    private static byte[] bencode(Object value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, value);
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static void write(ByteArrayOutputStream out, Object value) {
        // Only Long is encoded as an integer, so every number handed in is a long literal or cast.
        // For example, 262144L gives "i262144e".
        if (value instanceof Long) {
            out.writeBytes(("i" + value + "e").getBytes(StandardCharsets.US_ASCII));
        } else if (value instanceof String || value instanceof byte[]) {
            // The prefix counts UTF-8 bytes, not characters: "Serie" gives "5:Serie", and "Fichier
            // prêt" would count 13 bytes for 12 characters.
            byte[] bytes = value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : (byte[]) value;
            out.writeBytes((bytes.length + ":").getBytes(StandardCharsets.US_ASCII));
            out.writeBytes(bytes);
        } else if (value instanceof List) {
            // A list is 'l', each item in order, then 'e'.
            out.write('l');
            ((List<Object>) value).forEach(item -> write(out, item));
            out.write('e');
        } else {
            // Any other value is taken to be a map. Bencoded dictionaries need their keys sorted,
            // and Map.of has no fixed order, so the keys go through a TreeMap first; for these
            // ASCII keys, String order matches byte order.
            out.write('d');
            new TreeMap<>((Map<String, Object>) value).forEach((key, item) -> {
                write(out, key);
                write(out, item);
            });
            out.write('e');
        }
    }

    /**
     * Starts loading the torrent, then runs the looper until the newest dialog holds the file
     * list, and returns that list.
     */
    private ListView openFileList(String torrent) {
        TorrentStreamUtils.getAllFileFromTorrent(home, host + torrent, null);
        runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.listview_torren_filename) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.listview_torren_filename);
    }

    private static TextView status(Dialog stream) {
        return stream.findViewById(R.id.textview_buffering_progress);
    }

    /**
     * Waits for the file to be on disk and for the buffering countdown to end.
     */
    private static Dialog streamUntilPlayable() {
        // Uses the newest dialog as the stream. It waits for the "Buffering" countdown to start,
        // then lets 10 seconds pass for it. The replace accepts the ready text with or without its
        // " Cliquer sur PLAY" ending.
        Dialog stream = ShadowDialog.getLatestDialog();
        runUntil(() -> status(stream).getText().toString().startsWith("Buffering"));
        runFor(Duration.ofSeconds(10));
        assertEquals("Fichier prêt pour la lecture !", status(stream).getText().toString().replace(" Cliquer sur PLAY", ""));
        assertTrue(stream.findViewById(R.id.button_play_stream).isEnabled());
        return stream;
    }

    /**
     * Clicks PLAY and waits for the dialog titled "Choississez un lecteur". It then resets
     * ShadowAlertDialog, so a later call to getLatestAlertDialog can't return this dialog again.
     */
    private AlertDialog playerChoice(Dialog stream) {
        stream.findViewById(R.id.button_play_stream).performClick();
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Choississez un lecteur".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return choice;
    }

    @Test
    public void listsTheFilesThenStreamsOneUpToThePlayers() throws Exception {
        ListView list = openFileList("/serie.torrent");
        assertEquals(2, list.getAdapter().getCount());
        // Asks the adapter for a fresh row of the first file, to read the texts it shows.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Serie/Episode 1.mp4", ((TextView) row.findViewById(R.id.filename)).getText().toString());
        // The name joins the torrent name and the file path, and 1,638,400 bytes shows as "1 Mb".
        assertEquals("1 Mb", ((TextView) row.findViewById(R.id.textview_size)).getText().toString());

        shadowOf(list).performItemClick(0);
        Dialog stream = streamUntilPlayable();
        // OLD_FILE_URL holds the path of the file being written, and progress reaches 100 once it
        // is whole.
        File file = new File(prefs.getString("OLD_FILE_URL"));
        assertArrayEquals(film, Files.readAllBytes(file.toPath()));
        assertEquals(100, prefs.getInt("OLD_FILE_DOWNLOAD_PROGRESS"));

        // The first choice opens the app's own PlayerActivity on the local path. The second sends
        // ACTION_VIEW with a content URI and read permission, so another app can open the file.
        shadowOf(playerChoice(stream)).clickOnItem(0);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(file.getPath(), player.getStringExtra("url"));
        assertEquals("Serie/Episode 1.mp4", player.getStringExtra("title"));

        shadowOf(playerChoice(stream)).clickOnItem(1);
        Intent external = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertTrue(external.getDataString().startsWith("content://com.ralritec.flashfilmshd.provider/"));
        assertTrue((external.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Back closes only the stream dialog and leaves the file list shown.
        stream.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(stream.isShowing());
        assertTrue(((View) list.getParent()).isShown());
    }

    @Test
    public void aFinishedFileBringsTheResumePromptAndStopDeletesTheFile() {
        ListView list = openFileList("/serie.torrent");
        shadowOf(list).performItemClick(0);
        streamUntilPlayable().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        File file = new File(prefs.getString("OLD_FILE_URL"));

        // Cleared so that the prompt read below is the one this click opens.
        ShadowAlertDialog.reset();
        shadowOf(list).performItemClick(0);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().contains("Serie/Episode 1.mp4 voulez-vous reprendre"));
        // The negative button skips streaming and goes straight to the player choice.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        assertEquals("Choississez un lecteur", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        shadowOf(list).performItemClick(0);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Holds the seed, so that after the positive button the old file is shown deleted before
        // the new stream can write it again.
        seedHeld = new CountDownLatch(1);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(Duration.ofMillis(10));
        assertFalse(file.exists());
        seedHeld.countDown();
        Dialog stream = streamUntilPlayable();
        assertTrue(file.exists());

        // While a stream runs, this button stops it: it deletes the file, empties OLD_FILE_URL and
        // shows "START STREAM" again.
        stream.findViewById(R.id.button_start_stream).performClick();
        assertFalse(file.exists());
        assertEquals("", prefs.getString("OLD_FILE_URL"));
        assertEquals("START STREAM", ((TextView) stream.findViewById(R.id.button_start_stream)).getText().toString());
    }

    @Test
    public void aFileLargerThanTheFreeSpaceBringsTheStorageDialog() {
        // A size of "5000 GB" is beyond the free space, so no stream dialog opens, only the
        // storage dialog.
        TorrentStreamUtils.showDialogForMovie(home, host + "/film.torrent", "Film.mp4", 0, "5000 GB", null);
        assertEquals("Espace stockage insuffisant", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        assertEquals(1613758464L, TorrentStreamUtils.getLongSize("1.5 GB"));
        // "700 Mo" is 700 × 1,048,576 = 734,003,200. A bare number is taken as a byte count.
        assertEquals(734003200L, TorrentStreamUtils.getLongSize("700 Mo"));
        assertEquals(FILM_SIZE, TorrentStreamUtils.getLongSize(String.valueOf(FILM_SIZE)));

        // A file of the list gives its size in bytes.
        ShadowAlertDialog.reset();
        // 1L << 60 bytes (1,152,921,504,606,846,976) takes one piece entry of 20 bytes, and its
        // seed is never served.
        served.put("/huge.torrent", bencode(Map.of("url-list", host + "/seed/Huge.mp4", "info", Map.of("name", "Huge.mp4",
                "piece length", 262144L, "pieces", new byte[20], "length", 1L << 60))));
        // From the list, the size comes as a byte count rather than text, and it still reaches the
        // storage dialog.
        shadowOf(openFileList("/huge.torrent")).performItemClick(0);
        assertEquals("Espace stockage insuffisant", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aTorrentThatCannotBeReadOpensNoFileList() {
        openFileList("/serie.torrent");
        // The server answers this path with a 404.
        TorrentStreamUtils.getAllFileFromTorrent(home, host + "/missing.torrent", null);
        Dialog loader = ShadowDialog.getLatestDialog();
        runUntil(() -> !loader.isShowing());
        // The loader for the missing torrent closes and stays the newest dialog, so no file list
        // opened after it.
        assertEquals(loader, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anotherFileStopsTheStreamLeftWithBack() {
        ListView list = openFileList("/serie.torrent");
        // Held so the first stream never gets its file while the second item is chosen.
        seedHeld = new CountDownLatch(1);
        shadowOf(list).performItemClick(0);
        Dialog first = ShadowDialog.getLatestDialog();
        // OLD_FILE_URL is set before the held answer arrives, so this waits only until the stream
        // has started.
        runUntil(() -> !prefs.getString("OLD_FILE_URL").isEmpty());
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        shadowOf(list).performItemClick(1);
        runFor(Duration.ofMillis(100));
        // Choosing another file stopped the first stream, which shows this text as it stands.
        assertEquals("Vous avez arrêté le streamin", status(first).getText().toString());
        seedHeld.countDown();
        assertEquals("Serie/Episode 1.srt", ((TextView) streamUntilPlayable().findViewById(R.id.textview_filename)).getText().toString());
    }

    @Test
    public void skippingAFinishedFileRestartsTheMovieItself() throws Exception {
        openFileList("/serie.torrent");
        File earlier = new File(home.getFilesDir(), "Earlier.mp4");
        Files.write(earlier.toPath(), new byte[1000]);
        // A finished earlier file, with progress 100, stands in OLD_FILE_URL before the movie is
        // asked for.
        prefs.setString("OLD_FILE_URL", earlier.getPath());
        prefs.setInt("OLD_FILE_DOWNLOAD_PROGRESS", 100);
        TorrentStreamUtils.showDialogForMovie(home, host + "/film.torrent", "Film.mp4", 0, "1 Mb", null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(Duration.ofMillis(10));
        // The positive button deleted the earlier file, and OLD_FILE_URL then names the movie's
        // file.
        assertFalse(earlier.exists());
        streamUntilPlayable();
        assertEquals(new File(home.getFilesDir(), "Film.mp4").getPath(), prefs.getString("OLD_FILE_URL"));
    }

    @Test
    public void aMovieShowsAdsAt30PercentAndWhenReady() {
        // With the FACEBOOK type, the interstitials are logged under the FacebookAds tag that
        // adsShown counts.
        prefs.setString("ADMIN_INTERSTITIAL_TYPE", "FACEBOOK");
        TorrentStreamUtils.showDialogForMovie(home, host + "/film.torrent", "Film.mp4", 0, "1 Mb", null);
        Dialog stream = ShadowDialog.getLatestDialog();
        runUntil(() -> status(stream).getText().toString().startsWith("Buffering"));
        runFor(Duration.ofMillis(100));
        // One ad shows during buffering, and a second once the file is ready.
        assertEquals(1, adsShown("FacebookAds").size());
        Dialog playable = streamUntilPlayable();
        runFor(Duration.ofMillis(100));
        assertEquals(2, adsShown("FacebookAds").size());
        assertEquals("Choississez un lecteur", shadowOf(playerChoice(playable)).getTitle().toString());
    }

    @Test
    public void withAnEarlierUnfinishedFilePlayEndsOnThePlayerChoiceWhateverTheNetwork() throws Exception {
        File earlier = new File(home.getFilesDir(), "Earlier.mp4");
        Files.write(earlier.toPath(), new byte[1000]);
        prefs.setString("OLD_FILE_URL", earlier.getPath());
        prefs.setInt("OLD_FILE_DOWNLOAD_PROGRESS", 50);
        // The last two have no ad: a Unity ad that fails to load, a subscriber.
        for (String type : new String[]{"ADMOB", "FACEBOOK", "UNITY", "FACEBOOK-UNITY", "FACEBOOK-UNITY", "UNITY no-fill", "FACEBOOK subscribed"}) {
            boolean noAd = type.contains(" ");
            prefs.setString("ADMIN_INTERSTITIAL_TYPE", type.split(" ")[0]);
            // An empty Unity id is the case that the comment above calls a Unity ad that fails to
            // load.
            prefs.setString("ADMIN_INTERSTITIAL_UNITY_ID", type.endsWith("no-fill") ? "" : "unity-inter");
            prefs.setString("SUBSCRIBED", type.endsWith("subscribed") ? "TRUE" : "");
            // Clears the log, so each pass counts only its own ads.
            ShadowLog.reset();
            seedHeld = new CountDownLatch(1);
            TorrentStreamUtils.showDialogForMovie(home, host + "/film.torrent", "Film.mp4", 0, "1 Mb", null);
            // The earlier file is gone as soon as the dialog is asked for, while the seed is still
            // held.
            assertFalse(earlier.exists());
            seedHeld.countDown();
            AlertDialog choice = playerChoice(streamUntilPlayable());
            assertEquals(type, noAd ? 0 : 1, adsShown("GoogleMobileAds").size() + adsShown("FacebookAds").size() + adsShown("UnityAds").size());
            shadowOf(choice).clickOnItem(0);
            assertEquals(new File(home.getFilesDir(), "Film.mp4").getPath(), shadowOf(home).getNextStartedActivity().getStringExtra("url"));
            // This pass's file becomes the earlier file for the next pass, so from the second pass
            // on, it is Film.mp4 itself that must be deleted first.
            earlier = new File(prefs.getString("OLD_FILE_URL"));
        }
    }
}
