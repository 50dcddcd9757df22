package com.ralritec.flashfilmshd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralritec.flashfilmshd.Provider.PrefManager;
import com.ralritec.flashfilmshd.ui.activities.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * What the tests share: the app's settings, its start as the launcher does it, and the main
 * looper run until an outcome shows.
 */
public final class AppTestSupport {

    public static PrefManager prefs() {
        return new PrefManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts SplashActivity as the launcher does, then the screen it opens, which is returned.
     */
    public static Activity launchApp() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Opens the home screen, with an interstitial unit on each network.
     */
    public static Activity launchHomeWithInterstitials(PrefManager prefs) throws ClassNotFoundException {
        prefs.setString("first_37", "true");
        prefs.setString("ADMIN_INTERSTITIAL_ADMOB_ID", "admob-inter");
        prefs.setString("ADMIN_INTERSTITIAL_FACEBOOK_ID", "fb-inter");
        prefs.setString("ADMIN_INTERSTITIAL_UNITY_ID", "unity-inter");
        return launchApp();
    }

    /**
     * Runs the main looper, its clock moving on, until done holds; fails after 15 s.
     */
    public static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper for that much of its clock.
     */
    public static void runFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * The full-screen ads that an ad SDK stand-in showed, as it logs them under its tag.
     */
    public static List<String> adsShown(String sdkTag) {
        return ShadowLog.getLogsForTag(sdkTag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * Taps a view, as a finger down then up at its middle, through its parent.
     */
    public static void tap(ViewGroup parent, View child) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
