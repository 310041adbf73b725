package com.zalmevel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

/**
 * Bitmap creation that answers null instead of failing when memory runs out, so a missing
 * picture is shown as missing rather than ending the app.
 */
public class BitmapFactoryReplace {

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        // Bitmap.createBitmap throws on a zero or negative size, so null is answered here instead.
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            // A null config falls back to ARGB_8888, at 4 bytes per pixel: 1000×1000 takes about 4
            // MB.
            return Bitmap.createBitmap(width, height, config == null ? Bitmap.Config.ARGB_8888 : config);
        } catch (OutOfMemoryError e) {
            // Asks for a collection so that a later allocation may succeed. This call still
            // answers null.
            System.gc();
            return null;
        }
    }

    public static Bitmap decodeStream(InputStream in, Rect outPadding, BitmapFactory.Options options) {
        if (in == null) {
            return null;
        }
        try {
            // Null also comes back for undecodable data, so null does not always mean out of
            // memory.
            return BitmapFactory.decodeStream(in, outPadding, options);
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        }
    }
}
