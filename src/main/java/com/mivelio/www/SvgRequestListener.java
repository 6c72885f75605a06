/*
 * Glide listener for PictureDrawable loads. It switches the target view to a software layer when
 * the drawable is ready and back to no layer on failure. Both callbacks return false, so Glide
 * still updates the target itself.
 */
package com.mivelio.www;

import android.graphics.drawable.PictureDrawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

public class SvgRequestListener implements RequestListener<PictureDrawable> {

    /**
     * target is cast to ImageViewTarget, so any other Target type throws ClassCastException.
     */
    @Override
    public boolean onLoadFailed(GlideException e,
                              Object model,
                              Target<PictureDrawable> target,
                              boolean isFirstResource) {
        ((ImageViewTarget<?>) target).getView().setLayerType(View.LAYER_TYPE_NONE, null);

        return false;
    }

    @Override
    public boolean onResourceReady(
            PictureDrawable resource,
            Object model,
            Target<PictureDrawable> target,
            DataSource dataSource,
            boolean isFirstResource) {

        ((ImageViewTarget<?>) target).getView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        return false;
    }
}
