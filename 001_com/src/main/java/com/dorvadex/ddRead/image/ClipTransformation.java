package com.dorvadex.ddRead.image;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Cuts a part out of a bitmap. The points are left, top, right and bottom in the bitmap's pixels;
 * they are kept inside the bitmap, and an empty part keeps the bitmap as it is.
 */
public class ClipTransformation implements Transformation<Bitmap> {

    private final Integer[] points;

    public ClipTransformation(Integer[] points) {
        this.points = points;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Fewer than four points leaves the bitmap unchanged.
        if (source == null || points == null || points.length < 4) {
            return source;
        }
        // Each point is clamped to 0..size, and null counts as 0. Right 500 on a 300-wide bitmap
        // becomes 300.
        int left = clamp(points[0], source.getWidth());
        int top = clamp(points[1], source.getHeight());
        int right = clamp(points[2], source.getWidth());
        int bottom = clamp(points[3], source.getHeight());
        // createBitmap throws on a zero or negative width or height, so the source is returned
        // instead.
        if (right <= left || bottom <= top) {
            return source;
        }
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top);
    }

    private static int clamp(Integer value, int max) {
        return value == null ? 0 : Math.max(0, Math.min(value, max));
    }

    @Override
    public String key() {
        // Arrays.toString includes every point, so different clips get different cache keys.
        return "Clip" + Arrays.toString(points);
    }
}
