package com.torbedor.iReader.ui.view.networkDiagnose;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The radar of the network diagnose page: rings with a rotating sweep while checking
 * ({@link #startRotate()}), then a still green or red state ({@link #showResult(boolean)}).
 */
public class ShaderRotateView extends View {

    /**
     * Sweep colour while checking; the verdict colours replace it in showResult.
     */
    private static final int COLOR_CHECKING = 0xFF4F8BF5;
    private static final int COLOR_NORMAL = 0xFF3DBE6B;
    private static final int COLOR_ABNORMAL = 0xFFE8554D;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mAngle;
    private int mColor = COLOR_CHECKING;
    private boolean mRotating;

    public ShaderRotateView(Context context) {
        this(context, null);
    }

    public ShaderRotateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShaderRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRingPaint.setStyle(Paint.Style.STROKE);
        // A 1dp stroke in pixels. onDraw subtracts it from the radius so the outer ring stays
        // inside the view.
        mRingPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void startRotate() {
        mColor = COLOR_CHECKING;
        mRotating = true;
        // Built once and reused. After release() the next call builds a new one.
        if (mAnimator == null) {
            // One full turn every 1500 ms, repeated without end. The linear interpolator keeps the
            // speed even.
            mAnimator = ValueAnimator.ofFloat(0f, 360f);
            mAnimator.setDuration(1500);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mAngle = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // A second call while running does not jump back to 0°.
        if (!mAnimator.isRunning()) {
            mAnimator.start();
        }
    }

    /** Stops the sweep and shows the verdict colour. */
    public void showResult(boolean normal) {
        stop();
        mColor = normal ? COLOR_NORMAL : COLOR_ABNORMAL;
        invalidate();
    }

    private void stop() {
        mRotating = false;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    /** Stops the animation for good (page closed). */
    public void release() {
        stop();
        if (mAnimator != null) {
            mAnimator.removeAllUpdateListeners();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so it no longer redraws a detached view. When the view is attached
        // again, the still state shows until startRotate() is called again.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // E.g. a 200×120 px view at density 2 gives cx 100, cy 60 and r = 60 − 2 = 58.
        float r = Math.min(cx, cy) - mRingPaint.getStrokeWidth();
        if (r <= 0) {
            return;
        }
        mRingPaint.setColor(mColor);
        for (int i = 1; i <= 3; i++) {
            // setColor resets alpha to the colour's own, so alpha is set after it. Rings at r/3,
            // 2r/3 and r get alpha 110, 160 and 210.
            mRingPaint.setAlpha(60 + i * 50);
            canvas.drawCircle(cx, cy, r * i / 3f, mRingPaint);
        }
        if (mRotating) {
            int transparent = Color.argb(0, Color.red(mColor), Color.green(mColor), Color.blue(mColor));
            int solid = Color.argb(120, Color.red(mColor), Color.green(mColor), Color.blue(mColor));
            // The first three quarters of the turn are clear, then alpha rises to 120, giving a
            // tail behind the edge that rotate() turns by mAngle.
            SweepGradient sweep = new SweepGradient(cx, cy, new int[]{transparent, solid}, new float[]{0.75f, 1f});
            mSweepPaint.setShader(sweep);
            canvas.save();
            canvas.rotate(mAngle, cx, cy);
            canvas.drawCircle(cx, cy, r, mSweepPaint);
            canvas.restore();
        } else {
            // The shader is cleared so the plain colour applies. Alpha must come after setColor.
            mSweepPaint.setShader(null);
            mSweepPaint.setColor(mColor);
            mSweepPaint.setAlpha(40);
            canvas.drawCircle(cx, cy, r, mSweepPaint);
        }
    }
}
