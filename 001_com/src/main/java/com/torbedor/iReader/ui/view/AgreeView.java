package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The like (thumb/heart) button of a comment row. {@link #setLiked(boolean, boolean)} switches
 * between the outlined grey and the filled red icon, with a short pop when animated.
 */
public class AgreeView extends View {

    private static final int COLOR_NORMAL = 0xFF999999;
    private static final int COLOR_LIKED = 0xFFE8554D;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private boolean mLiked;

    public AgreeView(Context context) {
        this(context, null);
    }

    public AgreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The outline is 1.5dp wide. For example, it is 3px at density 2. The width only matters
        // in STROKE style.
        mPaint.setStrokeWidth(1.5f * context.getResources().getDisplayMetrics().density);
    }

    public boolean isLiked() {
        return mLiked;
    }

    public void setLiked(boolean liked, boolean animate) {
        // The pop only plays when the state actually turns to liked. Unliking, or setting the same
        // state again, just redraws.
        boolean changed = mLiked != liked;
        mLiked = liked;
        invalidate();
        if (animate && changed && liked) {
            // The button starts at 60% size and grows back to full over 250 ms.
            setScaleX(0.6f);
            setScaleY(0.6f);
            animate().scaleX(1f).scaleY(1f).setDuration(250).start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // The heart spans about 40% of the shorter side. For example, a 50x50 view gives size 20,
        // and the tip sits 16px below the centre.
        float size = Math.min(w, h) * 0.4f;
        float cx = w / 2f;
        float cy = h / 2f;
        // a heart: two arcs and a point
        mPath.reset();
        mPath.moveTo(cx, cy + size * 0.8f);
        // The left lobe ends at the notch at cy - 0.35*size. The right lobe mirrors it back to the
        // tip.
        mPath.cubicTo(cx - size * 1.4f, cy - size * 0.1f, cx - size * 0.6f, cy - size * 1.1f, cx, cy - size * 0.35f);
        mPath.cubicTo(cx + size * 0.6f, cy - size * 1.1f, cx + size * 1.4f, cy - size * 0.1f, cx, cy + size * 0.8f);
        mPath.close();
        mPaint.setColor(mLiked ? COLOR_LIKED : COLOR_NORMAL);
        // Liked fills the heart in red. Not liked draws only the grey outline.
        mPaint.setStyle(mLiked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawPath(mPath, mPaint);
    }
}
