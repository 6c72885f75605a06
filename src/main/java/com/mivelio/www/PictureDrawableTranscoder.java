package com.mivelio.www;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import decode.DecodeOptions;

import engine.DecodedResource;

import resource.WrappedResource;

import svg.SvgDocument;

import transcode.Transcoder;

public class PictureDrawableTranscoder implements Transcoder {

    @Override
    public DecodedResource transcode(DecodedResource svgResource, DecodeOptions options) {
        SvgDocument svg = (SvgDocument) svgResource.get();
        Picture picture = svg.renderToPicture();
        PictureDrawable drawable = new PictureDrawable(picture);
        return new WrappedResource(drawable);
    }
}
