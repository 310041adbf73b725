package com.torbedor.iReader.ui.view.bookCityWindow;

/** Told when a book-city window is put on screen or taken off, with its id. */
public interface WindowChangeListener {
    void onWindowChanged(int id, boolean shown);
}
