package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Requests of a book-city window to its owner: onClose when its close button is tapped, onDismiss
 * when it has gone. An owner implements the ones it needs.
 */
public interface WindowEventListener {
    default void onClose() {
    }

    default void onDismiss() {
    }
}
