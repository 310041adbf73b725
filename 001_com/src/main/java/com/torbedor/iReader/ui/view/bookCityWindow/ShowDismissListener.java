package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * A book-city window was shown or dismissed.
 */
public interface ShowDismissListener {
    void onShow();

    void onDismiss();
}
