package com.torbedor.iReader.read.ui;

/**
 * Told when a {@link BannerAdManager} shows, is clicked and is dismissed.
 */
public interface BannerCallback {

    /**
     * Called on every dismiss: the back key, pause and release included.
     */
    void onDismiss();

    void onShow();

    void onClick();
}
