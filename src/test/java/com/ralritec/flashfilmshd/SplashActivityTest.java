/*
 * Checks which screen SplashActivity starts next as the stored preferences change. A fresh
 * SplashActivity is built after each change, and the test reads the class of the intent it
 * started. The preferences add up over the test, so each check runs on top of the ones before it.
 */
package com.ralritec.flashfilmshd;

import static com.ralritec.flashfilmshd.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.ralritec.flashfilmshd.Provider.PrefManager;
import com.ralritec.flashfilmshd.ui.activities.GoogleByPasseActivity;
import com.ralritec.flashfilmshd.ui.activities.HomeActivity;
import com.ralritec.flashfilmshd.ui.activities.RedirectionSplashActivity;
import com.ralritec.flashfilmshd.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Builds and sets up a new SplashActivity, so it reads the current preferences, and returns
     * the class name of the first activity it started. If nothing was started,
     * getNextStartedActivity gives null and this throws.
     */
    private String screenOpened() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensTheScreenThatTheSettingsAskFor() {
        PrefManager prefs = prefs();
        assertEquals(GoogleByPasseActivity.class.getName(), screenOpened());

        prefs.setString("first_37", "true");
        assertEquals(HomeActivity.class.getName(), screenOpened());

        // first_37 stays "true" from here on, so these checks show that maintenance mode and the
        // redirection flag each take precedence over the home screen.
        prefs.setBoolean("MAINTENANCE_MODE", true);
        assertEquals(RedirectionSplashActivity.class.getName(), screenOpened());
        // Maintenance is switched off again, so the next check holds through REDIRECTION_SPLASH
        // alone.
        prefs.setBoolean("MAINTENANCE_MODE", false);
        prefs.setBoolean("REDIRECTION_SPLASH", true);
        assertEquals(RedirectionSplashActivity.class.getName(), screenOpened());
    }
}
