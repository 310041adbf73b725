package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose left drawable and text are centred together as one block, instead of the
 * drawable sticking to the left edge (used for the "add to shelf" buttons and the empty hints of
 * the book list screens).
 */
public class ViewCenterDrawableTV extends TextView {

    public ViewCenterDrawableTV(Context context) {
        super(context);
    }

    public ViewCenterDrawableTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewCenterDrawableTV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null && getText() != null) {
            // Measured as one line, so text that wraps is treated as a single long line.
            float textWidth = getPaint().measureText(getText().toString());
            float contentWidth = textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding();
            float available = getWidth() - getPaddingLeft() - getPaddingRight();
            // Only when drawable and text fit does shifting by half the spare width centre the
            // block, e.g. 200 available and 120 content shift it by 40.
            if (contentWidth < available) {
                canvas.save();
                canvas.translate((available - contentWidth) / 2f, 0);
                super.onDraw(canvas);
                canvas.restore();
                return;
            }
        }
        // Without a left drawable, or when the content is as wide as the space or wider, the text
        // draws normally.
        super.onDraw(canvas);
    }
}
