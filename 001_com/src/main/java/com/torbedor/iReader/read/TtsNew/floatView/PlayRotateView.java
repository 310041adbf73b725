package com.torbedor.iReader.read.TtsNew.floatView;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.vellelor.iReaderFree.R;

/**
 * Round book cover of the listening float ball. It turns slowly while the book plays and stops
 * where it is on pause; a ring around it shows the chapter's listening progress.
 */
public class PlayRotateView extends ImageView {

    /** One turn of the cover takes this long while playing. */
    private static final long TURN_DURATION = 12000;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    private final Path mClip = new Path();
    private ObjectAnimator mRotateAnim;
    private float mProgress;

    public PlayRotateView(Context context) {
        this(context, null);
    }

    public PlayRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        // Strokes are 2 dp; at density 3 that is 6 px.
        float d = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(2 * d);
        mRingPaint.setColor(Color.parseColor("#33FFFFFF"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(2 * d);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.parseColor("#E8554D"));
    }

    /** Shows the default cover, used when there is no book or its cover could not be loaded. */
    public void setCoverDefault() {
        setImageResource(R.drawable.cover_default);
    }

    /** Progress of the current chapter, 0..1 (values above 1 are read as percent). */
    public void setProgress(float progress) {
        // 0.5 stays 0.5, 50 becomes 0.5 and -1 becomes 0. Any value above 1 is read as percent, so
        // 1.5 becomes 0.015.
        mProgress = progress > 1f ? progress / 100f : Math.max(0f, progress);
        invalidate();
    }

    /**
     * @param paused true stops the turning cover where it is, false turns it (again).
     */
    public void bindPlayState(boolean paused) {
        if (paused) {
            // An animator that never started has nothing to pause.
            if (mRotateAnim != null && mRotateAnim.isStarted()) {
                mRotateAnim.pause();
            }
            return;
        }
        if (mRotateAnim == null) {
            mRotateAnim = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            mRotateAnim.setDuration(TURN_DURATION);
            mRotateAnim.setRepeatCount(ValueAnimator.INFINITE);
            mRotateAnim.setInterpolator(new LinearInterpolator());
        }
        // Resuming continues from the paused angle; only the first start begins at 0 degrees.
        if (mRotateAnim.isPaused()) {
            mRotateAnim.resume();
        } else if (!mRotateAnim.isStarted()) {
            mRotateAnim.start();
        }
    }

    /** Stops the turning; the cover goes back upright. */
    public void release() {
        if (mRotateAnim != null) {
            // Dropping the animator makes the next bindPlayState(false) build a new one that
            // starts upright.
            mRotateAnim.cancel();
            mRotateAnim = null;
        }
        setRotation(0f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // An infinite animator would otherwise keep running and keep hold of the view after it
        // leaves the window.
        release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float stroke = mRingPaint.getStrokeWidth();
        float cx = w / 2f;
        float cy = h / 2f;
        // Subtracting the full stroke keeps the ring, centred on the radius, inside the view. For
        // a 100 px view with a 6 px stroke, r is 44 and the ring reaches 47.
        float r = Math.min(w, h) / 2f - stroke;
        mClip.reset();
        mClip.addCircle(cx, cy, r, Path.Direction.CW);
        // Save and restore limit the circular clip to the cover, so the ring drawn after it is not
        // clipped.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
        mArc.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawOval(mArc, mRingPaint);
        if (mProgress > 0) {
            // -90 starts the arc at the top and sweeps clockwise. The sweep is capped at a full
            // circle.
            canvas.drawArc(mArc, -90, 360 * Math.min(1f, mProgress), false, mProgressPaint);
        }
    }
}
