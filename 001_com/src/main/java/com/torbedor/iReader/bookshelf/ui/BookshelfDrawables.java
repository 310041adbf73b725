package com.torbedor.iReader.bookshelf.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;

/**
 * Plain shape drawables and text colour lists built in code for the shelf and the screens around
 * it: rounded rectangles, dots, and a colour for a button that can be disabled.
 */
public class BookshelfDrawables {

    /**
     * Only static factories, so the class is never instantiated.
     */
    private BookshelfDrawables() {
    }

    /** A rectangle filled with the colour, its corners rounded by the radius (px). */
    public static GradientDrawable createRoundDrawable(int radius, int color) {
        return createRoundDrawable(0, 0, radius, color);
    }

    /**
     * A rounded rectangle filled with fillColor, with a border strokeWidth px wide in strokeColor
     * (a width of 0 draws no border).
     */
    public static GradientDrawable createRoundDrawable(int strokeWidth, int strokeColor, int radius, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        // A width of 0 or less skips setStroke, so the shape gets no border and strokeColor is
        // ignored.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    /** Same as createRoundDrawable(radius, color). */
    public static GradientDrawable createRoundRect(int radius, int color) {
        return createRoundDrawable(radius, color);
    }

    /** Same as createRoundDrawable(strokeWidth, strokeColor, radius, fillColor). */
    public static GradientDrawable createRoundBg(int strokeWidth, int strokeColor, int radius, int fillColor) {
        return createRoundDrawable(strokeWidth, strokeColor, radius, fillColor);
    }

    /** A filled circle of the given diameter (px). */
    public static GradientDrawable createCircleDrawable(int size, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        // The intrinsic size is what a view with no bounds of its own lays the circle out at.
        drawable.setSize(size, size);
        return drawable;
    }

    /** Text colours for a view that can be disabled: disabledColor while disabled, enabledColor otherwise. */
    public static ColorStateList createSelector(int disabledColor, int enabledColor) {
        // State sets are matched in order. The disabled set (state_enabled negated) must come
        // first, because the empty set that follows matches every state.
        return new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{disabledColor, enabledColor});
    }
}
