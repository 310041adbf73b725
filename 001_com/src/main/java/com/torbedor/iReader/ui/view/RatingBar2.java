package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars for rating a book. A tap (or drag) sets the number of stars, unless the bar is read
 * only; the listeners are told the new rating.
 */
public class RatingBar2 extends View {

    /** The rating the user chose. */
    public interface OnRatingChangeListener {
        void onRatingChange(RatingBar2 bar, int rating);
    }

    /** The rating when the finger lifts. */
    public interface OnRatingListener {
        void onRating(RatingBar2 bar, int rating);
    }

    public static final int MAX = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private int mRating;
    private boolean mTouchEnabled = true;
    private int mStarColor = 0xFFFFB400;
    private int mEmptyColor = 0xFFDDDDDD;
    private OnRatingChangeListener mChangeListener;
    private OnRatingListener mRatingListener;

    public RatingBar2(Context context) {
        super(context);
    }

    public RatingBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRating(int rating) {
        // Clamped to 0..MAX: 7 gives 5, -1 gives 0. Listeners are not told.
        mRating = Math.max(0, Math.min(MAX, rating));
        invalidate();
    }

    public void setStar(int rating) {
        setRating(rating);
    }

    public int getRating() {
        return mRating;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setReadOnly(boolean readOnly) {
        mTouchEnabled = !readOnly;
    }

    public void setStarColors(int starColor, int emptyColor) {
        mStarColor = starColor;
        mEmptyColor = emptyColor;
        invalidate();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mChangeListener = listener;
    }

    public void setOnRatingListener(OnRatingListener listener) {
        mRatingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Read only, or not laid out yet: with width 0 every cell would be 0 wide. Returning false
        // leaves the touch to others.
        if (!mTouchEnabled || getWidth() == 0) {
            return false;
        }
        int action = event.getAction();
        // Other actions, such as CANCEL, go to super. The rating set by earlier moves stays.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) MAX;
            // Rounding up makes any point in a star's cell select that star. With no padding and
            // width 500, cells are 100 wide and x 250 gives 3.
            int rating = (int) Math.ceil((event.getX() - getPaddingLeft()) / cell);
            // A touch left of the first star still gives 1, so a touch never sets 0; right of the
            // last gives 5.
            rating = Math.max(1, Math.min(MAX, rating));
            // The change listener hears only real changes. The rating listener hears every lift,
            // even with no change.
            if (rating != mRating) {
                mRating = rating;
                invalidate();
                if (mChangeListener != null) {
                    mChangeListener.onRatingChange(this, rating);
                }
            }
            if (action == MotionEvent.ACTION_UP && mRatingListener != null) {
                mRatingListener.onRating(this, mRating);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cell = width / MAX;
        // Each star spans 90% of its cell, leaving a gap between neighbours.
        float radius = Math.min(cell, height) * 0.45f;
        for (int i = 0; i < MAX; i++) {
            float cx = getPaddingLeft() + cell * i + cell / 2f;
            float cy = getPaddingTop() + height / 2f;
            buildStar(cx, cy, radius);
            mPaint.setColor(i < mRating ? mStarColor : mEmptyColor);
            canvas.drawPath(mStar, mPaint);
        }
    }

    private void buildStar(float cx, float cy, float radius) {
        mStar.reset();
        // The inner points sit at 0.4 of the outer radius.
        float inner = radius * 0.4f;
        // Ten points 36 degrees apart, alternating outer and inner, starting straight up at PI/2.
        // y is subtracted because canvas y grows downward.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 2 + i * Math.PI / 5;
            float r = i % 2 == 0 ? radius : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy - (float) (r * Math.sin(angle));
            if (i == 0) {
                mStar.moveTo(x, y);
            } else {
                mStar.lineTo(x, y);
            }
        }
        mStar.close();
    }
}
