/*
 * Builds, binds and resets GIF views for native ads: createView makes a GifImageView, bindView
 * runs the base binding and then loads the asset into it, and recycle drops the GIF before the
 * base recycle runs.
 */
package com.inmobi.media;

import android.content.Context;
import android.view.View;

final class GifViewBuilder
        extends NativeViewFactory.ViewBuilder {

    GifViewBuilder(NativeViewFactory factory) {
        // ViewBuilder is an inner class of NativeViewFactory, so each builder is tied to the
        // factory instance passed in.
        factory.super();
    }

    @Override
    protected final View createView(Context context) {
        return new GifImageView(context.getApplicationContext());
    }

    @Override
    protected final void bindView(View view, AdAsset asset,
                                  ViewState viewState) {
        super.bindView(view, asset, viewState);
        NativeViewFactory.loadImage((GifImageView) view, asset);
    }

    @Override
    public final boolean recycle(View view) {
        if (view instanceof GifImageView) {
            ((GifImageView) view).setGifImpl(null);
            return super.recycle(view);
        }

        // Views of any other type are refused and never reach the base recycle.
        return false;
    }
}
