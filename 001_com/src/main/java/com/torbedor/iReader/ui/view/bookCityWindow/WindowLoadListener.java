package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Told of the load events of a book-city window.
 */
public interface WindowLoadListener {
}
