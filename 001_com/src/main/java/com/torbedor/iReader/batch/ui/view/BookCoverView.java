package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * The cover of a download list entry. Its shape follows the kind of book (1 a square club album,
 * 2 an audio book, other values an upright book cover), and it may carry a small play mark for
 * audio.
 */
public class BookCoverView extends CoverView {

    /** Height against width of an upright book cover. */
    private static final float BOOK_RATIO = 4f / 3f;

    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path markPath = new Path();
    private int type;
    private boolean needVoice;

    public BookCoverView(Context context) {
        this(context, null);
    }

    public BookCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 1 and 2 are square covers, other types upright ones. */
    public void bindType(int type) {
        // A new layout is requested only when the type changes, since the height depends on it.
        if (this.type != type) {
            this.type = type;
            requestLayout();
        }
    }

    /** Shows the play mark. */
    public void setNeedVoice(boolean needVoice) {
        if (this.needVoice != needVoice) {
            this.needVoice = needVoice;
            // The view is redrawn only when the mark's visibility actually changes.
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The height is derived from the measured width, and the parent's height spec is ignored.
        // For example, 90px wide gives 90px for types 1 and 2 and 120px for an upright cover.
        int height = (type == 1 || type == 2) ? width : Math.round(width * BOOK_RATIO);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!needVoice) {
            return;
        }
        // The mark's radius is a sixth of the shorter side, and its centre sits 1.3 radii in from
        // the right and bottom edges. For example, at 90x120: r = 15, centre (70.5, 100.5).
        float r = Math.min(getWidth(), getHeight()) / 6f;
        float cx = getWidth() - r * 1.3f;
        float cy = getHeight() - r * 1.3f;
        markPaint.setStyle(Paint.Style.FILL);
        markPaint.setColor(0x99000000);
        canvas.drawCircle(cx, cy, r, markPaint);
        markPath.reset();
        // This draws a right-pointing triangle inside the circle.
        markPath.moveTo(cx - r * 0.35f, cy - r * 0.5f);
        markPath.lineTo(cx + r * 0.55f, cy);
        markPath.lineTo(cx - r * 0.35f, cy + r * 0.5f);
        markPath.close();
        markPaint.setColor(Color.WHITE);
        canvas.drawPath(markPath, markPaint);
    }
}
