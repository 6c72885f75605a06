package com.mivelio.www;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;

/** Registers SvgDecoder and PictureDrawableTranscoder with Glide (declared in the manifest). */
public class SvgModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.register(SVG.class, PictureDrawable.class, new PictureDrawableTranscoder())
                .append(InputStream.class, SVG.class, new SvgDecoder());
    }
}
