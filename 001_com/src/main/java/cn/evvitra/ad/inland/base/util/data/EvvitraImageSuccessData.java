package cn.evvitra.ad.inland.base.util.data;

import android.graphics.Bitmap;

/**
 * A downloaded image: its url and bitmap.
 */
public class EvvitraImageSuccessData {
    /**
     * The url as requested, so a caller can match the bitmap to its request.
     */
    public final String url;
    public final Bitmap bitmap;

    public EvvitraImageSuccessData(String url, Bitmap bitmap) {
        this.url = url;
        this.bitmap = bitmap;
    }
}
