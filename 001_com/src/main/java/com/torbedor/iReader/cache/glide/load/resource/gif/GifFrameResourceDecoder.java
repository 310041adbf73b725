/*
 * Turns the next frame of a GifDecoder into a pooled bitmap resource: decode advances the decoder
 * with getNextFrame and wraps that frame in a BitmapResource tied to the given BitmapPool. The
 * requested width and height are ignored.
 */
package com.torbedor.iReader.cache.glide.load.resource.gif;

import android.graphics.Bitmap;

import com.torbedor.iReader.cache.glide.load.ResourceDecoder;
import com.torbedor.iReader.cache.glide.load.engine.Resource;
import com.torbedor.iReader.cache.glide.load.engine.bitmap_recycle.BitmapPool;
import com.torbedor.iReader.cache.glide.load.resource.bitmap.BitmapResource;

import gifdecoder.GifDecoder;

/**
 * Decodes a single frame from a GIF as a {@link android.graphics.Bitmap}.
 */
class GifFrameResourceDecoder implements ResourceDecoder<GifDecoder, Bitmap> {
    private final BitmapPool bitmapPool;

    public GifFrameResourceDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Resource<Bitmap> decode(GifDecoder source, int width, int height) {
        return BitmapResource.obtain(source.getNextFrame(), bitmapPool);
    }

    @Override
    public String getId() {
        // Constant id naming this decoder, the same for every instance.
        return "GifFrameResourceDecoder.com.torbedor.iReader.cache.glide.load.resource.gif";
    }
}
