package com.torbedor.iReader.point;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * A frame that draws a red mark at its top-right corner over its children: a dot, or a badge with
 * a number ("99+" above 99). Nothing is drawn for mode -1/0 without a count.
 */
public class UIPointFrameLayout extends FrameLayout {

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PointStyle style = new PointStyle();
    private final float dotRadius;
    private final float badgeHeight;

    public UIPointFrameLayout(Context context) {
        this(context, null);
    }

    public UIPointFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        pointPaint.setColor(Color.parseColor("#FFE8554D"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        badgeHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    }

    /** -1 or 0: nothing; anything else: the plain dot. */
    public void setPointMode(int mode) {
        // Any positive mode gives the plain dot. The count is kept, but it is not shown while the
        // dot is.
        style.type = mode > 0 ? PointStyle.TYPE_DOT : PointStyle.TYPE_NONE;
        invalidate();
    }

    /** A badge with the number; 0 or less hides it. */
    public void setPointCount(int count) {
        // The count is stored even when 0 or less hides the badge.
        style.count = count;
        style.type = count > 0 ? PointStyle.TYPE_COUNT : PointStyle.TYPE_NONE;
        invalidate();
    }

    public void setPointStyle(PointStyle pointStyle) {
        if (pointStyle == null) {
            // Null hides the mark but leaves the old count in place.
            style.type = PointStyle.TYPE_NONE;
        } else {
            style.type = pointStyle.type;
            style.count = pointStyle.count;
        }
        invalidate();
    }

    public PointStyle getPointStyle() {
        // The live style is returned; changing it does not redraw until something else invalidates
        // the view.
        return style;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the mark lies over them.
        super.dispatchDraw(canvas);
        if (style.type == PointStyle.TYPE_DOT) {
            // The centre sits one radius in from the right and top padding, so the dot touches
            // both edges.
            canvas.drawCircle(getWidth() - getPaddingRight() - dotRadius, getPaddingTop() + dotRadius, dotRadius, pointPaint);
        } else if (style.type == PointStyle.TYPE_COUNT && style.count > 0) {
            // Counts of 100 or more read "99+".
            String text = style.count > 99 ? "99+" : String.valueOf(style.count);
            float textWidth = textPaint.measureText(text);
            // The width is at least the height, so short text gives a circle. With text 20 px wide
            // and a height of 40 px, 20 + 20 = 40 gives a circle; longer text widens the badge,
            // with half a height of padding around it.
            float width = Math.max(badgeHeight, textWidth + badgeHeight / 2);
            float right = getWidth() - getPaddingRight();
            float top = getPaddingTop();
            float radius = badgeHeight / 2;
            canvas.drawRoundRect(right - width, top, right, top + badgeHeight, radius, radius, pointPaint);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // ascent is negative and descent positive, so subtracting their mean puts the text's
            // middle at the badge's middle.
            float baseline = top + radius - (fm.ascent + fm.descent) / 2;
            // The x is the badge's centre, because the text paint aligns to the centre.
            canvas.drawText(text, right - width / 2, baseline, textPaint);
        }
    }
}
