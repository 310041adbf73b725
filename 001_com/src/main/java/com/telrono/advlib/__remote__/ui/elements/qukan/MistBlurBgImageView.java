/*
 * Draws a blurred background taken from the central half of the source bitmap, clipped to a
 * rounded rectangle whose radius comes from setRadius in dp; with a radius of zero or less nothing
 * is clipped.
 */
package com.telrono.advlib.__remote__.ui.elements.qukan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.telrono.advlib.__remote__.core.common.util.DensityUtils;

public class MistBlurBgImageView extends BlurBgImageView {
    private int excludeCorner = -1;
    private float radius = 0;

    public MistBlurBgImageView(Context context) {
        super(context);
    }

    @Override
    public Bitmap blur(Bitmap bitmap, int blurRadius, boolean recycleOri) {
        // A 400x200 bitmap is cropped to the 200x100 region starting at (100, 50) before the
        // parent blurs it.
        return super.blur(Bitmap.createBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, bitmap.getWidth() / 2, bitmap.getHeight() / 2), blurRadius, recycleOri);
    }

    @Override
    public void draw(Canvas canvas) {
        // Restore only follows a save made by the clip step, which keeps the canvas save stack
        // balanced.
        boolean restore = clipRoundedCorners(canvas);
        super.draw(canvas);
        if (restore) {
            canvas.restore();
        }
    }

    public void setExcludeCorner(int corner) {
        this.excludeCorner = corner;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    private boolean clipRoundedCorners(Canvas canvas) {
        Path path = new Path();
        float toDpradius = DensityUtils.dp2px(getContext(), radius);
        if (toDpradius <= 0) {
            return false;
        }
        float ltRadius = 0;
        float lbRadius = 0;
        float rbRadius = 0;
        float rtRadius = 0;
        // Each case pushes one edge out of view by the radius, so the two corners on that side
        // stay square: 0 left, 1 right, 2 bottom, 3 top. Any other value, including the default
        // -1, rounds all four corners.
        switch (excludeCorner) {
            case 0:
                ltRadius = toDpradius;
                break;
            case 1:
                rbRadius = toDpradius;
                break;
            case 2:
                lbRadius = toDpradius;
                break;
            case 3:
                rtRadius = toDpradius;
                break;
        }
        // 将被排除的一侧移出可见区域，使该侧的圆角不生效
        RectF rectF = new RectF((int) (0 - ltRadius), 0 - rtRadius, (int) (getWidth() + rbRadius), getHeight() + lbRadius);
        path.addRoundRect(rectF, toDpradius, toDpradius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        return true;
    }
}
