package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The unlock countdown ring: a full faint ring with an arc for the current value out of the
 * maximum, drawn clockwise from the top.
 */
public class RingProgressView extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    private long mMaxProgress;
    private long mCurrentProgress;

    public RingProgressView(Context context) {
        this(context, null);
    }

    public RingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(3 * d);
        mRingPaint.setColor(Color.parseColor("#1A222222"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(3 * d);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.parseColor("#E8554D"));
    }

    public void setMaxProgress(long max) {
        mMaxProgress = max;
        invalidate();
    }

    public void setCurrentProgress(long progress) {
        mCurrentProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mRingPaint.getStrokeWidth();
        float w = getWidth();
        float h = getHeight();
        // The radius is inset by a full stroke width, though only half of it sits outside the
        // path. This leaves margin for the round caps. For example, 60x60 at density 2 gives
        // stroke 6 and r = 24.
        float r = Math.min(w, h) / 2f - stroke;
        mArc.set(w / 2f - r, h / 2f - r, w / 2f + r, h / 2f + r);
        canvas.drawOval(mArc, mRingPaint);
        // Nothing is drawn when max is 0, which avoids a division by zero. A progress above max is
        // clamped to a full circle.
        if (mMaxProgress > 0 && mCurrentProgress > 0) {
            float sweep = 360f * Math.min(mCurrentProgress, mMaxProgress) / mMaxProgress;
            // -90 degrees starts the arc at the top, and a positive sweep runs clockwise.
            canvas.drawArc(mArc, -90, sweep, false, mProgressPaint);
        }
    }
}
