package com.mivelio.www;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import decode.DataOrigin;

import engine.LoadFailure;

import request.LoadListener;

import target.LoadTarget;
import target.ViewLoadTarget;

public class SvgRequestListener implements LoadListener {

    @Override
    public boolean onResourceReady(
            Object resource,
            Object model,
            LoadTarget target,
            DataOrigin dataSource,
            boolean isFirstResource) {
        return onDrawableReady((PictureDrawable) resource, model, target, dataSource, isFirstResource);
    }

    @Override
    public boolean onLoadFailed(LoadFailure e,
                              Object model,
                              LoadTarget target,
                              boolean isFirstResource) {
        ((ImageView)((ViewLoadTarget) target).getView()).setLayerType(View.LAYER_TYPE_NONE, null);

        return false;
    }

    public boolean onDrawableReady(
            PictureDrawable resource,
            Object model,
            LoadTarget target,
            DataOrigin dataSource,
            boolean isFirstResource) {

        ((ImageView)((ViewLoadTarget) target).getView()).setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        return false;
    }
}
