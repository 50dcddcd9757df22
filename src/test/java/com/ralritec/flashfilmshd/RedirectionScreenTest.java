/*
 * Tests the screen that SplashActivity opens when REDIRECTION_SPLASH or MAINTENANCE_MODE is set:
 * which header, body and animation it shows, which links its buttons open, and which banner it
 * adds. The @Before step writes the texts, links and banner ids to PrefManager. Each test then
 * sets the mode flags and calls launchApp, and some tests call it several times, each time through
 * a new SplashActivity that reads the current settings.
 */
package com.ralritec.flashfilmshd;

import static com.ralritec.flashfilmshd.AppTestSupport.launchApp;
import static com.ralritec.flashfilmshd.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralritec.flashfilmshd.Provider.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The redirection / maintenance screen, opened through SplashActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class RedirectionScreenTest {
    private PrefManager prefs;

    @Before
    public void settings() {
        prefs = prefs();
        prefs.setString("REDIRECTION_HEADER", "Nouvelle version");
        prefs.setString("REDIRECTION_BODY", "Téléchargez la nouvelle application");
        prefs.setString("REDIRECTION_URL", "https://download.example/app.apk");
        prefs.setString("header_maintenance", "Maintenance");
        prefs.setString("texte_maintenance", "Revenez plus tard");
        prefs.setString("URL_TELEGRAM", "https://t.me/flashfilms");
        prefs.setString("ADMIN_BANNER_ADMOB_ID", "admob-banner");
        prefs.setString("ADMIN_BANNER_FACEBOOK_ID", "fb-banner");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void redirectionShowsItsTextsAndLinks() throws Exception {
        // With only redirection on, the screen shows the redirection texts and its animation.
        prefs.setBoolean("REDIRECTION_SPLASH", true);
        Activity screen = launchApp();
        assertEquals("Nouvelle version", text(screen, R.id.textview_header));
        assertEquals("Téléchargez la nouvelle application", text(screen, R.id.textview_body));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lottie_animationView_redirection).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lottie_animationView_maintenance).getVisibility());

        // The download button opens REDIRECTION_URL and the Telegram icon opens URL_TELEGRAM, each
        // as the data of the next started intent.
        screen.findViewById(R.id.button_download).performClick();
        assertEquals("https://download.example/app.apk", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.imageView_telegram).performClick();
        assertEquals("https://t.me/flashfilms", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void maintenanceWinsOverRedirection() throws Exception {
        // The same checks run with redirection on and then off. In both cases the maintenance
        // texts and animation are shown and the download button is hidden.
        for (boolean redirection : new boolean[]{true, false}) {
            prefs.setBoolean("REDIRECTION_SPLASH", redirection);
            prefs.setBoolean("MAINTENANCE_MODE", true);
            Activity screen = launchApp();
            assertEquals("Maintenance", text(screen, R.id.textview_header));
            assertEquals("Revenez plus tard", text(screen, R.id.textview_body));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.lottie_animationView_maintenance).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.lottie_animationView_redirection).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.button_download).getVisibility());
        }
    }

    /**
     * Each call makes a new launch, so each launch's banner choice is seen. It returns null when
     * no banner view was added.
     */
    private Class<?> bannerShown() throws Exception {
        LinearLayout ads = launchApp().findViewById(R.id.linear_layout_ads);
        return ads.getChildCount() == 0 ? null : ads.getChildAt(0).getClass();
    }

    @Test
    public void bannerFollowsTheBannerType() throws Exception {
        // Maintenance mode makes every launch in this test land on this screen.
        prefs.setBoolean("MAINTENANCE_MODE", true);
        prefs.setString("ADMIN_BANNER_TYPE", "ADMOB");
        assertEquals(com.google.android.gms.ads.AdView.class, bannerShown());
        prefs.setString("ADMIN_BANNER_TYPE", "FACEBOOK");
        assertEquals(com.facebook.ads.AdView.class, bannerShown());

        // With FACEBOOK-UNITY, the stored CURENT_BANNER picks each launch's network and then
        // changes, so three launches starting from FACEBOOK show Facebook, AdMob and Facebook.
        // When UNITY is stored, no banner is added.
        prefs.setString("ADMIN_BANNER_TYPE", "FACEBOOK-UNITY");
        prefs.setString("CURENT_BANNER", "FACEBOOK");
        assertEquals(com.facebook.ads.AdView.class, bannerShown());
        assertEquals(com.google.android.gms.ads.AdView.class, bannerShown());
        assertEquals(com.facebook.ads.AdView.class, bannerShown());
        prefs.setString("CURENT_BANNER", "UNITY");
        assertTrue(bannerShown() == null);
    }
}
