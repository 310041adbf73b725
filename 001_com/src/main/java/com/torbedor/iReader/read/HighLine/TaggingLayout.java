package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Bubble that holds a footnote / tagging text: a rounded box with a small triangle that points
 * at the tapped spot, either below the box (popup above the spot) or above it.
 */
public class TaggingLayout extends FrameLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final int mTriangleWidth;
    private final int mTriangleHeight;
    private final float mRadius;
    private int mTriangleX;
    private boolean mTriangleAtBottom = true;
    private int mBgColor = Color.WHITE;

    public TaggingLayout(Context context) {
        this(context, null);
    }

    public TaggingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to px, rounded. At density 2.0 the triangle is 28 by 14 px.
        mTriangleWidth = (int) (14 * density + 0.5f);
        mTriangleHeight = (int) (7 * density + 0.5f);
        mRadius = 4 * density;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBgColor);
        // FrameLayout skips onDraw by default. Without this line neither the box nor the triangle
        // would be drawn.
        setWillNotDraw(false);
    }

    public int getTriangleWidth() {
        return mTriangleWidth;
    }

    public int getTriangleHeight() {
        return mTriangleHeight;
    }

    /**
     * @param x      horizontal centre of the triangle, relative to this layout
     * @param bottom true when the triangle hangs under the box (the bubble sits above the spot)
     */
    public void setTriangle(int x, boolean bottom) {
        mTriangleX = x;
        mTriangleAtBottom = bottom;
        invalidate();
    }

    /**
     * The colour is not set as the View background. It only fills the bubble, so the space beside
     * the triangle stays transparent.
     */
    @Override
    public void setBackgroundColor(int color) {
        mBgColor = color;
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The triangle's height comes out of the box on the side it points to, so the layout's
        // height must include it.
        if (mTriangleAtBottom) {
            mRect.set(0, 0, w, h - mTriangleHeight);
        } else {
            mRect.set(0, mTriangleHeight, w, h);
        }
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
        // Clamps the centre so the triangle's base stays inside the width. With w 300 and a 28 px
        // triangle, cx stays between 14 and 286.
        int cx = Math.max(mTriangleWidth / 2, Math.min(w - mTriangleWidth / 2, mTriangleX));
        mPath.reset();
        if (mTriangleAtBottom) {
            mPath.moveTo(cx - mTriangleWidth / 2f, h - mTriangleHeight);
            mPath.lineTo(cx + mTriangleWidth / 2f, h - mTriangleHeight);
            mPath.lineTo(cx, h);
        } else {
            mPath.moveTo(cx - mTriangleWidth / 2f, mTriangleHeight);
            mPath.lineTo(cx + mTriangleWidth / 2f, mTriangleHeight);
            mPath.lineTo(cx, 0);
        }
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        // Children are drawn after onDraw, so the text sits on top of the bubble.
        super.onDraw(canvas);
    }
}
