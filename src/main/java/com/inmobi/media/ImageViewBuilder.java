/*
 * Builds, binds and resets plain ImageViews for native ads: the view is created on the application
 * context, the base binding runs before the asset's image loads, and recycle clears the drawable
 * before the base recycle runs.
 */
package com.inmobi.media;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

final class ImageViewBuilder
        extends NativeViewFactory.ViewBuilder {

    ImageViewBuilder(NativeViewFactory factory) {
        // The factory instance passed in becomes the outer instance of this inner builder.
        factory.super();
    }

    @Override
    protected final View createView(Context context) {
        return new ImageView(context.getApplicationContext());
    }

    @Override
    protected final void bindView(View view, AdAsset asset,
                                  ViewState viewState) {
        super.bindView(view, asset, viewState);
        NativeViewFactory.loadImage((ImageView) view, asset);
    }

    @Override
    public final boolean recycle(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
            return super.recycle(view);
        }

        // Non-ImageView views are rejected here without touching the base recycle.
        return false;
    }
}
