package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 文字表情（颜文字）：span 底下的文字是表情的保存格式（{@link #getEmotText()}），
 * 显示出来的是表情本身的字符（{@link #getText()}）。
 */
public class EmotTextSpan extends ReplacementSpan {

    private final String mText;
    private final String mEmotText;
    private int mColor;
    private boolean mHasColor;

    /**
     * @param text     显示的字符
     * @param emotText 保存格式（name_packId_emotId_width_height）
     */
    public EmotTextSpan(String text, String emotText) {
        // Null becomes "" so measuring and drawing never see null.
        mText = text == null ? "" : text;
        mEmotText = emotText == null ? "" : emotText;
    }

    public EmotTextSpan(String text) {
        // With one argument, the saved format equals the shown text.
        this(text, text);
    }

    /** 显示的字符。 */
    public String getText() {
        return mText;
    }

    /** 保存到内容里的格式。 */
    public String getEmotText() {
        return mEmotText;
    }

    public void setColor(int color) {
        mColor = color;
        mHasColor = true;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Copies the paint's font metrics so a line with this span is as tall as plain text.
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            fm.ascent = pfm.ascent;
            fm.descent = pfm.descent;
            fm.top = pfm.top;
            fm.bottom = pfm.bottom;
        }
        // The width is that of the shown characters, not of the saved text underneath.
        return Math.round(paint.measureText(mText));
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // The paint is shared with the rest of the line, so its colour is restored afterwards for
        // the following text.
        int old = paint.getColor();
        if (mHasColor) {
            paint.setColor(mColor);
        }
        canvas.drawText(mText, x, y, paint);
        paint.setColor(old);
    }
}
