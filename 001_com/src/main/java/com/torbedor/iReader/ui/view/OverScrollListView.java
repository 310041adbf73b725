package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose over-scroll at the ends is set by a style (the over-scroll mode: 0 always,
 * 1 only when the content scrolls, 2 never), with a header offset that keeps the first rows below
 * a banner laid over the list.
 */
public class OverScrollListView extends ListView {

    private int scrollStyle = OVER_SCROLL_IF_CONTENT_SCROLLS;
    private int headerOffset;

    public OverScrollListView(Context context) {
        super(context);
    }

    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollStyle(int style) {
        // Any value outside the three modes is ignored, and the old style stays.
        if (style < OVER_SCROLL_ALWAYS || style > OVER_SCROLL_NEVER) {
            return;
        }
        scrollStyle = style;
        setOverScrollMode(style);
    }

    public int getScrollStyle() {
        return scrollStyle;
    }

    /** Moves the rows down by offset pixels; they still scroll under the banner. */
    public void setHeaderOffset(int offset) {
        if (offset == headerOffset) {
            return;
        }
        // Swaps the old offset for the new one in the top padding. A base of 10 with offset 40 is
        // 50; changing to 60 gives 70.
        setPadding(getPaddingLeft(), getPaddingTop() - headerOffset + offset, getPaddingRight(), getPaddingBottom());
        headerOffset = offset;
        // Clipping is off while there is an offset, so rows draw into the padding and scroll under
        // the banner.
        setClipToPadding(offset == 0);
    }

    public int getHeaderOffset() {
        return headerOffset;
    }

    public void setListBackground(Drawable background) {
        setBackground(background);
    }
}
