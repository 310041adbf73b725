package com.torbedor.iReader.read.ui;

import android.view.View;

/**
 * A purchase / unlock view the engine places on a locked chapter page (ReadOrderView,
 * UnlockOrderView, DirectUnlockOrderView). The reader keeps them by chapter and tells them when
 * their page shows, hides or the theme changes.
 */
public interface IOrderView {

    /**
     * The view placed on the locked page.
     */
    View getView();

    /** The page with this view became visible. */
    void onExpose(int bookId, int chapterIndex);

    /** Same as {@link #onExpose}; the name the reader's page-event code uses. */
    default void onShow(int bookId, int chapterIndex) {
        // Implementers need only onExpose; onShow forwards to it unless it is overridden.
        onExpose(bookId, chapterIndex);
    }

    /** The page with this view was hidden. */
    void onHide(int chapterIndex);

    /** Reading theme changed; the argument is the theme's colour tag. */
    void updateTheme(String theme);
}
