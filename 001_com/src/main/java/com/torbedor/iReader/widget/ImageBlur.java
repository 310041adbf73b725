package com.torbedor.iReader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Blurred copies of images (covers behind headers and share cards): the image is scaled down and
 * box-blurred, which approximates a gaussian blur. The input bitmap is left as it is.
 */
public final class ImageBlur {

    private ImageBlur() {
    }

    /** Blur of the given radius on a copy scaled down by scale (1 keeps the size). */
    public static Bitmap doBlur(Bitmap source, int radius, int scale) {
        return doBlur(source, radius, scale, 1);
    }

    /** The blur is applied times times; step is the down-scale factor. */
    public static Bitmap doBlur(Bitmap source, int radius, int step, int times) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        // A step below 1 counts as 1. Each side stays at least 1 pixel, so createScaledBitmap
        // never gets a zero size. For example, 1080x600 with step 4 gives 270x150.
        int scale = Math.max(1, step);
        int width = Math.max(1, source.getWidth() / scale);
        int height = Math.max(1, source.getHeight() / scale);
        // The mutable ARGB_8888 copy is needed because setPixels writes in place.
        // createScaledBitmap may hand back the source itself when the size is unchanged, and the
        // copy keeps the source unchanged.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        // times and radius below 1 count as 1, so at least one pass runs.
        for (int i = 0; i < Math.max(1, times); i++) {
            boxBlur(bitmap, Math.max(1, radius));
        }
        return bitmap;
    }

    /** The blur of a share card background. */
    public static Bitmap doShareBlur(Bitmap source, int radius, int step, int times) {
        return doBlur(source, radius, step, times);
    }

    public static Bitmap doBlurJniBitMap(Context context, Bitmap source, int radius) {
        return doBlur(source, radius, 4, 1);
    }

    public static Bitmap doBlurJniBitMapPath(Context context, String path, int radius) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : doBlur(bitmap, radius, 4, 1);
    }

    /** One horizontal and one vertical pass of a box blur, in place. */
    private static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[pixels.length];
        // The horizontal pass writes into out, and the vertical pass writes back into pixels.
        pass(pixels, out, w, h, radius, true);
        pass(out, pixels, w, h, radius, false);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static void pass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, g = 0, b = 0;
            int count = 0;
            // The window holds 2r+1 samples, with border pixels repeated by clamp, so count is
            // always 2r+1 (7 for r = 3).
            for (int i = -r; i <= r; i++) {
                int idx = index(line, clamp(i, length), w, horizontal);
                int p = in[idx];
                // >>> keeps the alpha byte from extending the sign bit.
                a += p >>> 24; red += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
                count++;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, w, horizontal)] = (int) ((a / count) << 24 | (red / count) << 16 | (g / count) << 8 | (b / count));
                // Dropping i-r and adding i+r+1 slides the window from [i-r, i+r] to [i+1-r,
                // i+1+r].
                int remove = in[index(line, clamp(i - r, length), w, horizontal)];
                int add = in[index(line, clamp(i + r + 1, length), w, horizontal)];
                a += (add >>> 24) - (remove >>> 24);
                red += ((add >> 16) & 0xFF) - ((remove >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((remove >> 8) & 0xFF);
                b += (add & 0xFF) - (remove & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
