package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Told of the state events of a book-city window.
 */
public interface WindowStateListener {
}
