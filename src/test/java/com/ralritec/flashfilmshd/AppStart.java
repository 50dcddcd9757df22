/*
 * Runs the whole app once and prints what it shows, asserting nothing. It starts the backend and
 * payment servers on port 0 and reads their real addresses back through their getters. It then
 * writes into PrefManager the URLs, ids and texts the screens need, applies any app.* system
 * properties over them, and launches through AppTestSupport.
 */
package com.ralritec.flashfilmshd;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralritec.flashfilmshd.Provider.PrefManager;

import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;
import stubserver.FlexPayServer;

/**
 * Starts the app under Robolectric, its host here (see README): the stub servers on 127.0.0.1,
 * the settings that the remote config would give, then SplashActivity as the launcher starts it.
 * Prints the screen that opens and its visible texts. Any setting can be given as
 * -Dapp.NAME=value.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * These three are stored with setBoolean because the app reads them as booleans;
     * SplashActivity, for one, reads the first two with getBoolean. Every other app.* property is
     * stored as a string.
     */
    private static final Set<String> FLAGS = Set.of("REDIRECTION_SPLASH", "MAINTENANCE_MODE", "FREE_DOWNLOAD");

    @Test
    public void start() throws Exception {
        // The PIN that the backend serves defaults to FFHD24 and can be changed with
        // -Dbackend.pin.
        BackendServer backend = new BackendServer(0, System.getProperty("backend.pin", "FFHD24"));
        FlexPayServer flexPay = new FlexPayServer(0, "flexpay-token");
        PrefManager prefs = AppTestSupport.prefs();
        prefs.setString("API_URL", backend.getBaseUrl());
        prefs.setString("FLEX_CARD_API_BASE_URL", flexPay.getCardBaseUrl());
        prefs.setString("FLEX_MOBILE_API_BASE_URL", flexPay.getMobileBaseUrl());
        prefs.setString("FlexPay_Token", "flexpay-token");
        prefs.setString("FlexPay_Marchant", "FLASHFILMS");
        prefs.setString("ADMIN_BANNER_TYPE", "ADMOB");
        prefs.setString("ADMIN_BANNER_ADMOB_ID", "banner-admob");
        prefs.setString("ADMIN_BANNER_FACEBOOK_ID", "banner-facebook");
        prefs.setString("ADMIN_INTERSTITIAL_TYPE", "FACEBOOK");
        prefs.setString("ADMIN_INTERSTITIAL_FACEBOOK_ID", "interstitial-facebook");
        prefs.setString("UNITY_APP_ID", "unity-game");
        // The PIN url is the backend's base url plus download_pin, the same path that
        // ApiInterface_Pin requests.
        prefs.setString("URL_GET_PIN", backend.getBaseUrl() + "download_pin");
        prefs.setString("REDIRECTION_HEADER", "Nouvelle version disponible");
        prefs.setString("REDIRECTION_BODY", "Téléchargez la nouvelle version de Flash Films HD");
        prefs.setString("header_maintenance", "Maintenance en cours");
        prefs.setString("texte_maintenance", "Flash Films HD revient très vite");
        // TOTAL_POINT is stored as a string because HomeActivity reads it with getString.
        prefs.setString("TOTAL_POINT", "0");
        // Properties are applied last, so -Dapp.TOTAL_POINT=50 overrides the 0 above. substring(4)
        // drops the "app." prefix, and for the flags only "true", in any case, gives true.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("app.")) {
                String key = name.substring(4);
                if (FLAGS.contains(key)) {
                    prefs.setBoolean(key, Boolean.parseBoolean(System.getProperty(name)));
                } else {
                    prefs.setString(key, System.getProperty(name));
                }
            }
        }

        // SplashActivity chooses the screen from these settings. It opens redirection when either
        // flag is true, home when first_37 is "true", and the entry screen otherwise.
        Activity screen = AppTestSupport.launchApp();
        // The screen's data comes from the stub backend: give it a few seconds.
        for (int i = 0; i < 30; i++) {
            // Each of the 30 rounds sleeps 100 ms so the servers' threads can answer, then runs
            // 100 ms of looper time so their callbacks reach the screen.
            Thread.sleep(100);
            AppTestSupport.runFor(Duration.ofMillis(100));
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        backend.stop();
        flexPay.stop();
    }

    /**
     * Walks the view tree depth first and prints each non-empty text, indented by two spaces.
     */
    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so a hidden branch is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
