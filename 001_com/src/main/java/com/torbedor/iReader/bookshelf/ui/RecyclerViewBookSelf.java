package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The shelf in list mode. It keeps the top of its first row, which the shelf reports while the list
 * scrolls (0 once that row has left the top).
 */
public class RecyclerViewBookSelf extends RecyclerView {

    private int topOffset;

    public RecyclerViewBookSelf(Context context) {
        super(context);
    }

    public RecyclerViewBookSelf(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewBookSelf(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    /** Stops a running fling and goes back to the first row. */
    public void resetScroll() {
        // The fling is stopped first, so it cannot carry the list away from row 0 again.
        stopScroll();
        scrollToPosition(0);
        // Back at the first row, the reported top is 0.
        topOffset = 0;
    }
}
