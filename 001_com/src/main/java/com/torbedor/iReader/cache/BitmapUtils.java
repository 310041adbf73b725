package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

/**
 * Keys and checks of the image cache.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** A null or recycled bitmap is no image. */
    public static boolean isInvalid(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    public static boolean isInvalidKey(String key) {
        return isEmpty(key);
    }

    /** The memory-cache key of a path at a size; the same key as createCacheKey. */
    public static String buildKey(String path, int width, int height) {
        return createCacheKey(path, width, height);
    }

    public static String createCacheKey(String key, int subKey0, int subKey1) {
        if (isEmpty(key)) {
            // A null or empty path gives "", which isInvalidKey reports as invalid.
            return "";
        }
        // E.g. "/a.jpg" at 200x300 gives "/a.jpg#W200#H300", so each size of one path is cached
        // apart.
        return key + "#W" + subKey0 + "#H" + subKey1;
    }
}
