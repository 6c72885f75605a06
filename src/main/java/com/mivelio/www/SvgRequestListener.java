package com.mivelio.www;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

public class SvgRequestListener implements RequestListener {

    @Override
    public boolean onResourceReady(
            Object resource,
            Object model,
            Target target,
            DataSource dataSource,
            boolean isFirstResource) {
        return onDrawableReady((PictureDrawable) resource, model, target, dataSource, isFirstResource);
    }

    @Override
    public boolean onLoadFailed(GlideException e,
                              Object model,
                              Target target,
                              boolean isFirstResource) {
        ((ImageView)((ImageViewTarget) target).getView()).setLayerType(View.LAYER_TYPE_NONE, null);

        return false;
    }

    public boolean onDrawableReady(
            PictureDrawable resource,
            Object model,
            Target target,
            DataSource dataSource,
            boolean isFirstResource) {

        ((ImageView)((ImageViewTarget) target).getView()).setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        return false;
    }
}
