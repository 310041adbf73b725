package com.torbedor.iReader.ui.extension.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 转圈的进度条（material 样式的弧线）。
 * 挂到窗口上就开始转，离开窗口或 {@link #stopProgressAnim()} 时停。
 */
public class MaterialProgressBar extends View {

    private static final int DEFAULT_SIZE_DP = 36;
    private static final long ROUND_DURATION = 1200;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private ValueAnimator mAnimator;
    private float mFraction;
    /**
     * Whether spinning is wanted. It survives detaching and hiding, so the spin resumes when the
     * view is attached and visible again.
     */
    private boolean mAnimEnabled = true;

    public MaterialProgressBar(Context context) {
        this(context, null);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3 * density);
        mPaint.setColor(Color.parseColor("#FF4F8BF5"));
    }

    public void setProgressColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        mPaint.setStrokeWidth(width);
        invalidate();
    }

    public void startProgressAnim() {
        mAnimEnabled = true;
        // A running animator is kept, so repeated calls do not restart the spin.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        // One linear 0 to 1 cycle per 1200 ms, repeated without end.
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(ROUND_DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopProgressAnim() {
        mAnimEnabled = false;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnimEnabled && getVisibility() == VISIBLE) {
            startProgressAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // stopProgressAnim clears the flag, so it is saved and restored. Detaching stops the spin
        // without turning it off for the next attach.
        boolean enabled = mAnimEnabled;
        stopProgressAnim();
        mAnimEnabled = enabled;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding only cancels the animator and keeps the flag. Showing again restarts the spin,
        // but only while attached.
        if (visibility != VISIBLE && mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        } else if (visibility == VISIBLE && mAnimEnabled && isAttachedToWindow()) {
            startProgressAnim();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 36 dp on each side unless the parent's spec forces another size. For example, density 3
        // gives 108 px.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The diameter is reduced by the stroke width so the stroke, centred on the arc, stays
        // inside the view. With no room nothing is drawn.
        float d = Math.min(w, h) - mPaint.getStrokeWidth();
        if (d <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        mArcRect.set(cx - d / 2, cy - d / 2, cx + d / 2, cy + d / 2);
        // 弧长在 30°..270° 之间来回，起点一直转
        float sweep = 30 + 240 * (float) Math.abs(Math.sin(Math.PI * mFraction));
        // The start makes two full turns per cycle from 12 o'clock (-90°). At fraction 0.25 the
        // start is 90° and the sweep is 30 + 240·sin(45°) ≈ 200°. At fraction 1 the start is 630°,
        // the same as -90°, so the repeat does not jump.
        float start = 360 * mFraction * 2 - 90;
        canvas.drawArc(mArcRect, start, sweep, false, mPaint);
    }
}
