package com.torbedor.iReader.JNI.ui;

/**
 * Told when the engine has moved to the requested position.
 */
public interface JNINavigationCallback {
    /**
     * The interface has no failure call, so a failed move is not reported here.
     */
    void onNavigationSuccess();
}
