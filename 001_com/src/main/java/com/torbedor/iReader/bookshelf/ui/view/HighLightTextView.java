package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/** A menu entry's text that can carry a red dot at its top right, to point the user at it. */
public class HighLightTextView extends TextView {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotRadius;
    private boolean highLight;

    public HighLightTextView(Context context) {
        this(context, null);
    }

    public HighLightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotPaint.setColor(Color.RED);
        dotRadius = Util.dipToPixel2(context, 3);
    }

    public void setHighLight(boolean highLight) {
        // Redrawn only when the state really changes.
        if (this.highLight != highLight) {
            this.highLight = highLight;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dot is drawn after the text, so it lies on top of it.
        super.onDraw(canvas);
        if (highLight) {
            // The dot is inset by its radius from the right and top padding, so it touches the
            // padded area's top-right corner: width 200, padding 10 and radius 9 put its centre at
            // x 181.
            float cx = getWidth() - getPaddingRight() - dotRadius;
            float cy = getPaddingTop() + dotRadius;
            canvas.drawCircle(cx, cy, dotRadius, dotPaint);
        }
    }
}
