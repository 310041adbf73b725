package imagecache;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Size of the memory image cache: an eighth of the memory class of the app.
 */
public class ImageCacheParams {

    private final int cacheSize;

    private ImageCacheParams(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public static class ImageCacheConfigBuilder {
        private final Context context;
        /**
         * 0.125 is an eighth. setMemoryPercent does not check the range.
         */
        private float memoryPercent = 0.125f;

        public ImageCacheConfigBuilder(Context context) {
            this.context = context;
        }

        public ImageCacheConfigBuilder setMemoryPercent(float percent) {
            this.memoryPercent = percent;
            return this;
        }

        public ImageCacheParams build() {
            // 64 MB is assumed when there is no context or ActivityManager.
            int memoryClass = 64;
            ActivityManager manager = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                memoryClass = manager.getMemoryClass();
            }
            // Bytes, computed in long. Example: 64 × 1024 × 1024 × 0.125 = 8,388,608, that is 8
            // MB.
            return new ImageCacheParams((int) (memoryClass * 1024L * 1024L * memoryPercent));
        }
    }
}
