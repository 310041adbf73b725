package com.miui.zeus.mimo.sdk;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps handed from the page that opens an ad to the ad's view, by id (for example the
 * picture an interstitial blurs behind itself). Kept in memory, at most 16 MB, least recently
 * used dropped first.
 */
public final class BaseTask {
    private static final BaseTask INSTANCE = new BaseTask();
    /**
     * The limit is in bytes, since sizeOf returns each bitmap's byte count. A 1080x1920 ARGB_8888
     * bitmap takes 8,294,400 bytes, so two fit and a third evicts the oldest.
     */
    private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private BaseTask() {
    }

    public static BaseTask getInstance() {
        return INSTANCE;
    }

    public void putBitmap(String id, Bitmap bitmap) {
        // Null ids or bitmaps are ignored, since LruCache rejects null keys and values.
        if (id != null && bitmap != null) {
            bitmaps.put(id, bitmap);
        }
    }

    public Bitmap getBitmap(String id) {
        return id == null ? null : bitmaps.get(id);
    }

    public void removeBitmap(String id) {
        if (id != null) {
            bitmaps.remove(id);
        }
    }
}
