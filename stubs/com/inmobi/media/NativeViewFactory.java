// Stand-in for the InMobi SDK (an ad service, not served): plain.
package com.inmobi.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Makes the views of native ads through one builder a view type.
 */
public class NativeViewFactory {

    static void loadImage(ImageView view, AdAsset asset) {
        Picasso.get().load(asset.getImageUrl()).into(view);
    }

    static void loadImage(GifImageView view, AdAsset asset) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                view.setGifImpl(new BitmapDrawable(view.getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso holds targets weakly: the view keeps this one until it is loaded.
        view.setTag(target);
        Picasso.get().load(asset.getImageUrl()).into(target);
    }

    public abstract class ViewBuilder {

        protected abstract View createView(Context context);

        protected void bindView(View view, AdAsset asset, ViewState viewState) {
        }

        /**
         * True when the view may be reused.
         */
        public boolean recycle(View view) {
            return true;
        }
    }
}
