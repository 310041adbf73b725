package imagecache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The in-memory bitmap cache of the image loader, bounded by the bytes its bitmaps take.
 */
public class BitmapCache {

    private final LruCache<String, Bitmap> mCache;

    public BitmapCache(int maxBytes) {
        // maxBytes below 1 becomes 1, because LruCache rejects a maximum of zero or less.
        mCache = new LruCache<String, Bitmap>(Math.max(1, maxBytes)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes are in bytes, so the maximum is a byte budget. A bitmap larger than it is
                // evicted right after put.
                return value == null ? 0 : value.getByteCount();
            }
        };
    }

    public Bitmap get(String key) {
        // A null key returns null instead of reaching LruCache, which rejects null keys.
        return key == null ? null : mCache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        // A null key or bitmap is ignored.
        if (key != null && bitmap != null) {
            mCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmap(String key) {
        return get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }

    public void remove(String key) {
        if (key != null) {
            mCache.remove(key);
        }
    }

    public void clearMemory() {
        mCache.evictAll();
    }
}
