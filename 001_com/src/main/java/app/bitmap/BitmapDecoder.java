/*
 * Decodes image bytes into bitmaps and keeps at most one live result per path-and-scale key, held
 * only weakly so the garbage collector can reclaim it. decode first finds or creates a SizedBitmap
 * for the key under the decoder's lock. That object's own lock then lets only one thread decode
 * for the key at a time. A SizedBitmap keeps the width and height it was created with, so later
 * calls with other sizes reuse the first values. If the given bytes fail to decode it rereads the
 * file, then either applies the scale factor or stretches the image to the stored size.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.lang.ref.WeakReference;
import java.util.HashMap;

class BitmapDecoder {
    /**
     * Keyed by getKey; nothing in this class removes entries, so it grows with each distinct path
     * and scale.
     */
    private HashMap<String, SizedBitmap> sizedCache = new HashMap<String, SizedBitmap>();

    /**
     * Example: path "/a.png" with scale 0.5f gives "/a.png_0.5", and scale -1 gives "/a.png_-1.0".
     */
    protected String getKey(String path, float scale) {
        return path + "_" + scale;
    }

    private SizedBitmap getSized(String path, float scale, int width, int height) {
        String key = getKey(path, scale);
        // The lookup and the insert share one locked block, so two threads asking for the same key
        // get the same SizedBitmap.
        synchronized (this) {
            if (sizedCache.get(key) == null) {
                sizedCache.put(key, new SizedBitmap(path, scale, width, height));
            }

            return sizedCache.get(key);
        }
    }

    public Bitmap decode(String path, float scale, int width, int height, byte data[]) {
        SizedBitmap sizedBitmap = getSized(path, scale, width, height);
        return sizedBitmap.decodeSized(data);
    }

    class SizedBitmap {
        private String path;
        private float scale;
        private WeakReference<Bitmap> ref;
        private int width;
        private int height;

        SizedBitmap(String path, float scale, int width, int height) {
            this.path = path;
            this.scale = scale;

            this.width = width;
            this.height = height;
        }

        /**
         * Because this is synchronized, a second caller for the same key waits and then finds the
         * first caller's bitmap instead of decoding again.
         */
        public synchronized Bitmap decodeSized(byte data[]) {
            // The earlier result is reused only while the weak reference still holds a bitmap that
            // has not been recycled.
            if (ref != null) {
                Bitmap bitmap = ref.get();
                if (bitmap != null && !bitmap.isRecycled())
                    return bitmap;
            }

            // With no bytes nothing is decoded; the file fallback below runs only when bytes were
            // given but could not be decoded.
            if (data == null)
                return null;

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                // Falls back to the file's own bytes through a new cache instance, so nothing read
                // here is kept for later calls.
                ByteFileCache cache = new ByteFileCache();
                byte[] fileData = cache.getBytes(path);
                bitmap = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
            }

            if (bitmap == null)
                return null;

            Bitmap oldBitmap = bitmap;
            // The scale factor is used unless scale is -1 or the stored size is 480x854; in those
            // cases the image is stretched to exactly width by height. Example: scale 0.5f on an
            // 800x600 source gives 400x300, while scale -1 with a stored size of 720x1280
            // stretches any source to 720x1280.
            if (scale != -1 && !(width == 480 && height == 854)) {
                if (scale != 1) {
                    Matrix m = new Matrix();
                    m.postScale(scale, scale);
                    bitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), m, true);
                    // The unscaled source is recycled once the copy exists, so only the result
                    // holds pixel memory.
                    oldBitmap.recycle();
                }
            } else {
                if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                    bitmap = Bitmap.createScaledBitmap(oldBitmap, width, height, true);
                    oldBitmap.recycle();
                }
            }

            // Only a weak reference is kept; ref.get() returns this same bitmap right away because
            // the local variable still points to it.
            ref = new WeakReference<Bitmap>(bitmap);
            return ref.get();
        }
    }
}
