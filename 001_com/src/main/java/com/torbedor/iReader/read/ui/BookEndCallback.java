package com.torbedor.iReader.read.ui;

/**
 * Told of the events of the view laid over the book's end.
 */
public interface BookEndCallback {

    /**
     * Called when the end view is closed; set through BookEndView.setCallback.
     */
    void onClose();
}
