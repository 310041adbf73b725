package com.torbedor.iReader.ui.extension.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small picture that opens and closes a menu panel (the book list detail's introduction
 * menu). {@link #setData} gives the picture's width, how far it moves, and the picture; it is drawn
 * centred, and {@link #startAnim()} (the panel opens) moves it up by that distance in 250 ms,
 * {@link #endAnim()} (the panel closes) moves it back.
 */
public class BookShelfMenuView extends View {

    private static final long DURATION = 250;

    private int mPicWidth;
    private int mDistance;
    private Bitmap mBitmap;
    /**
     * 0 is closed, with the picture at the bottom of its travel. 1 is open, with the picture moved
     * up by mDistance.
     */
    private float mProgress;
    private ValueAnimator mAnimator;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect mDst = new Rect();

    public BookShelfMenuView(Context context) {
        super(context);
    }

    public BookShelfMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(int picWidth, int distance, Bitmap bitmap) {
        mPicWidth = picWidth;
        mDistance = distance;
        mBitmap = bitmap;
        requestLayout();
        invalidate();
    }

    public void startAnim() {
        animateTo(1f);
    }

    public void endAnim() {
        animateTo(0f);
    }

    private void animateTo(float target) {
        // A running animation is cancelled and the new one starts from the current progress, so
        // reversing midway does not jump.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mProgress, target);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    private int picHeight() {
        // A missing or zero-width bitmap gives height 0 instead of dividing by zero.
        if (mBitmap == null || mBitmap.getWidth() == 0) {
            return 0;
        }
        // Keeps the bitmap's aspect ratio at mPicWidth, truncating. For example, a 200×300 bitmap
        // at width 100 gives 150.
        return mPicWidth * mBitmap.getHeight() / mBitmap.getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(mPicWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // Tall enough for the picture plus its full travel.
        int height = resolveSize(picHeight() + mDistance + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        int left = (getWidth() - mPicWidth) / 2;
        // With distance 40, progress 0 draws at paddingTop + 40, 0.5 at +20, and 1 at paddingTop.
        int top = getPaddingTop() + mDistance - (int) (mDistance * mProgress);
        mDst.set(left, top, left + mPicWidth, top + picHeight());
        canvas.drawBitmap(mBitmap, null, mDst, mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops updates to a view that is no longer attached.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
