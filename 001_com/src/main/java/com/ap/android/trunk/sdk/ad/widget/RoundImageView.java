package com.ap.android.trunk.sdk.ad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image clipped to a shape: a rectangle with rounded corners (the default, mode 1) or a circle
 * (mode 2); mode 0 does not clip.
 */
public class RoundImageView extends ImageView {
    public static final int SHAPE_NONE = 0;
    public static final int SHAPE_ROUND_RECT = 1;
    public static final int SHAPE_CIRCLE = 2;

    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private float cornerRadius;
    private int shapeMode = SHAPE_ROUND_RECT;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public void setShapeMode(int shapeMode) {
        this.shapeMode = shapeMode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is clipped when the mode is none or before layout has given a size. Any other
        // mode except circle clips as a rounded rectangle.
        if (shapeMode == SHAPE_NONE || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        clip.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        if (shapeMode == SHAPE_CIRCLE) {
            // A centred circle of the shorter side: 200 x 100 gives radius 50 at (100, 50).
            clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        } else {
            // A cornerRadius of 0, the default, clips to the plain rectangle.
            clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // Save and restore keep the clip from reaching anything drawn after the image.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
