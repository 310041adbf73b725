package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Visibility of a book-city window, with the states of AnimationStateListener.
 */
public interface WindowVisibilityListener {
    void onStateChanged(int state);
}
