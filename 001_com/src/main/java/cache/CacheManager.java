package cache;

import com.torbedor.iReader.cache.ImageLoaderBase;
import com.torbedor.iReader.cache.VolleyLoader;

/**
 * The memory caches the screens behind the reader filled. The reader clears them once its book is
 * open, to leave the memory to the book.
 */
public class CacheManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile CacheManager instance;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /** Drops the bitmaps held in memory by the image loader; the disk cache stays. */
    public void clear() {
        ImageLoaderBase loader = VolleyLoader.getInstance().getImageLoader();
        // Without a loader there is nothing in memory to clear.
        if (loader != null) {
            loader.onLowMemory();
        }
    }
}
