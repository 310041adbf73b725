package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * The book-city window of the shelf has gone.
 */
public interface BookCityDismissListener {
    /**
     * Takes no arguments, so the listener cannot tell which window went.
     */
    void onDismiss();
}
