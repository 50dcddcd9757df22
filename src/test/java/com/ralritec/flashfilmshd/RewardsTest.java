/*
 * Tests the points system and the content that opens after a reward, starting from a home screen
 * that SplashActivity opens once first_37 is "true". Before each test a JDK HttpServer on the
 * loopback address serves three pages used for link extraction, the points are set to 30, the
 * rewarded-ad and Unity ids are set, and Unity is initialised. watchAnAd drives the points dialog
 * through its countdown, and reward calls RewarderUtils.showReward and then runs the looper for
 * 100 ms. The tests then read the points, the stored ad choices, toasts, dialogs, started intents
 * and DownloadManager requests.
 */
package com.ralritec.flashfilmshd;

import static com.ralritec.flashfilmshd.AppTestSupport.launchApp;
import static com.ralritec.flashfilmshd.AppTestSupport.prefs;
import static com.ralritec.flashfilmshd.AppTestSupport.runFor;
import static com.ralritec.flashfilmshd.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;
import android.webkit.WebView;

import com.ralritec.flashfilmshd.Provider.PrefManager;
import com.ralritec.flashfilmshd.adsutils.rewarderutils.RewarderUtils;
import com.ralritec.flashfilmshd.adsutils.unityads.UnityAdsUtils;
import com.ralritec.flashfilmshd.entity.Source;
import com.ralritec.flashfilmshd.ui.activities.EmbedActivity;
import com.ralritec.flashfilmshd.ui.activities.HomeActivity;
import com.ralritec.flashfilmshd.ui.activities.PlayerActivity;
import com.ralritec.flashfilmshd.ytstorrent.models.TorrentYts;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Points and the content opened after a reward, from the home screen opened through
 * SplashActivity; the video host pages are served here on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    private PrefManager prefs;
    private Activity home;
    private HttpServer pages;
    private String host;

    @Before
    public void openHome() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // "/one" holds one mp4 link and "/several" holds two, named 720p and 1080p, the second
        // with a query. "/none" holds none.
        page("/one", "<video src=\"http://127.0.0.1/v/film-720p.mp4\"></video>");
        page("/several", "sources: ['http://127.0.0.1/v/film-720p.mp4', 'http://127.0.0.1/v/film-1080p.mp4?t=1']");
        page("/none", "<p>Vidéo supprimée</p>");
        pages.start();
        host = "http://127.0.0.1:" + pages.getAddress().getPort();

        prefs = prefs();
        prefs.setString("first_37", "true");
        // The points are kept as a string; the home screen shows this value as "30 points".
        prefs.setString("TOTAL_POINT", "30");
        prefs.setString("ADMIN_REWARDED_ADMOB_ID", "admob-reward");
        prefs.setString("ADMIN_REWARDED_FACEBOOK_ID", "fb-reward");
        prefs.setString("ADMIN_REWARDED_UNITY_ID", "unity-reward");
        prefs.setString("ADMIN_INTERSTITIAL_FACEBOOK_ID", "fb-inter");
        prefs.setString("UNITY_APP_ID", "unity-game");
        home = launchApp();
        // Unity is initialised with the home activity before any test picks the UNITY type. The 10
        // ms run lets whatever it posted to the main looper happen.
        UnityAdsUtils.getInstance().init(home, "RewardsTest");
        runFor(Duration.ofMillis(10));
    }

    @After
    public void stopPages() {
        pages.stop(0);
    }

    /**
     * The declared length is the body's byte count, so the client reads exactly the body; closing
     * the stream completes the exchange.
     */
    private void page(String path, String html) {
        pages.createContext(path, exchange -> {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /**
     * Reads the latest dialog, which after watchAnAd is the points dialog shown again.
     */
    private static String dialogPoints() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_point)).getText().toString();
    }

    /**
     * Opens the points dialog, taps it and lets the countdown run out.
     */
    private void watchAnAd() {
        // The button is tapped 1.5 s in, when the timer shows 15 seconds. After 14.5 s more, 16 s
        // in all, the dialog has closed, and the last 100 ms lets the ad's result arrive.
        RewarderUtils.showDialogReward(home);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.relative_layout_watch_ads_token).performClick();
        runFor(Duration.ofMillis(1500));
        TextView timer = dialog.findViewById(R.id.text_view_watch_ads_timer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals("PUBLICITÉS DANS ... 15 SECONDES", timer.getText().toString());
        runFor(Duration.ofMillis(14500));
        assertFalse(dialog.isShowing());
        runFor(Duration.ofMillis(100));
    }

    @Test
    public void homeShowsThePointsAndChargepointRefreshesThem() {
        // The points label is the first child of the content root.
        TextView points = (TextView) ((android.view.ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("30 points", points.getText().toString());
        prefs.setString("TOTAL_POINT", "45");
        // chargepoint is static; it reads TOTAL_POINT again and updates the label of the running
        // home screen.
        HomeActivity.chargepoint();
        assertEquals("45 points", points.getText().toString());
    }

    @Test
    public void aWatchedAdAddsItsPointsAndReopensTheDialog() {
        RewarderUtils.showDialogReward(home);
        assertEquals("30 points", dialogPoints());

        // With POINT_TO_WIN unset, one Facebook ad adds 10 points, taking 30 to 40.
        prefs.setString("ADMIN_REWARDED_AD_TYPE", "FACEBOOK");
        watchAnAd();
        assertEquals("40", prefs.getString("TOTAL_POINT"));
        assertEquals("40 points", dialogPoints());
        assertEquals("Vous avez gagné des points", ShadowToast.getTextOfLatestToast());

        prefs.setString("ADMIN_REWARDED_AD_TYPE", "FACEBOOK-UNITY");
        // With a win of 5 under FACEBOOK-UNITY, the points go to 45 and then 50, and CURENT_REWARD
        // reads FACEBOOK and then UNITY.
        prefs.setString("POINT_TO_WIN", "5");
        watchAnAd();
        assertEquals("45 points", dialogPoints());
        assertEquals("FACEBOOK", prefs.getString("CURENT_REWARD"));
        watchAnAd();
        assertEquals("50 points", dialogPoints());
        assertEquals("UNITY", prefs.getString("CURENT_REWARD"));

        // Under ADMOB, REWARDED is set but the points stay at 50.
        prefs.setString("ADMIN_REWARDED_AD_TYPE", "ADMOB");
        watchAnAd();
        assertTrue(prefs.getBoolean("REWARDED"));
        assertEquals("50", prefs.getString("TOTAL_POINT"));
    }

    @Test
    public void withNoAdTheErrorAndTheDialogAgain() {
        // An empty id for each type ends in the no-ad toast with the dialog shown again and the
        // points unchanged. The reset clears the toast so the next round checks a new one.
        for (String type : new String[]{"FACEBOOK", "ADMOB"}) {
            prefs.setString("ADMIN_REWARDED_AD_TYPE", type);
            prefs.setString("ADMIN_REWARDED_" + type + "_ID", "");
            watchAnAd();
            assertEquals("Aucune annonce disponible, veuillez ressayer plus tard", ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("30 points", dialogPoints());
            ShadowToast.reset();
        }
    }

    @Test
    public void theManagerAppOrItsInstallLinks() {
        // With the MANAGER system, an ad watch asks how to get the manager app instead of showing
        // an ad. The positive button opens the Play URL and the neutral button opens the APK URL.
        prefs.setString("POINTS_SYSTEM", "MANAGER");
        prefs.setString("MANAGER_PACKAGE_NAME", "com.ralritec.manager");
        prefs.setString("GOOGLEPLAY_URL_MANAGER", "https://play.example/manager");
        prefs.setString("APK_URL_MANAGER", "https://download.example/manager.apk");
        watchAnAd();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Comment voulez-vous télécharger Flash Films Manager ?", shadowOf(choice).getMessage().toString());
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(Duration.ofMillis(10));
        assertEquals("https://play.example/manager", shadowOf(home).getNextStartedActivity().getDataString());
        choice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        runFor(Duration.ofMillis(10));
        assertEquals("https://download.example/manager.apk", shadowOf(home).getNextStartedActivity().getDataString());

        // Once the package manager resolves a launcher activity for the manager's package, an ad
        // watch starts that app directly.
        ResolveInfo manager = new ResolveInfo();
        manager.activityInfo = new ActivityInfo();
        manager.activityInfo.packageName = "com.ralritec.manager";
        manager.activityInfo.name = "com.ralritec.manager.MainActivity";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.ralritec.manager"), manager);
        watchAnAd();
        assertEquals("com.ralritec.manager", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * isDownload picks between downloading and playing. The title and year make up the player's
     * subtitle, "Le Dernier Train(2020)".
     */
    private void reward(Source source, boolean isDownload) {
        RewarderUtils.showReward(home, source, "Le Dernier Train", 42, "https://img.example/poster.jpg", "2020", isDownload);
        runFor(Duration.ofMillis(100));
    }

    /**
     * Takes the next started intent, so each call uses one intent up, and checks its target class.
     */
    private Intent started(Class<?> activity) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void playRoutesByTypeAndHost() {
        // An mp4 source opens PlayerActivity directly, with all the fields in extras and kind
        // "movie".
        reward(new Source("mp4", "https://cdn.example/film.mp4"), false);
        Intent player = started(PlayerActivity.class);
        assertEquals(42, player.getIntExtra("id", 0));
        assertEquals("https://cdn.example/film.mp4", player.getStringExtra("url"));
        assertEquals("mp4", player.getStringExtra("type"));
        assertEquals("https://img.example/poster.jpg", player.getStringExtra("image"));
        assertEquals("movie", player.getStringExtra("kind"));
        assertEquals("Le Dernier Train", player.getStringExtra("title"));
        assertEquals("Le Dernier Train(2020)", player.getStringExtra("subtitle"));

        // An embed URL on an unlisted host opens EmbedActivity without asking. A vidoza URL brings
        // up a choice, and item 0 opens the web player.
        reward(new Source("embed", "https://other.example/e/1"), false);
        assertEquals("https://other.example/e/1", started(EmbedActivity.class).getStringExtra("url"));

        reward(new Source("embed", "https://vidoza.net/embed-1.html"), false);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("https://vidoza.net/embed-1.html", started(EmbedActivity.class).getStringExtra("url"));

        // The MP4 player of a listed host extracts the link from the page.
        reward(new Source("embed", host + "/one?host=vidoza"), false);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        runUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("http://127.0.0.1/v/film-720p.mp4", started(PlayerActivity.class).getStringExtra("url"));

        // With FREE_DOWNLOAD on, the content opens after the ad.
        prefs.setBoolean("FREE_DOWNLOAD", true);
        // The UNITY type with its id set: the content opens once the ad has run.
        prefs.setString("ADMIN_REWARDED_AD_TYPE", "UNITY");
        reward(new Source("mp4", "https://cdn.example/film.mp4"), false);
        assertEquals("https://cdn.example/film.mp4", started(PlayerActivity.class).getStringExtra("url"));

        // Without an ad, after Unity's fallback to Facebook or from AdMob, it opens all the same.
        prefs.setString("ADMIN_REWARDED_UNITY_ID", "");
        prefs.setString("ADMIN_REWARDED_FACEBOOK_ID", "");
        prefs.setString("ADMIN_REWARDED_ADMOB_ID", "");
        for (String type : new String[]{"UNITY", "ADMOB"}) {
            prefs.setString("ADMIN_REWARDED_AD_TYPE", type);
            reward(new Source("mp4", "https://cdn.example/film.mp4"), false);
            assertEquals(type, "https://cdn.example/film.mp4", started(PlayerActivity.class).getStringExtra("url"));
        }
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private String lastDownload() {
        ShadowDownloadManager downloads = downloads();
        return shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri().toString();
    }

    /**
     * Waits for the extraction's answer: a dialog other than its "En cours ..." progress dialog,
     * which is shown at once.
     */
    private static AlertDialog extractionAnswer() {
        // ProgressDialog extends AlertDialog, so it has to be excluded or the progress dialog
        // would count as the answer.
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void downloadExtractsTheLinksAndEnqueuesTheChosenOne() {
        // A page with one link is enqueued without asking.
        reward(new Source("embed", host + "/one"), true);
        runUntil(() -> downloads().getRequestCount() == 1);
        assertEquals("http://127.0.0.1/v/film-720p.mp4", lastDownload());

        reward(new Source("embed", host + "/several"), true);
        // Two links bring up a quality list in page order, with 1080p at index 1. Choosing it
        // enqueues that exact URL, query included.
        AlertDialog qualities = extractionAnswer();
        assertEquals("Choisir la qualité!", shadowOf(qualities).getTitle().toString());
        assertEquals("1080p", shadowOf(qualities).getItems()[1].toString());
        shadowOf(qualities).clickOnItem(1);
        assertEquals(2, downloads().getRequestCount());
        assertEquals("http://127.0.0.1/v/film-1080p.mp4?t=1", lastDownload());

        // The reset removes the quality dialog, so extractionAnswer waits for the answer about
        // "/none".
        ShadowAlertDialog.reset();
        reward(new Source("embed", host + "/none"), true);
        assertEquals("Erreur !", shadowOf(extractionAnswer()).getTitle().toString());

        // An AdMob ad that fails to load still opens the content.
        prefs.setBoolean("FREE_DOWNLOAD", true);
        prefs.setString("ADMIN_REWARDED_AD_TYPE", "ADMOB");
        prefs.setString("ADMIN_REWARDED_ADMOB_ID", "");
        reward(new Source("embed", host + "/one"), true);
        // The third request shows the download went ahead even though the ad failed, with no toast
        // shown.
        runUntil(() -> downloads().getRequestCount() == 3);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTorrentRewardSetsRewarded() {
        // Under UNITY, REWARDED is still false right after the call and true after the looper
        // runs, so the reward arrives through the main looper.
        prefs.setString("ADMIN_REWARDED_AD_TYPE", "UNITY");
        RewarderUtils.showRewardForTorrentDownload(home, new TorrentYts(), "Le Dernier Train", 42, "https://img.example/poster.jpg", "2020");
        assertFalse(prefs.getBoolean("REWARDED"));
        runFor(Duration.ofMillis(100));
        assertTrue(prefs.getBoolean("REWARDED"));

        prefs.setBoolean("REWARDED", false);
        // An AdMob ad that cannot load, because its id is empty, still sets REWARDED.
        prefs.setString("ADMIN_REWARDED_AD_TYPE", "ADMOB");
        prefs.setString("ADMIN_REWARDED_ADMOB_ID", "");
        RewarderUtils.showRewardForTorrentDownload(home, new TorrentYts(), "Le Dernier Train", 42, "https://img.example/poster.jpg", "2020");
        runFor(Duration.ofMillis(100));
        assertTrue(prefs.getBoolean("REWARDED"));

        // A content flow after it plays again.
        prefs.setBoolean("FREE_DOWNLOAD", true);
        prefs.setString("ADMIN_REWARDED_AD_TYPE", "UNITY");
        reward(new Source("mp4", "https://cdn.example/film.mp4"), false);
        assertEquals("https://cdn.example/film.mp4", started(PlayerActivity.class).getStringExtra("url"));
    }

    @Test
    public void playerAndWebPlayerShowTheirUrl() {
        // PlayerActivity's layout holds the title TextView followed by the VideoView that is given
        // the url extra.
        Intent play = new Intent(home, PlayerActivity.class).putExtra("url", "https://cdn.example/film.mp4").putExtra("title", "Le Dernier Train");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Le Dernier Train", ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals("https://cdn.example/film.mp4", shadowOf((VideoView) layout.getChildAt(1)).getVideoURIString());

        // EmbedActivity loads the url extra into the WebView that is the first child of its
        // content root.
        Intent embed = new Intent(home, EmbedActivity.class).putExtra("url", "https://vidoza.net/embed-1.html");
        EmbedActivity web = Robolectric.buildActivity(EmbedActivity.class, embed).setup().get();
        WebView webView = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://vidoza.net/embed-1.html", shadowOf(webView).getLastLoadedUrl());
    }
}
