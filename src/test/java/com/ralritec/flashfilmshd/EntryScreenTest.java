/*
 * Tests the screen that SplashActivity opens when first_37 is not set, against a BackendServer
 * stub that is created for each test with "ABC123" as the PIN it accepts. The @Before step points
 * the app's settings at the stub, chooses Facebook interstitials and the FACEBOOK-UNITY banner
 * type, launches the app and waits until the list shows five rows. Each test then works on that
 * one screen through its views, the values in PrefManager, and Robolectric's records of started
 * activities, dialogs and toasts. The tests cover filtering and row details, the tap counter that
 * triggers interstitials, keyboard search, each PIN outcome, the code link, the logo taps and the
 * banner rotation.
 */
package com.ralritec.flashfilmshd;

import static com.ralritec.flashfilmshd.AppTestSupport.adsShown;
import static com.ralritec.flashfilmshd.AppTestSupport.launchApp;
import static com.ralritec.flashfilmshd.AppTestSupport.prefs;
import static com.ralritec.flashfilmshd.AppTestSupport.runUntil;
import static com.ralritec.flashfilmshd.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralritec.flashfilmshd.Provider.PrefManager;
import com.ralritec.flashfilmshd.ui.activities.GoogleByPasseActivity;
import com.ralritec.flashfilmshd.ui.activities.HomeActivity;
import com.ralritec.flashfilmshd.ui.activities.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

/**
 * The entry screen, opened through SplashActivity, on the stub backend.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryScreenTest {
    private BackendServer backend;
    private PrefManager prefs;
    /**
     * The activity that launchApp returned; the cast throws ClassCastException if SplashActivity
     * opened any other screen.
     */
    private GoogleByPasseActivity screen;
    /**
     * Each child is a TextView holding one title, as rowTitle relies on.
     */
    private RecyclerView list;

    @Before
    public void openEntryScreen() throws Exception {
        backend = new BackendServer(0, "ABC123");
        prefs = prefs();
        // Written before launchApp, so the screen's very first requests already go to the stub.
        prefs.setString("API_URL", backend.getBaseUrl());
        // The get-code button opens this address, as getCodeAndTenLogoTaps checks.
        prefs.setString("URL_GET_PIN", "https://pin.example/get");
        prefs.setString("ADMIN_INTERSTITIAL_TYPE", "FACEBOOK");
        prefs.setString("ADMIN_INTERSTITIAL_FACEBOOK_ID", "fb-interstitial");
        // Only a Facebook banner id is set here;
        // alternatingBannerShowsOneBannerFacebookFirstThenAdmob adds the AdMob id later.
        prefs.setString("ADMIN_BANNER_TYPE", "FACEBOOK-UNITY");
        prefs.setString("ADMIN_BANNER_FACEBOOK_ID", "fb-banner");
        screen = (GoogleByPasseActivity) launchApp();
        list = screen.findViewById(R.id.recycle_view_genrecustom);
        // The rows arrive asynchronously, so every test that reads a row depends on this wait for
        // all five.
        runUntil(() -> list.getChildCount() == 5);
    }

    @After
    public void stopBackend() {
        // A stub is created per test, so each one is stopped here; theOtherPinOutcomes stops it
        // early as well.
        backend.stop();
    }

    /**
     * position is a child index among the laid-out views, not an adapter position.
     */
    private String rowTitle(int position) {
        return ((TextView) list.getChildAt(position)).getText().toString();
    }

    @Test
    public void listLoadsAndATappedRowShowsItsMovieAfterFiltering() {
        assertEquals(View.GONE, screen.findViewById(R.id.spin_kit).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.text_load_data).getVisibility());
        assertEquals("Le Lion Blanc", rowTitle(0));

        EditText search = screen.findViewById(R.id.edit_text_search_activity_search);
        // Setting the text alone filters the list. The upper-case "DERNIER" still matches "Le
        // Dernier Train", so the filter ignores case.
        search.setText("DERNIER");
        runUntil(() -> list.getChildCount() == 1);
        assertEquals("Le Dernier Train", rowTitle(0));

        // The tap goes through the list's dispatchTouchEvent, so the RecyclerView's own touch
        // handling produces the item click that opens the detail dialog.
        tap(list, list.getChildAt(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Le Dernier Train", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Des inconnus coincés"));

        // The close icon empties the query, and an empty query brings back all five rows.
        screen.findViewById(R.id.image_view_activity_search_close).performClick();
        assertEquals("", search.getText().toString());
        runUntil(() -> list.getChildCount() == 5);
    }

    @Test
    public void everyFourthTapShowsAnInterstitial() {
        // COUNT_CLICKS reads 1, 2 and 3 after the first three taps. The fourth tap resets it to 0,
        // and that same tap brings up the interstitial.
        for (int i = 1; i <= 4; i++) {
            tap(list, list.getChildAt(0));
            runUntil(() -> true);
            assertEquals(i == 4 ? 0 : i, prefs.getInt("COUNT_CLICKS"));
        }
        runUntil(() -> adsShown("FacebookAds").size() == 1);
        assertEquals("shown InterstitialAd fb-interstitial", adsShown("FacebookAds").get(0));
    }

    @Test
    public void keyboardSearchListsTheMatchingMovies() {
        EditText search = screen.findViewById(R.id.edit_text_search_activity_search);
        search.setText("le");
        // This call acts as the keyboard's search key. The screen answers by starting
        // SearchActivity with the text in the "query" extra.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("le", intent.getStringExtra("query"));

        // Robolectric records the intent without starting it, so the test builds SearchActivity
        // from that intent itself.
        SearchActivity search2 = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        runUntil(() -> found(search2) == 3);
    }

    /**
     * Treats the content root's first child as the results list. It returns -1 while no adapter is
     * set, which keeps "not loaded yet" apart from an empty result.
     */
    private static int found(SearchActivity activity) {
        RecyclerView results = (RecyclerView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return results.getAdapter() == null ? -1 : results.getAdapter().getItemCount();
    }

    /**
     * Only the text is set and no button is pressed, so the screen checks a PIN as soon as its
     * text changes.
     */
    private void typePin(String pin) {
        ((EditText) screen.findViewById(R.id.textEdit_pin)).setText(pin);
    }

    @Test
    public void theBackendsPinOpensHome() {
        // "ABC123" is the PIN the stub accepts. Success opens HomeActivity and stores first_37
        // "true", the value that makes later launches go to home.
        typePin("ABC123");
        runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("true", prefs.getString("first_37"));
    }

    @Test
    public void theOtherPinOutcomes() {
        View codeGroup = screen.findViewById(R.id.groupe_access);
        assertEquals(View.VISIBLE, codeGroup.getVisibility());

        // An unknown code gives the expiry toast.
        typePin("ZZZ999");
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("ce code vient d'être expiré, veuillez copier un autre", ShadowToast.getTextOfLatestToast());

        // This code hides the code group and sets google_code to "true". It opens nothing, and
        // first_37 stays empty.
        typePin("F15215");
        runUntil(() -> codeGroup.getVisibility() == View.GONE);
        assertEquals("true", prefs.getString("google_code"));
        assertEquals("", prefs.getString("first_37"));

        // API_URL now points to a path the stub does not serve, so the check ends in the
        // unknown-error toast. This also shows that the screen reads API_URL on each try.
        prefs.setString("API_URL", backend.getBaseUrl() + "missing/");
        typePin("ABC123");
        runUntil(() -> "Une erreur inconnue s'est produite".equals(ShadowToast.getTextOfLatestToast()));

        // With the stub stopped the request cannot connect. The toast then differs from the
        // previous one only by its final "s", which is how the test tells the two error paths
        // apart.
        backend.stop();
        typePin("ABC124");
        runUntil(() -> "Une erreur inconnue s'est produites".equals(ShadowToast.getTextOfLatestToast()));
        // None of the failing codes started an activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void getCodeAndTenLogoTaps() {
        screen.findViewById(R.id.relative_get_code).performClick();
        Intent getCode = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, getCode.getAction());
        assertEquals("https://pin.example/get", getCode.getDataString());

        View logo = screen.findViewById(R.id.logo);
        // Taps 1 to 4 show nothing. Taps 5 to 9 show 10 - i clicks left, so tap 5 shows 5 and tap
        // 9 shows 1. The tenth tap opens home and stores first_37.
        for (int i = 1; i <= 9; i++) {
            logo.performClick();
            if (i < 5) {
                assertNull(ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals("Il vous reste " + (10 - i) + " clics", ShadowToast.getTextOfLatestToast());
            }
        }
        assertNull(shadowOf(screen).getNextStartedActivity());
        logo.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("true", prefs.getString("first_37"));
    }

    /**
     * The networks of the banners that the screen holds.
     */
    private static List<String> banners(GoogleByPasseActivity screen) {
        // banners records each banner's package name, which tells the networks apart:
        // com.facebook.ads for Facebook and com.google.android.gms.ads for AdMob.
        LinearLayout ads = screen.findViewById(R.id.linear_layout_ads);
        List<String> banners = new ArrayList<>();
        for (int i = 0; i < ads.getChildCount(); i++) {
            banners.add(ads.getChildAt(i).getClass().getPackage().getName());
        }
        return banners;
    }

    @Test
    public void alternatingBannerShowsOneBannerFacebookFirstThenAdmob() {
        // The first screen shows Facebook and stores ADMOB in CURENT_BANNER. A second screen,
        // built once an AdMob id is set, shows AdMob and stores FACEBOOK again.
        assertEquals(List.of("com.facebook.ads"), banners(screen));
        assertEquals("ADMOB", prefs.getString("CURENT_BANNER"));
        prefs.setString("ADMIN_BANNER_ADMOB_ID", "admob-banner");
        assertEquals(List.of("com.google.android.gms.ads"), banners(Robolectric.buildActivity(GoogleByPasseActivity.class).setup().get()));
        assertEquals("FACEBOOK", prefs.getString("CURENT_BANNER"));
    }
}
