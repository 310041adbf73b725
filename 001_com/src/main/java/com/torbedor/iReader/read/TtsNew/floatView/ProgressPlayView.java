package com.torbedor.iReader.read.TtsNew.floatView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Round listen button of the continue-reading bar: play / pause sign inside a ring that shows the
 * chapter's listening progress, with a spinning arc while the audio loads.
 */
public class ProgressPlayView extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    private final Path mPath = new Path();
    private float mProgress;
    /** Not playing: the play sign shows; while playing the pause sign shows. */
    private boolean mPaused = true;
    private ValueAnimator mLoadingAnim;
    private float mLoadingAngle;

    public ProgressPlayView(Context context) {
        this(context, null);
    }

    public ProgressPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(2 * d);
        mRingPaint.setColor(Color.parseColor("#33222222"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(2 * d);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.parseColor("#E8554D"));
        mIconPaint.setColor(Color.parseColor("#222222"));
    }

    /** Progress of the current chapter, 0..1 (values above 1 are read as percent). */
    public void setProgress(float progress) {
        // Values above 1 are divided by 100, so 45 becomes 0.45 but 1.5 becomes 0.015. Negatives
        // become 0. Values above 100 stay above 1, and onDraw caps them at a full ring.
        mProgress = progress > 1f ? progress / 100f : Math.max(0f, progress);
        invalidate();
    }

    /** @param paused true shows the play sign (state other than 3), false the pause sign. */
    public void bindPlayState(boolean paused) {
        mPaused = paused;
        invalidate();
    }

    public void startLoadingAnim() {
        // A second call while the spinner runs keeps the current animator rather than stacking
        // another one that also invalidates.
        if (mLoadingAnim != null && mLoadingAnim.isRunning()) {
            return;
        }
        // One full turn per second at constant speed, repeating until resolveLoadingAnim cancels
        // it.
        mLoadingAnim = ValueAnimator.ofFloat(0f, 360f);
        mLoadingAnim.setDuration(1000);
        mLoadingAnim.setRepeatCount(ValueAnimator.INFINITE);
        mLoadingAnim.setInterpolator(new LinearInterpolator());
        mLoadingAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mLoadingAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mLoadingAnim.start();
    }

    /** Stops the loading spinner. */
    public void resolveLoadingAnim() {
        if (mLoadingAnim != null) {
            mLoadingAnim.cancel();
            // onDraw shows the spinner whenever this field is non-null, so clearing it is what
            // brings the progress arc back.
            mLoadingAnim = null;
        }
        invalidate();
    }

    public void release() {
        resolveLoadingAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animator repeats forever, so it is cancelled here to stop it redrawing a view that
        // has left the window.
        release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float size = Math.min(w, h);
        float stroke = mRingPaint.getStrokeWidth();
        float cx = w / 2f;
        float cy = h / 2f;
        // The stroke width is taken off the radius so the ring stays inside the view. For example,
        // a 48 px view with a 6 px stroke gives r = 18.
        float r = size / 2f - stroke;
        mArc.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawOval(mArc, mRingPaint);
        if (mLoadingAnim != null) {
            // While loading, a quarter arc that turns with the animation replaces the progress
            // arc.
            canvas.drawArc(mArc, mLoadingAngle, 90, false, mProgressPaint);
        } else if (mProgress > 0) {
            // The arc starts at -90, the top, and runs clockwise. Progress 0.25 sweeps 90 degrees.
            canvas.drawArc(mArc, -90, 360 * Math.min(1f, mProgress), false, mProgressPaint);
        }
        // The play or pause sign fits a box of 80% of the ring's radius.
        float icon = r * 0.8f;
        if (!mPaused) {
            // Each pause bar is a third of the box wide, leaving a third of a gap between them.
            float bar = icon / 3f;
            canvas.drawRect(cx - icon / 2f, cy - icon / 2f, cx - icon / 2f + bar, cy + icon / 2f, mIconPaint);
            canvas.drawRect(cx + icon / 2f - bar, cy - icon / 2f, cx + icon / 2f, cy + icon / 2f, mIconPaint);
        } else {
            mPath.reset();
            mPath.moveTo(cx - icon / 3f, cy - icon / 2f);
            mPath.lineTo(cx + icon / 2f, cy);
            mPath.lineTo(cx - icon / 3f, cy + icon / 2f);
            mPath.close();
            canvas.drawPath(mPath, mIconPaint);
        }
    }
}
