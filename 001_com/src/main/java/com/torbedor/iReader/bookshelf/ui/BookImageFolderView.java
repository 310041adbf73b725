package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A book cell of the open-folder grid (ViewGridFolder). It draws like a shelf cell, but outside the
 * main shelf layout, and shares its measured sizes through static fields that the folder grid reads
 * for hit testing, auto-scroll and the drag animations.
 */
public class BookImageFolderView extends BookImageView {
    /** The measured cell height, shared by every cell; -1 until measured again after a size change. */
    public static int HEIGHT = -1;
    /** The cell height the folder grid hit-tests and animates with. */
    public static int itemHeight;
    /** From the top of a cell to the centre of its cover. */
    public static int topHalfHeight;
    /** From the centre of the cover to the bottom of the cell. */
    public static int bottomHalfHeight;

    public BookImageFolderView(Context context) {
        super(context);
    }

    public BookImageFolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookImageFolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first cell measured after HEIGHT goes back to -1 sets the shared sizes, and all
        // cells are taken as one height. A height of 0 leaves -1, so the next measure tries again.
        if (HEIGHT == -1 && getMeasuredHeight() > 0) {
            HEIGHT = getMeasuredHeight();
            itemHeight = HEIGHT;
            // Uses centerY as it stands after super.onMeasure, e.g. height 300 and centerY 120
            // give a top of 120 and a bottom of 180.
            topHalfHeight = centerY;
            bottomHalfHeight = HEIGHT - centerY;
        }
    }

    @Override
    protected boolean isMainLayout() {
        return false;
    }
}
