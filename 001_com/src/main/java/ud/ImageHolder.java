package ud;

import android.graphics.Bitmap;

/**
 * A bitmap of known size that a view can draw; the bitmap may be null until it is loaded.
 */
public interface ImageHolder {
    /**
     * Width and height are known before the bitmap loads.
     */
    int getWidth();

    int getHeight();

    Bitmap getBitmap();
}
