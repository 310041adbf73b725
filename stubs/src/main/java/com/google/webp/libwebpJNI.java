// Stand-in for the libwebp JNI binding (not served by a registry). The platform decodes WebP itself, so these
// calls are done with BitmapFactory.
package com.google.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class libwebpJNI {
    private static int length(byte[] data, long size) {
        return (int) Math.max(0, Math.min(size, data.length));
    }

    /** Reads the size of the image into width[0] and height[0]; 1 on success, else 0. */
    public static int webPGetInfo(byte[] data, long size, int[] width, int[] height) {
        if (data == null) {
            return 0;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Unlike libwebp, which accepts only WebP data, BitmapFactory here also reads PNG, JPEG
        // and other formats the platform decodes.
        BitmapFactory.decodeByteArray(data, 0, length(data, size), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return 0;
        }
        width[0] = options.outWidth;
        height[0] = options.outHeight;
        return 1;
    }

    /** Decodes the image into the given bitmap (drawn at its top left); false when it cannot be decoded. */
    public static boolean webPDecodeRGB565ToBitmap(byte[] data, long size, int[] width, int[] height, Bitmap target) {
        if (data == null || target == null || target.isRecycled() || !target.isMutable()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, length(data, size), options);
        if (decoded == null) {
            return false;
        }
        width[0] = decoded.getWidth();
        height[0] = decoded.getHeight();
        new Canvas(target).drawBitmap(decoded, 0, 0, null);
        decoded.recycle();
        return true;
    }

    /** Decodes the image to ARGB pixels, row by row; null when it cannot be decoded. */
    public static int[] webPDecodeRGBA(byte[] data, long size, int[] width, int[] height) {
        if (data == null) {
            return null;
        }
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, length(data, size));
        if (decoded == null) {
            return null;
        }
        int w = decoded.getWidth();
        int h = decoded.getHeight();
        int[] pixels = new int[w * h];
        decoded.getPixels(pixels, 0, w, 0, 0, w, h);
        decoded.recycle();
        width[0] = w;
        height[0] = h;
        return pixels;
    }
}
