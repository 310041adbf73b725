package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that clips itself and its children to rounded corners. Only the chosen corners are
 * rounded: 1 top left, 2 top right, 4 bottom left, 8 bottom right (10 rounds the right side, as
 * for the chapter list that opens from the left).
 */
public class RoundFrameLayout extends FrameLayout {

    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_BOTTOM_LEFT = 4;
    public static final int CORNER_BOTTOM_RIGHT = 8;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private float mRadius;
    private int mCorners;

    public RoundFrameLayout(Context context) {
        super(context);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(float radius, int corners) {
        mRadius = radius;
        mCorners = corners;
        // Built at once from the current size, which is 0 by 0 before layout; onSizeChanged builds
        // it again then.
        updatePath(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath(w, h);
    }

    private void updatePath(int w, int h) {
        mClipPath.reset();
        mRect.set(0, 0, w, h);
        float tl = (mCorners & CORNER_TOP_LEFT) != 0 ? mRadius : 0;
        float tr = (mCorners & CORNER_TOP_RIGHT) != 0 ? mRadius : 0;
        float bl = (mCorners & CORNER_BOTTOM_LEFT) != 0 ? mRadius : 0;
        float br = (mCorners & CORNER_BOTTOM_RIGHT) != 0 ? mRadius : 0;
        // Radii go in x,y pairs clockwise from the top left: TL, TR, BR, BL, so bl comes last.
        // Corners 10 (2|8) give {0,0,r,r,r,r,0,0}.
        mClipPath.addRoundRect(mRect, new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With no radius or no corner chosen it draws without a clip and skips the save and
        // restore.
        if (mRadius <= 0 || mCorners == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.dispatchDraw(canvas);
        // restoreToCount undoes the clip even if the children left extra saves on the canvas.
        canvas.restoreToCount(save);
    }

    @Override
    public void draw(Canvas canvas) {
        // draw clips the frame's own background as well; dispatchDraw alone clips only the
        // children.
        if (mRadius <= 0 || mCorners == 0) {
            super.draw(canvas);
            return;
        }
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
