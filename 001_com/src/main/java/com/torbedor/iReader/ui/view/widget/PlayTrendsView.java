package com.torbedor.iReader.ui.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

/**
 * The "now playing" entry of audio: three bars that bounce while audio plays (startAnim) and stand
 * still otherwise (endAnim). Its size comes from setViewCustom (bar height, gap, bar width); with
 * the theme applied the bars take the theme colour.
 */
public class PlayTrendsView extends AppCompatImageView implements OnThemeChangedListener {

    /** Told when the entry becomes visible and when it is clicked. */
    public interface TrendListener {
        void onVisible();

        void onClick();
    }

    private static final int BAR_COUNT = 3;
    /**
     * One full bounce cycle, in milliseconds.
     */
    private static final long PERIOD = 900;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBarHeight;
    private int mBarGap;
    private int mBarWidth;
    /**
     * While true, each draw reads the theme colour again; mAnimColor is used only when this is
     * false.
     */
    private boolean mApplyTheme = true;
    private int mAnimColor;
    private float mPhase;
    private ValueAnimator mAnimator;

    public PlayTrendsView(Context context) {
        super(context);
        init(context);
    }

    public PlayTrendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayTrendsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mBarHeight = Util.dipToPixel(context, 14);
        mBarGap = Util.dipToPixel(context, 2);
        mBarWidth = Util.dipToPixel(context, 2);
        mAnimColor = ThemeManager.getInstance().getColor(R.color.theme_color_font);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /** Bar height, gap between bars and bar width, in pixels. */
    public void setViewCustom(int barHeight, int barGap, int barWidth) {
        mBarHeight = barHeight;
        mBarGap = barGap;
        mBarWidth = barWidth;
        requestLayout();
        invalidate();
    }

    public void setApplyTheme(boolean applyTheme) {
        mApplyTheme = applyTheme;
        invalidate();
    }

    public void setAnimColor(int color) {
        mAnimColor = color;
        invalidate();
    }

    /** The padding of a toolbar icon. */
    public void setDefaultPadding() {
        int padding = Util.dipToPixel(getContext(), 12);
        setPadding(padding, padding, padding, padding);
    }

    public void startAnim() {
        // A second call while running keeps the running animator, so there is never more than one.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(PERIOD);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The phase runs linearly from 0 to 1 in every 900 ms cycle.
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void endAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // With the animator gone, onDraw falls back to the still pose.
        mPhase = 0f;
        invalidate();
    }

    public boolean isAnimating() {
        return mAnimator != null && mAnimator.isRunning();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the default sizes: 3×2dp bars + 2×2dp gaps = 10dp wide and 14dp high, plus padding.
        // resolveSize lets an exact parent size win.
        int width = BAR_COUNT * mBarWidth + (BAR_COUNT - 1) * mBarGap + getPaddingLeft() + getPaddingRight();
        int height = mBarHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With an image drawable set, the image is shown and no bars are drawn.
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        mPaint.setColor(mApplyTheme ? ThemeManager.getInstance().getColor(R.color.theme_color_font) : mAnimColor);
        int contentWidth = BAR_COUNT * mBarWidth + (BAR_COUNT - 1) * mBarGap;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2f;
        // The bar block is centred, and its bars share one bottom line and grow upward.
        float bottom = getHeight() - getPaddingBottom() - (getHeight() - getPaddingTop() - getPaddingBottom() - mBarHeight) / 2f;
        for (int i = 0; i < BAR_COUNT; i++) {
            float level;
            if (mAnimator == null) {
                // Still pose: levels 0.4, 0.7, 0.4 of the bar height.
                level = 0.4f + 0.3f * (i % 2);
            } else {
                // Each bar lags a third of a cycle, and its level swings between 0.25 and 1. At
                // phase 0 the levels are about 0.63, 0.95 and 0.30.
                double angle = 2 * Math.PI * (mPhase + i / (float) BAR_COUNT);
                level = 0.25f + 0.75f * (float) ((Math.sin(angle) + 1) / 2);
            }
            float x = left + i * (mBarWidth + mBarGap);
            canvas.drawRect(x, bottom - mBarHeight * level, x + mBarWidth, bottom, mPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animator is cancelled but kept. isAnimating is then false, so startAnim builds a new
        // one.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The visibility may belong to an ancestor. The animator is paused while anything above
        // hides the view, and resumed only if it was paused.
        if (visibility != VISIBLE && mAnimator != null) {
            mAnimator.pause();
        } else if (visibility == VISIBLE && mAnimator != null && mAnimator.isPaused()) {
            mAnimator.resume();
        }
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        // A redraw is enough, because onDraw reads the theme colour each time.
        invalidate();
    }
}
