/*
 * Glide decoder that parses an input stream as SVG. When Glide passes a concrete size, it sets the
 * SVG document's width and height to that size.
 */
package com.mivelio.www;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

public class SvgDecoder implements ResourceDecoder<InputStream, SVG> {

    @Override
    public Resource<SVG> decode(InputStream source, int width, int height, Options options) throws IOException {
        try {
            SVG svg = SVG.getFromInputStream(source);
            // Integer.MIN_VALUE leaves the dimension unchanged
            if (width != Integer.MIN_VALUE)
                svg.setDocumentWidth(width);
            if (height != Integer.MIN_VALUE)
                svg.setDocumentHeight(height);
            return new SimpleResource<>(svg);
        } catch (SVGParseException e) {
            throw new IOException("Cannot load SVG from stream", e);
        }
    }

    @Override
    public boolean handles(InputStream source, Options options) {
        // Returns true for every stream, so non-SVG input reaches decode and fails there with an
        // IOException.
        return true;
    }
}
