package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView without the font's spare space above and below the glyphs, so big amounts line up
 * with what is next to them: the font padding is off and the leading above the ascent and below
 * the descent is cut.
 */
public class NoTopBottomSpaceTextView extends AppCompatTextView {

    public NoTopBottomSpaceTextView(Context context) {
        super(context);
        setIncludeFontPadding(false);
    }

    public NoTopBottomSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }

    public NoTopBottomSpaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIncludeFontPadding(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only a single line is trimmed. An exact height from the parent is kept as given.
        if (getLineCount() != 1 || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            return;
        }
        Paint.FontMetricsInt fm = getPaint().getFontMetricsInt();
        android.graphics.Rect bounds = new android.graphics.Rect();
        CharSequence text = getText();
        getPaint().getTextBounds(text.toString(), 0, text.length(), bounds);
        // Gap from the font ascent to the top glyph edge, plus from the lowest glyph edge to the
        // descent. Ascent -30, top -22, descent 8, bottom 0 gives 8 + 8 = 16. Glyphs beyond the
        // font box give 0, not a negative cut.
        int cut = Math.max(0, (bounds.top - fm.ascent)) + Math.max(0, (fm.descent - bounds.bottom));
        setMeasuredDimension(getMeasuredWidth(), Math.max(0, getMeasuredHeight() - cut));
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        if (getLineCount() == 1) {
            Paint.FontMetricsInt fm = getPaint().getFontMetricsInt();
            android.graphics.Rect bounds = new android.graphics.Rect();
            CharSequence text = getText();
            getPaint().getTextBounds(text.toString(), 0, text.length(), bounds);
            // Moves the drawing up by the same top gap taken off in onMeasure, so the glyphs meet
            // the top edge.
            canvas.translate(0, -Math.max(0, bounds.top - fm.ascent));
        }
        super.onDraw(canvas);
    }
}
