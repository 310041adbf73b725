package com.miui.zeus.mimo.sdk;

/** Told when the app goes to the background or comes back, so a popup can close by itself. */
public interface PopupEventObserver {
    /**
     * isForeground is true when the app came back and false when it left.
     */
    void onAutoDismiss(boolean isForeground);
}
