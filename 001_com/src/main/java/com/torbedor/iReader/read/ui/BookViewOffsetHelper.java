package com.torbedor.iReader.read.ui;

import android.view.View;

/**
 * Moves the book view up or down (e.g. above a panel) and back.
 */
public class BookViewOffsetHelper {

    private final View bookView;

    public BookViewOffsetHelper(View bookView) {
        this.bookView = bookView;
    }

    /**
     * Puts the book view back in place.
     *
     * @param animate 1 to animate the move back, 0 to jump
     */
    public void restore(int animate) {
        // With no view, nothing moves.
        if (bookView == null) {
            return;
        }
        // Any value other than 0 animates, not only 1.
        if (animate == 0) {
            bookView.setTranslationY(0.0F);
        } else {
            bookView.animate().translationY(0.0F).start();
        }
    }
}
