// Stand-in for the InMobi SDK (an ad service, not served): plain.
package com.inmobi.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Shows an animated image; here the image is drawn as the view's background.
 */
public class GifImageView extends View {

    public GifImageView(Context context) {
        super(context);
    }

    public void setGifImpl(Drawable gif) {
        setBackground(gif);
    }
}
