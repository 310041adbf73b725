package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.torbedor.iReader.app.APP;

/**
 * One line of text drawn inside the drawable's bounds, such as the name and the read progress
 * under a shelf cover: it starts at the left padding, its top sits at the top padding, and text
 * that does not fit ends with an ellipsis.
 */
public class TextDrawable extends Drawable {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public TextDrawable() {
        // 12sp until setTextSize is called, converted with the current display metrics.
        paint.setTextSize(sp(12));
    }

    private static float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                APP.getAppContext().getResources().getDisplayMetrics());
    }

    public void setText(String text) {
        // Null becomes empty, and empty text draws nothing.
        this.text = text == null ? "" : text;
        invalidateSelf();
    }

    /** The color, as a color resource id. */
    public void setTextColor(int colorRes) {
        // Takes a resource id, not a colour value, because the argument is looked up in the
        // resources.
        paint.setColor(APP.getAppContext().getResources().getColor(colorRes));
        invalidateSelf();
    }

    /** The size, in sp. */
    public void setTextSize(float size) {
        // Sizes are in sp and are converted to px here.
        paint.setTextSize(sp(size));
        invalidateSelf();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidateSelf();
    }

    public void setBold(boolean bold) {
        paint.setFakeBoldText(bold);
        invalidateSelf();
    }

    public void setTextPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.width() - paddingLeft - paddingRight;
        // Padding as wide as the bounds or wider leaves no room, so nothing is drawn.
        if (width <= 0) {
            return;
        }
        // Cut to the room between the side paddings, ending in an ellipsis if it is too long.
        CharSequence shown = TextUtils.ellipsize(text, paint, width, TextUtils.TruncateAt.END);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so subtracting it drops the baseline until the tallest glyph's top
        // meets the padding. For example, top 0, padding 4 and ascent -11 give a baseline of 15.
        float baseline = bounds.top + paddingTop - metrics.ascent;
        canvas.drawText(shown, 0, shown.length(), bounds.left + paddingLeft, baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
