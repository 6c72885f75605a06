package com.mivelio.www;

import decode.DecodeOptions;
import decode.Decoder;

import engine.DecodedResource;

import java.io.IOException;
import java.io.InputStream;

import resource.WrappedResource;

import svg.SvgDocument;
import svg.SvgParseException;

public class SvgDecoder implements Decoder {

    @Override
    public boolean handles(Object source, DecodeOptions options) {
        return handlesStream((InputStream) source, options);
    }

    @Override
    public DecodedResource decode(Object source, int width, int height, DecodeOptions options) throws IOException {
        return decodeStream((InputStream) source, width, height, options);
    }

    public DecodedResource decodeStream(InputStream source, int width, int height, DecodeOptions options) throws IOException {
        try {
            SvgDocument svg = SvgDocument.fromStream(source);
            // Integer.MIN_VALUE leaves the dimension unchanged
            if (width != Integer.MIN_VALUE)
                svg.setDocumentWidth(width);
            if (height != Integer.MIN_VALUE)
                svg.setDocumentHeight(height);
            return new WrappedResource(svg);
        } catch (SvgParseException e) {
            throw new IOException("Cannot load SVG from stream", e);
        }
    }

    public boolean handlesStream(InputStream source, DecodeOptions options) {
        return true;
    }
}
