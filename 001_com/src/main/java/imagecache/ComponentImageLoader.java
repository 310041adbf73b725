package imagecache;

import android.content.ComponentCallbacks2;

import com.torbedor.iReader.cache.ImageLoaderBase;

/**
 * The image loader registered for memory callbacks: when the system trims memory hard, the
 * memory cache is emptied.
 */
public class ComponentImageLoader extends ImageLoaderBase implements ComponentCallbacks2 {

    public ComponentImageLoader(BitmapCache cache) {
        super(cache);
    }

    @Override
    public void onTrimMemory(int level) {
        // MODERATE and COMPLETE clear memory. The RUNNING_*, UI_HIDDEN and BACKGROUND levels do
        // not.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            onLowMemory();
        }
    }
}
