package com.dorvadex.ddRead.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Rounds the top corners of a bitmap with one radius and the bottom corners with another, leaving
 * the excluded corners square.
 */
public class PartialRoundCornerTransformation implements Transformation<Bitmap> {

    /** Flags of excludeCorner; 0 or less excludes none. */
    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_BOTTOM_LEFT = 4;
    public static final int CORNER_BOTTOM_RIGHT = 8;

    private final float topRadius;
    private final float bottomRadius;
    private final int excludeCorner;

    public PartialRoundCornerTransformation(float topRadius, float bottomRadius, int excludeCorner) {
        this.topRadius = topRadius;
        this.bottomRadius = bottomRadius;
        this.excludeCorner = excludeCorner;
    }

    private float radiusOf(int corner, float radius) {
        // Excluded corners and negative radii give 0. With excludeCorner 5 (top left and bottom
        // left) and radii 20 and 10: tl 0, tr 20, br 10, bl 0.
        return excludeCorner > 0 && (excludeCorner & corner) != 0 ? 0 : Math.max(radius, 0);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // When neither radius is positive the source comes back unchanged, with no copy made.
        if (source == null || (topRadius <= 0 && bottomRadius <= 0)) {
            return source;
        }
        float tl = radiusOf(CORNER_TOP_LEFT, topRadius);
        float tr = radiusOf(CORNER_TOP_RIGHT, topRadius);
        float br = radiusOf(CORNER_BOTTOM_RIGHT, bottomRadius);
        float bl = radiusOf(CORNER_BOTTOM_LEFT, bottomRadius);
        // A new ARGB_8888 bitmap keeps the area outside the rounded path transparent.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        // addRoundRect takes x,y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left.
        path.addRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        canvas.drawPath(path, paint);
        return result;
    }

    @Override
    public String key() {
        // Both radii and the flags are in the key, so each combination gets its own cache entry.
        return "PartialRoundCorner(" + topRadius + "," + bottomRadius + "," + excludeCorner + ")";
    }
}
