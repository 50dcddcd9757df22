/*
 * Robolectric tests of two InMobi view builders and one URL helper. Each builder test creates a
 * view for an activity and checks that the view holds the application context, not the activity.
 * It then fills the view, checks that recycle accepts and clears it, and checks that a view of
 * another type is refused. The URL test pins both outcomes of removeProtocolFromUrl.
 */
package com.inmobi.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralritec.flashfilmshd.Utils.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The InMobi view builders' views and their recycle rules, and the small public calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewBuildersTest {
    private final NativeViewFactory factory = new NativeViewFactory();
    /**
     * JUnit builds a new test instance for each method, so each test gets a fresh, fully set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void imageBuilderRecyclesOnlyImageViewsAndClearsThem() {
        ImageViewBuilder builder = new ImageViewBuilder(factory);
        ImageView view = (ImageView) builder.createView(activity);
        assertSame(activity.getApplicationContext(), view.getContext());
        view.setImageDrawable(new ColorDrawable(0xFF0000FF));
        assertTrue(builder.recycle(view));
        assertNull(view.getDrawable());
        // A view of another type is refused, so recycle returns false.
        assertFalse(builder.recycle(new TextView(activity)));
    }

    @Test
    public void gifBuilderRecyclesOnlyGifViewsAndClearsThem() {
        GifViewBuilder builder = new GifViewBuilder(factory);
        GifImageView view = (GifImageView) builder.createView(activity);
        assertSame(activity.getApplicationContext(), view.getContext());
        view.setGifImpl(new ColorDrawable(0xFF00FF00));
        assertTrue(builder.recycle(view));
        // After recycling, the gif view must have no background left.
        assertNull(view.getBackground());
        // Even a plain ImageView is refused by the gif builder.
        assertFalse(builder.recycle(new ImageView(activity)));
    }

    @Test
    public void removeProtocolFromUrl() {
        assertEquals("a.b/c", UrlUtils.removeProtocolFromUrl("https://a.b/c"));
        // A url without a scheme gives null, not the url unchanged.
        assertNull(UrlUtils.removeProtocolFromUrl("a.b/c"));
    }
}
