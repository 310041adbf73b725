package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;

/**
 * A short-play (drama) cell of the shelf. It draws like a book cell, but outside the main book
 * layout: no corner marks, read labels or continue-reading guide, which belong to books.
 */
public class DramaImageView extends BookImageView {

    public DramaImageView(Context context) {
        super(context);
    }

    /**
     * False keeps the book-only decorations (corner marks, read labels, guide) off this cell.
     */
    @Override
    protected boolean isMainLayout() {
        return false;
    }
}
