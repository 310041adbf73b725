package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line TextView that shrinks its text size (down to {@link #setMinTextSize(float)}) until
 * the text fits the width.
 */
public class TextViewAutoSize extends AppCompatTextView {

    private float mMaxTextSize;
    private float mMinTextSize;

    public TextViewAutoSize(Context context) {
        this(context, null);
    }

    public TextViewAutoSize(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewAutoSize(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The text is one line, so only the width has to fit.
        setSingleLine();
        // The starting size is the one from XML or the style.
        mMaxTextSize = getTextSize();
        // The default minimum is 9sp.
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9, getResources().getDisplayMetrics());
    }

    /** Smallest size in px. */
    public void setMinTextSize(float px) {
        mMinTextSize = px;
        refit(getWidth());
    }

    /** Largest size in px (the size the text starts from). */
    public void setMaxTextSize(float px) {
        mMaxTextSize = px;
        refit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A height change does not change the fit.
        if (w != oldw) {
            refit(w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refit(getWidth());
    }

    private void refit(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence text = getText();
        // A view without width yet, or with empty text, is skipped; onSizeChanged refits once a
        // width exists.
        if (available <= 0 || TextUtils.isEmpty(text) || mMaxTextSize <= 0) {
            return;
        }
        // A copy of the paint is used so measuring does not change the size shown.
        Paint paint = new Paint(getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);
        // The size steps down 1 px at a time. It can end up to 1 px under the minimum, and the
        // text may still be too wide there.
        while (size > mMinTextSize && paint.measureText(text, 0, text.length()) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        // The size is set only when it changes by more than half a pixel.
        if (Math.abs(getTextSize() - size) > 0.5f) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
