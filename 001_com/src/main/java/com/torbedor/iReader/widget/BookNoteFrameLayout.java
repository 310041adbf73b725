package com.torbedor.iReader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The block around one text of a note card (the quoted book text or the reader's remark). It
 * keeps the block's state as the card sets it: b(spread) whether the text is shown in full,
 * c(lines) how many lines it shows while collapsed, d(empty) whether there is no text, in which
 * case the block takes no room.
 */
public class BookNoteFrameLayout extends FrameLayout {

    private boolean mSpread;
    private int mCollapsedLines;
    private boolean mEmpty;

    public BookNoteFrameLayout(Context context) {
        super(context);
    }

    public BookNoteFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookNoteFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The text is spread (shown in full) or collapsed. */
    public void b(boolean spread) {
        // Layout is requested only on a real change.
        if (mSpread != spread) {
            mSpread = spread;
            requestLayout();
        }
    }

    /** The number of lines the text shows while collapsed. */
    public void c(int collapsedLines) {
        // Stores the count without requesting a layout.
        mCollapsedLines = collapsedLines;
    }

    /** The block has no text: it is hidden. */
    public void d(boolean empty) {
        mEmpty = empty;
        // GONE rather than INVISIBLE, so an empty block takes no room in the card.
        setVisibility(empty ? GONE : VISIBLE);
    }

}
