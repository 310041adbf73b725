package com.vivo.ad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Ad widget view whose content is clipped to rounded corners. Made either for a style (no
 * rounding) or with the eight corner radii of Path.addRoundRect (x and y for each corner, from the
 * top left clockwise).
 */
public abstract class RoundedWidgetView extends StyledWidgetView {
    private final float[] radius;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundedWidgetView(Context context, int style) {
        super(context, style);
        this.radius = null;
    }

    public RoundedWidgetView(Context context, float[] radius) {
        super(context, 0);
        // addRoundRect needs eight radii, so a shorter array means no rounding. The array is
        // cloned, so later changes by the caller do not reach it.
        this.radius = radius == null || radius.length < 8 ? null : radius.clone();
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (radius == null) {
            super.dispatchDraw(canvas);
            return;
        }
        clipPath.reset();
        // Rebuilt from the current size on every draw, so a resize needs no extra step.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        // Restoring to the saved count removes the clip even if a child left saves open.
        canvas.restoreToCount(save);
    }
}
