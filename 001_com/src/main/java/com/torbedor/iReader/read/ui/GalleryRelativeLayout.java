package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torbedor.iReader.tools.Util;

/**
 * The gallery's root layout. In the inline mode it draws the page indicator ("3/10") over its
 * children, at the bottom centre; the gallery calls postInvalidate after changing it.
 */
public class GalleryRelativeLayout extends RelativeLayout {

    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mIndicatorVisible;
    private int mIndex;
    private int mCount;

    public GalleryRelativeLayout(Context context) {
        this(context, null);
    }

    public GalleryRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIndicatorPaint.setColor(Color.WHITE);
        mIndicatorPaint.setTextAlign(Paint.Align.CENTER);
        mIndicatorPaint.setTextSize(Util.dipToPixel2(14));
        setWillNotDraw(false);
    }

    /**
     * Neither setter redraws; the caller must invalidate after changing them.
     */
    public void setIndicatorVisible(boolean visible) {
        mIndicatorVisible = visible;
    }

    /** @param index the 1-based page shown, of count pages */
    public void setIndicator(int index, int count) {
        mIndex = index;
        mCount = count;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the text lies over them.
        super.dispatchDraw(canvas);
        // Nothing is drawn when hidden or when count is 0 or less. The index is not checked
        // against the count.
        if (!mIndicatorVisible || mCount <= 0) {
            return;
        }
        // The baseline sits 24 dp above the bottom. The paint's CENTER alignment centres the text
        // on the middle x.
        float y = getHeight() - Util.dipToPixel2(24);
        canvas.drawText(mIndex + "/" + mCount, getWidth() / 2f, y, mIndicatorPaint);
    }
}
