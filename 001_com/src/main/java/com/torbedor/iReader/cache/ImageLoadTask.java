package com.torbedor.iReader.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.cache.base.ErrorVolley;

/**
 * Decodes a local image file off the main thread, caches it, and answers the listener on the main
 * thread.
 */
class ImageLoadTask implements Runnable {

    /**
     * One handler for all tasks, so every answer reaches the listener on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ImageLoaderBase loader;
    private final String path;
    private final String cacheKey;
    private final String requestTag;
    private final ImageListener listener;

    ImageLoadTask(ImageLoaderBase loader, String path, String cacheKey, String requestTag, ImageListener listener) {
        this.loader = loader;
        this.path = path;
        this.cacheKey = cacheKey;
        this.requestTag = requestTag;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Decoding runs on whatever thread runs this task; only the answer moves to the main
        // thread.
        final Bitmap bitmap = new BitmapDecoder().decodeFile(path, Bitmap.Config.RGB_565, 0, 0);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // A failed decode is never cached, so a later request for the same path decodes
                // the file again.
                if (BitmapUtils.isInvalid(bitmap)) {
                    listener.onErrorResponse(new ErrorVolley("decode failed: " + path));
                    return;
                }
                // Cached before the listener is answered.
                loader.putBitmap(cacheKey, bitmap);
                // isImmediate is false because this task sends no empty first answer.
                listener.onResponse(new ImageContainer(bitmap, requestTag, path, cacheKey, null), false);
            }
        });
    }
}
