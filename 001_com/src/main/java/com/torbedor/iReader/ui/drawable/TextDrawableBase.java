package com.torbedor.iReader.ui.drawable;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A drawable that shows text and can be measured like a view: the size it needs comes from
 * getMeasuredWidth/Height after layoutIfNeeded.
 */
public abstract class TextDrawableBase extends Drawable {

    public TextDrawableBase() {
    }

    /** The view is the drawable's callback, so invalidation redraws it. */
    public TextDrawableBase(View callbackView) {
        // With a null view no callback is set, so invalidateSelf redraws nothing until one is
        // given.
        if (callbackView != null) {
            setCallback(callbackView);
        }
    }

    public abstract int getMeasuredWidth();

    public abstract int getMeasuredHeight();

    public abstract float getTextSize();

    /** Lays the text out for these bounds if anything changed since the last layout. */
    public abstract void layoutIfNeeded(Rect rect);

    public abstract void setPaint(Paint paint);

    /** unit is a TypedValue.COMPLEX_UNIT_* value. */
    public abstract void setTextSize(int unit, float size);

    public abstract void setTextSizeDp(float size);

    public abstract void setTextSizeSp(float size);
}
