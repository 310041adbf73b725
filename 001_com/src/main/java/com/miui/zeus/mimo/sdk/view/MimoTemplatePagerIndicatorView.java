package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dots under a screenshot carousel, one per page: the current page's dot is drawn long, the others round.
 * Laid out in a row, or in a column when vertical.
 */
public class MimoTemplatePagerIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int count;
    private int current;
    private boolean vertical;
    private float selectedLength;
    private float dotSize;

    public MimoTemplatePagerIndicatorView(Context context) {
        this(context, null);
    }

    public MimoTemplatePagerIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MimoTemplatePagerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults are a current dot 12 dp long and other dots 5 dp wide.
        setDotSize(12f, 5f);
    }

    public void setup(int count, int current) {
        this.count = Math.max(0, count);
        // The current position is not checked against the count. Outside 0..count-1, no dot is
        // drawn long.
        this.current = current;
        requestLayout();
        invalidate();
    }

    public void setOrientation(boolean vertical) {
        this.vertical = vertical;
        requestLayout();
        invalidate();
    }

    /**
     * Only a redraw is needed here, because the measured size does not depend on which dot is
     * current.
     */
    public void setCurrentPosition(int position) {
        this.current = position;
        invalidate();
    }

    /** The current dot's length and the other dots' size, in dp. */
    public void setDotSize(float selectedLengthDp, float dotSizeDp) {
        float density = getResources().getDisplayMetrics().density;
        this.selectedLength = selectedLengthDp * density;
        this.dotSize = dotSizeDp * density;
        requestLayout();
        invalidate();
    }

    private float totalLength() {
        if (count <= 0) {
            return 0;
        }
        // The length is the current dot, the other count-1 dots, and count-1 gaps, each gap as
        // wide as a dot. With the defaults and 4 pages this is 12 + 3*5 + 3*5 = 42 dp.
        return selectedLength + (count - 1) * dotSize + (count - 1) * dotSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = (int) Math.ceil(totalLength());
        // Across the row, the view is as thick as one dot.
        int thickness = (int) Math.ceil(dotSize);
        setMeasuredDimension(resolveSize(vertical ? thickness : length, widthMeasureSpec),
                resolveSize(vertical ? length : thickness, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pos = 0;
        for (int i = 0; i < count; i++) {
            float length = i == current ? selectedLength : dotSize;
            paint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            if (vertical) {
                rect.set(0, pos, dotSize, pos + length);
            } else {
                rect.set(pos, 0, pos + length, dotSize);
            }
            // The corner radius is half the dot size, so the other dots are circles and the
            // current one is a capsule.
            canvas.drawRoundRect(rect, dotSize / 2, dotSize / 2, paint);
            // A gap is added after every dot. The one after the last dot falls outside the
            // measured length and is never drawn.
            pos += length + dotSize;
        }
    }
}
