package com.torbedor.iReader.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.ui.window.WindowReadHighlight;

/**
 * The middle part of the reader's selection menu. It points at the selection with a small arrow
 * on the side facing it: below the menu when the menu shows above the selection
 * ({@link WindowReadHighlight#SHOW_WINDOW_POS_TOP}), above it when the menu shows below; the
 * middle placement draws none. The arrow sits at the x of the selection's first point.
 */
public class DictHighlightLinearLayout extends LinearLayout {

    private TwoPointF mAnchorPoint;
    private int mShowPosition = WindowReadHighlight.SHOW_WINDOW_POS_MIDDLE;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final int[] mLocation = new int[2];

    public DictHighlightLinearLayout(Context context) {
        this(context, null);
    }

    public DictHighlightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // The fallback arrow color, used when the background is not a plain ColorDrawable.
        mPaint.setColor(0xFF333333);
    }

    public void setAnchorPoint(TwoPointF anchorPoint) {
        mAnchorPoint = anchorPoint;
        invalidate();
    }

    public void setShowPosition(int showPosition) {
        mShowPosition = showPosition;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The arrow is drawn after the children, so it lies on top of them.
        super.dispatchDraw(canvas);
        if (mAnchorPoint == null || mAnchorPoint.mPoint1 == null
                || mShowPosition == WindowReadHighlight.SHOW_WINDOW_POS_MIDDLE) {
            return;
        }
        // 6 dp: at density 3 this is 18 px, both the half-width and the height of the arrow.
        float size = 6 * getResources().getDisplayMetrics().density;
        getLocationOnScreen(mLocation);
        // The anchor x is taken as a screen coordinate and moved into this view. The clamp keeps
        // the arrow's base inside: with width 300 and size 18, x stays in 18..282.
        float x = Math.max(size, Math.min(getWidth() - size, mAnchorPoint.mPoint1.x - mLocation[0]));
        mPath.reset();
        // The tip lies on the bottom edge pointing down. In the other branch it lies on the top
        // edge pointing up.
        if (mShowPosition == WindowReadHighlight.SHOW_WINDOW_POS_TOP) {
            float y = getHeight();
            mPath.moveTo(x - size, y - size);
            mPath.lineTo(x + size, y - size);
            mPath.lineTo(x, y);
        } else {
            mPath.moveTo(x - size, size);
            mPath.lineTo(x + size, size);
            mPath.lineTo(x, 0);
        }
        mPath.close();
        // Takes the background color so the arrow looks like part of the menu.
        if (getBackground() instanceof android.graphics.drawable.ColorDrawable) {
            mPaint.setColor(((android.graphics.drawable.ColorDrawable) getBackground()).getColor());
        }
        canvas.drawPath(mPath, mPaint);
    }
}
