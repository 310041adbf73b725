package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of folders offered as targets when the chosen books are moved to a folder (filled by
 * FolderOnlyAdapter; a tap moves the books into the tapped folder).
 */
public class ViewGridMoveToFolder extends GridView {

    /**
     * All three constructors only pass through to GridView, so the grid can be built in code or
     * inflated, with or without a style.
     */
    public ViewGridMoveToFolder(Context context) {
        super(context);
    }

    public ViewGridMoveToFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewGridMoveToFolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
