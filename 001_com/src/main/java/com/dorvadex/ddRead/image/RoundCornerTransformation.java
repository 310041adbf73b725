package com.dorvadex.ddRead.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Rounds the four corners of a bitmap with one radius in pixels. A radius of 0 or less keeps the
 * bitmap as it is.
 */
public class RoundCornerTransformation implements Transformation<Bitmap> {

    private final float radius;

    public RoundCornerTransformation(float radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // A radius of 0 or less returns the same bitmap, not a copy.
        if (source == null || radius <= 0) {
            return source;
        }
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source's pixels only inside the rounded rect. The corners outside
        // it stay transparent.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public String key() {
        // The radius is in the key, so each radius gets its own cache entry.
        return "RoundCorner(" + radius + ")";
    }
}
