/*
 * Draws a white rounded-rectangle bubble with a curved pointer along its bottom strip, and mirrors
 * the whole layout so the pointer can sit at the top or bottom and be measured from the left or
 * right. onDraw joins the body rectangle with the pointer path from makeSharpPath and fills both
 * with one paint. It then applies the scale flip chosen by the horizontal and vertical values from
 * setOrientation. setOrientation also moves the pointer and calls invalidate, so the next onDraw
 * uses the new values.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.telrono.advlib.__remote__.core.common.util.ScreenUtils;
import com.telrono.advlib.__remote__.ui.banner.support.core.util.DimenUtils;

public class FitPopupWindowLayout extends RelativeLayout {
    public static final int DISLIKE_RADIUS = 10;
    public static final int SHARP_WIDTH = 20;
    public static final int SHARP_HEIGHT = 8;
    public static final int UP = 1;
    public static final int RIGHT = 2;
    public static final int LEFT = 3;
    public static final int DOWN = 4;

    private int mHorizontal = LEFT;
    private int mVertical = DOWN;

    private Paint mPaint;
    private Path mPath = new Path();
    private Path mSharpPath = new Path();
    private RectF mRectF = new RectF();
    /**
     * X position of the pointer's base; until setOrientation runs it is the unconverted
     * SHARP_WIDTH, i.e. 20 raw pixels.
     */
    private int mXoffset = SHARP_WIDTH;
    /**
     * Field initializers run after the superclass constructor, so getContext() is already
     * available for these dp-to-pixel conversions.
     */
    private float mRadius = ScreenUtils.dip2px(getContext(),DISLIKE_RADIUS);
    public int mSharpWidth = DimenUtils.dp2px(getContext(), SHARP_WIDTH);
    public int mSharpHeight = DimenUtils.dp2px(getContext(), SHARP_HEIGHT);

    public FitPopupWindowLayout(Context context) {
        this(context, null);
    }

    public FitPopupWindowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitPopupWindowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Setting a background, even a transparent one, also makes this ViewGroup run onDraw,
        // which it would otherwise skip.
        setBackgroundColor(Color.TRANSPARENT);
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    /**
     * Reuses mSharpPath after a reset so repeated draws don't pile up segments; with 20 by 8 pixel
     * sizes it goes from (x, h) along a curve to (x+20, h-8), straight to (x-2, h-8), then curves
     * back to (x, h), using integer division (8/3 = 2, 8/2 = 4).
     */
    private Path makeSharpPath() {
        mSharpPath.reset();
        mSharpPath.moveTo(mXoffset,
                getMeasuredHeight());
        mSharpPath.quadTo(mXoffset + mSharpWidth * 3 / 5, getMeasuredHeight() - mSharpHeight, mSharpWidth + mXoffset, getMeasuredHeight() - mSharpHeight);
        mSharpPath.lineTo(mXoffset - mSharpHeight / 3, getMeasuredHeight() - mSharpHeight);
        mSharpPath.quadTo(mXoffset + mSharpHeight / 2, getMeasuredHeight() - mSharpHeight, mXoffset, getMeasuredHeight());
        return mSharpPath;
    }

    private void scaleChild(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setScaleX(x);
            getChildAt(i).setScaleY(y);
        }
    }

    /**
     * Clips each child to the rounded body, excluding the pointer strip, so child content gets the
     * same rounded corners; save/restore keeps one child's clip from affecting the next.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        Path path = new Path();
        RectF rectF = new RectF(0, 0,
                getMeasuredWidth(), getMeasuredHeight() - mSharpHeight);
        path.addRoundRect(rectF, mRadius, mRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        boolean dr = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return dr;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        // The body stops mSharpHeight above the bottom, leaving that strip for the pointer, whose
        // base lies on the body's bottom edge.
        mRectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight() - mSharpHeight);
        mPath.addRoundRect(mRectF, mRadius, mRadius, Path.Direction.CW);
        mPath.addPath(makeSharpPath());
        canvas.drawPath(mPath, mPaint);

        // Flipping Y moves the pointer to the top, and flipping X measures it from the right edge;
        // children get the same scale, so the double flip leaves their content readable, and any
        // other value pair leaves the current scales untouched.
        if (mHorizontal==LEFT&&mVertical==UP) {
            setScaleX(1);
            setScaleY(1);
            scaleChild(1,1);
        } else if(mHorizontal==LEFT&&mVertical==DOWN){
            setScaleX(1);
            setScaleY(-1);
            scaleChild(1,-1);
        }else if(mHorizontal==RIGHT&&mVertical==UP){
            setScaleX(-1);
            setScaleY(1);
            scaleChild(-1,1);
        }else if(mHorizontal==RIGHT&&mVertical==DOWN){
            setScaleX(-1);
            setScaleY(-1);
            scaleChild(-1,-1);
        }

    }

    /**
     * xOffset is shifted by half of (screen width minus 330dp): on a 1080px screen at density 3
     * that is (1080 - 990) / 2 = 45, so 100 becomes 145.
     */
    public void setOrientation(int orientation,int vertical,int xOffset) {
        mHorizontal = orientation;
        mVertical = vertical;
        mXoffset = xOffset + (ScreenUtils.getScreenWidth(getContext()) -  DimenUtils.dp2px(getContext(),330))/2;
        invalidate();
    }
}
