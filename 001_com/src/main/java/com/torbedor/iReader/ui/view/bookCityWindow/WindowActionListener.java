package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Told of the action events of a book-city window.
 */
public interface WindowActionListener {
}
