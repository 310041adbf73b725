package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Told of the close events of a book-city window.
 */
public interface WindowCloseListener {
}
