package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A pill button whose border drains while a countdown runs; when the time is up it reports
 * {@link OnFinishedListener#onFinished()} once.
 */
public class CountdownButton extends AppCompatTextView {

    public interface OnFinishedListener {
        void onFinished();
    }

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private OnFinishedListener mListener;
    private long mStart;
    private long mDuration;
    private boolean mRunning;
    private boolean mNight;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            if (SystemClock.uptimeMillis() - mStart >= mDuration) {
                mRunning = false;
                invalidate();
                if (mListener != null) {
                    mListener.onFinished();
                }
                return;
            }
            invalidate();
            postDelayed(this, 16);
        }
    };

    public CountdownButton(Context context) {
        this(context, null);
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        setNightMode(false);
    }

    public void setOnFinishedListener(OnFinishedListener listener) {
        mListener = listener;
    }

    public void setNightMode(boolean night) {
        mNight = night;
        mBgPaint.setColor(night ? 0xFF2E2E2E : 0xFFFFFFFF);
        mProgressPaint.setColor(night ? 0xFF8C3A35 : 0xFFE8554D);
        setTextColor(night ? 0xFF8A8A8A : 0xFF222222);
        invalidate();
    }

    /** Starts draining over durationMs. */
    public void startCountdown(long durationMs) {
        removeCallbacks(mTick);
        mDuration = Math.max(1, durationMs);
        mStart = SystemClock.uptimeMillis();
        mRunning = true;
        post(mTick);
    }

    /** Stops the countdown and shows a full border. */
    public void reset() {
        mRunning = false;
        removeCallbacks(mTick);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRunning) {
            removeCallbacks(mTick);
            post(mTick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mProgressPaint.getStrokeWidth() / 2;
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float radius = mRect.height() / 2;
        canvas.drawRoundRect(mRect, radius, radius, mBgPaint);
        float left = 1f;
        if (mRunning) {
            left = 1f - Math.min(1f, (SystemClock.uptimeMillis() - mStart) / (float) mDuration);
        }
        if (left > 0) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth() * left, getHeight());
            canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }
}
