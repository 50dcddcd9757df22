/*
 * Robolectric tests of the ad code, run on a home screen that the shared support class opens with
 * interstitial settings. Each check writes settings through PrefManager, triggers one ad path,
 * lets the looper run, and then reads back the ads that each network reported as shown. The fields
 * are rebuilt before every test by openHome, so one test's settings never carry into the next.
 */
package com.ralritec.flashfilmshd;

import static com.ralritec.flashfilmshd.AppTestSupport.adsShown;
import static com.ralritec.flashfilmshd.AppTestSupport.launchHomeWithInterstitials;
import static com.ralritec.flashfilmshd.AppTestSupport.prefs;
import static com.ralritec.flashfilmshd.AppTestSupport.runFor;
import static com.ralritec.flashfilmshd.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.ads.AudienceNetworkAds;
import com.ralritec.flashfilmshd.Provider.PrefManager;
import com.ralritec.flashfilmshd.Utils.CalculAdsClicks;
import com.ralritec.flashfilmshd.Utils.WebVideoCastUtils;
import com.ralritec.flashfilmshd.adsutils.InterstitialUtils;
import com.ralritec.flashfilmshd.adsutils.facebookads.AudienceNetworkHelper;
import com.ralritec.flashfilmshd.adsutils.unityads.UnityAdsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

/**
 * Interstitials, the cast after an ad, the click-count interstitial and the SDK inits, from the
 * home screen opened through SplashActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private PrefManager prefs;
    private Activity home;

    @Before
    public void openHome() throws Exception {
        // Settings come first, so the home screen launched next reads them.
        prefs = prefs();
        home = launchHomeWithInterstitials(prefs);
    }

    /**
     * The ads shown by every network, in order of network: Google, Facebook, Unity.
     */
    private static String shown() {
        // Ad callbacks arrive through the looper, so it runs for a moment before the lists are
        // read. The three lists are joined with spaces, which is why nothing shown reads "[] []
        // []".
        runFor(Duration.ofMillis(100));
        return adsShown("GoogleMobileAds") + " " + adsShown("FacebookAds") + " " + adsShown("UnityAds");
    }

    private String interstitialOf(String type) {
        prefs.setString("ADMIN_INTERSTITIAL_TYPE", type);
        // Clearing the log first leaves only this call's ads in the result.
        ShadowLog.reset();
        InterstitialUtils.showInterstitialAds(home);
        return shown();
    }

    @Test
    public void subscribersGetNoInterstitial() {
        // Each flag alone blocks interstitials: SUBSCRIBED, or NEW_SUBSCRIBE_ENABLED with
        // SUBSCRIBED cleared.
        prefs.setString("SUBSCRIBED", "TRUE");
        assertEquals("[] [] []", interstitialOf("FACEBOOK"));
        prefs.setString("SUBSCRIBED", "");
        prefs.setString("NEW_SUBSCRIBE_ENABLED", "TRUE");
        assertEquals("[] [] []", interstitialOf("ADMOB"));
    }

    @Test
    public void eachNetworkAndTheRotation() {
        // Each single type shows only its own network's ad.
        assertEquals("[shown InterstitialAd admob-inter] [] []", interstitialOf("ADMOB"));
        assertEquals("[] [shown InterstitialAd fb-inter] []", interstitialOf("FACEBOOK"));
        assertEquals("[] [] [shown unity-inter]", interstitialOf("UNITY"));

        // FACEBOOK-UNITY alternates on each call, starting with Unity: Unity, Facebook, then Unity
        // again.
        assertEquals("[] [] [shown unity-inter]", interstitialOf("FACEBOOK-UNITY"));
        assertEquals("[] [shown InterstitialAd fb-inter] []", interstitialOf("FACEBOOK-UNITY"));
        assertEquals("[] [] [shown unity-inter]", interstitialOf("FACEBOOK-UNITY"));
    }

    @Test
    public void aUnityFailureFallsBackToFacebook() {
        // A blank Unity id makes the Unity ad fail, and Facebook shows instead.
        prefs.setString("ADMIN_INTERSTITIAL_UNITY_ID", "");
        assertEquals("[] [shown InterstitialAd fb-inter] []", interstitialOf("UNITY"));
    }

    /**
     * Triggers an ad that carries a video. A progress dialog shows first; once it closes, the cast
     * intent must name the caster app's package, carry the video url as data and have the generic
     * video type.
     */
    private Intent castAfterAd(String type) {
        prefs.setString("ADMIN_INTERSTITIAL_TYPE", type);
        InterstitialUtils.showInterstitialAds(home, "https://cdn.example/film.mp4", "Le Dernier Train");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // runUntil advances the looper until the progress dialog has closed.
        runUntil(() -> !progress.isShowing());
        Intent cast = shadowOf(home).getNextStartedActivity();
        assertEquals("com.instantbits.cast.webvideo", cast.getPackage());
        assertEquals("https://cdn.example/film.mp4", cast.getDataString());
        assertEquals("video/*", cast.getType());
        return cast;
    }

    @Test
    public void theCastFollowsTheAdWithItsTitleWhateverTheNetwork() {
        for (String type : new String[]{"ADMOB", "FACEBOOK", "UNITY", "FACEBOOK-UNITY"}) {
            assertEquals(type, "Le Dernier Train", castAfterAd(type).getStringExtra("title"));
            // Once the ad has closed too, the video was cast once.
            runFor(Duration.ofMillis(100));
            assertNull(type, shadowOf(home).getNextStartedActivity());
        }
        // With the AdMob id blank the ad cannot load, yet the cast still follows.
        prefs.setString("ADMIN_INTERSTITIAL_ADMOB_ID", "");
        castAfterAd("ADMOB");

        // A later plain interstitial casts nothing.
        interstitialOf("FACEBOOK");
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void withoutTheCastAppTheInstallPromptOpensTheStore() {
        // With activity checks on, no activity resolves the cast intent, so castToTv shows an
        // install prompt instead of casting.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebVideoCastUtils.castToTv(home, "https://cdn.example/film.mp4", "Film");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().contains("Web Video Caster"));

        // Checks go off again, so the store intent started by the positive button is recorded even
        // though no store app resolves it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(Duration.ofMillis(10));
        assertEquals("market://details?id=com.instantbits.cast.webvideo", shadowOf(home).getNextStartedActivity().getDataString());
    }

    /**
     * Stores the given click count, calls CalculAdsClicks.calcul once, and returns every ad shown:
     * Google's first, then Facebook's, then Unity's.
     */
    private List<String> clickAd(int count) {
        prefs.setInt("ADMOB_INTERSTITIAL_COUNT_CLICKS", count);
        ShadowLog.reset();
        CalculAdsClicks.calcul(home);
        shown();
        List<String> ads = adsShown("GoogleMobileAds");
        ads.addAll(adsShown("FacebookAds"));
        ads.addAll(adsShown("UnityAds"));
        return ads;
    }

    @Test
    public void clickCountInterstitialActsAtTheThresholdAndResetsTheCount() {
        // With a threshold of 3, count 2 shows nothing and stays at 2. Count 3 shows the ad and
        // resets to 0, and count 4 also shows and resets.
        prefs.setInt("ADMIN_INTERSTITIAL_CLICKS", 3);
        prefs.setString("ADMIN_INTERSTITIAL_TYPE", "FACEBOOK");
        assertTrue(clickAd(2).isEmpty());
        assertEquals(2, prefs.getInt("ADMOB_INTERSTITIAL_COUNT_CLICKS"));
        assertEquals(List.of("shown InterstitialAd fb-inter"), clickAd(3));
        assertEquals(0, prefs.getInt("ADMOB_INTERSTITIAL_COUNT_CLICKS"));

        prefs.setString("ADMIN_INTERSTITIAL_TYPE", "UNITY");
        assertEquals(List.of("shown unity-inter"), clickAd(4));
        assertEquals(0, prefs.getInt("ADMOB_INTERSTITIAL_COUNT_CLICKS"));
        // A blank Unity id at the threshold falls back to Facebook and still resets the count.
        prefs.setString("ADMIN_INTERSTITIAL_UNITY_ID", "");
        assertEquals(List.of("shown InterstitialAd fb-inter"), clickAd(3));
        assertEquals(0, prefs.getInt("ADMOB_INTERSTITIAL_COUNT_CLICKS"));

        prefs.setString("ADMIN_INTERSTITIAL_TYPE", "ADMOB");
        // For ADMOB the first call at the threshold shows nothing and a second one shows the ad,
        // after which the count is 0.
        assertTrue(clickAd(3).isEmpty());
        assertEquals(List.of("shown InterstitialAd admob-inter"), clickAd(3));
        assertEquals(0, prefs.getInt("ADMOB_INTERSTITIAL_COUNT_CLICKS"));
    }

    @Test
    public void clickCountRotationGoesThroughCurrentAdminInterstitial() {
        // A threshold of 1 makes every call act. CURRENT_ADMIN_INTERSTITIAL holds the network to
        // use next and flips after each ad: showing Unity leaves FACEBOOK, and showing Facebook
        // leaves UNITY.
        prefs.setInt("ADMIN_INTERSTITIAL_CLICKS", 1);
        prefs.setString("ADMIN_INTERSTITIAL_TYPE", "FACEBOOK-UNITY");
        assertEquals(List.of("shown unity-inter"), clickAd(1));
        assertEquals("FACEBOOK", prefs.getString("CURRENT_ADMIN_INTERSTITIAL"));
        assertEquals(List.of("shown InterstitialAd fb-inter"), clickAd(1));
        assertEquals("UNITY", prefs.getString("CURRENT_ADMIN_INTERSTITIAL"));
    }

    @Test
    public void sdkInits() {
        AudienceNetworkHelper.initialize(home);
        assertTrue(AudienceNetworkAds.isInitialized(home));

        // Unity's init result is printed to standard output, so System.out is captured here and
        // put back in finally, even when a call throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // A blank game id fails with "No game id" and a set one succeeds; each init gets 10 ms
            // of looper time to report.
            prefs.setString("UNITY_APP_ID", "");
            UnityAdsUtils.getInstance().init(home, "Test");
            runFor(Duration.ofMillis(10));
            prefs.setString("UNITY_APP_ID", "unity-game");
            UnityAdsUtils.getInstance().init(home, "Test");
            runFor(Duration.ofMillis(10));
        } finally {
            System.setOut(out);
        }
        assertEquals("Unity Ads for Test Failed to Initialize : No game id\nUnity Ads for Test is successfully initialized.\n", printed.toString());
    }
}
