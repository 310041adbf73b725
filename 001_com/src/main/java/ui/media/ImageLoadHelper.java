/*
 * Shared UI constants plus three helpers: an index shuffle, a timestamp expiry test, and loading
 * an avatar bitmap into an AvatarDrawable, first from the memory cache and otherwise over the
 * network. The pixel sizes are converted from dp when the class loads, so the application context
 * must exist before first use.
 */
package ui.media;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.AvatarDrawable;

import java.util.Random;

public class ImageLoadHelper {

    public static final float FULL_ANGLE = 360f;

    public static final int ICON_SIZE = Util.dipToPixel(APP.getAppContext(), 30);
    public static final int ICON_PADDING = Util.dipToPixel(APP.getAppContext(), 5);
    public static final int TEXT_SIZE = Util.dipToPixel(APP.getAppContext(), 14);
    public static final int BUTTON_HEIGHT = Util.dipToPixel(APP.getAppContext(), 40);

    public static final long DELAY_SHORT_MS = 4000;
    public static final long DELAY_MEDIUM_MS = 500;
    public static final long DELAY_LONG_MS = 6000;

    /**
     * Five minutes, 300000 ms.
     */
    public static final long EXPIRE_MS = 5 * 60 * 1000;

    public static final int MAX_RETRY_COUNT = 6;


    /**
     * Returns a permutation of 0..length-1: each position swaps with a random index over the whole
     * range, and a length of 0 gives an empty array.
     */
    public static int[] shuffledIndices(int length) {
        int[] shuffled = new int[length];
        for (int i = 0; i < length; i++) {
            shuffled[i] = i;
        }
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            int swapIndex = random.nextInt(length);
            int temp = shuffled[i];
            shuffled[i] = shuffled[swapIndex];
            shuffled[swapIndex] = temp;
        }
        return shuffled;
    }

    /**
     * True only when now is strictly later than timestamp + duration; with timestamp 1000 and
     * EXPIRE_MS, the result turns true after 301000.
     */
    public static boolean isExpired(long timestamp, long duration) {
        long currentTime = System.currentTimeMillis();
        long expiredTime = timestamp + duration;
        return currentTime > expiredTime;
    }

    public static void loadCachedIcon(final AvatarDrawable drawable, final String path) {
        // The work is posted to the current handler, so it runs later and the method returns at
        // once.
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                // The cache is keyed by the hash of the full icon path, and the same key goes to
                // the network request.
                String hashCode = PluginRely.getDownloadFullIconPathHashCode(path);
                Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(hashCode);
                // A bitmap that BitmapUtil.isRecycled rejects is fetched again as RGB_565 with
                // width and height 0; errors are ignored, leaving the drawable unchanged.
                if (BitmapUtil.isRecycled(bitmap)) {
                    PluginRely.volleyGetWh(new ImageListener() {
                        @Override
                        public void onResponse(ImageContainer container, boolean isImmediate) {
                            // Only a usable bitmap is applied, through updateBitmap with true,
                            // while the cached path uses setBitmap.
                            if (!BitmapUtil.isRecycled(container.mBitmap)) {
                                if (drawable != null) {
                                    drawable.updateBitmap(container.mBitmap, true);
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(ErrorVolley error) {

                        }
                    }, path, hashCode, 0, 0, Bitmap.Config.RGB_565);
                } else {
                    if (drawable != null) {
                        drawable.setBitmap(bitmap);
                    }
                }
            }
        });
    }

}
