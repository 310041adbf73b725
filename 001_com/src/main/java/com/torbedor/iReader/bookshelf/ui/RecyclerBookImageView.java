package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The cover of a shelf row in list mode. The size its cover is drawn at is shared through
 * coverWidth and coverHeight (0 until the first row is measured), so other rows of the list (the
 * video row) can take the same size.
 */
public class RecyclerBookImageView extends BookImageView {

    /**
     * Static, so every list row (and the video row) reads one shared size.
     */
    public static int coverWidth;
    public static int coverHeight;

    public RecyclerBookImageView(Context context) {
        super(context);
    }

    public RecyclerBookImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerBookImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A row not yet sized leaves the shared size alone. Each measured row overwrites it, so
        // the last one wins.
        if (bookWidth > 0 && bookHeight > 0) {
            coverWidth = bookWidth;
            coverHeight = bookHeight;
        }
    }

    /** A list row holds one book, never a folder. */
    @Override
    protected boolean isMainLayout() {
        return false;
    }
}
