package com.torbedor.iReader.JNI.ui;

/**
 * Life of an ad item on the engine's pages: shown, hidden, destroyed, and the request to manage
 * the ad's detail page.
 */
public interface JNIAdItemCallback {
    void onShow(JNIAdItem item);

    void onHide(JNIAdItem item);

    /**
     * Spelled onDestory; implementers must override this exact name or the call is missed.
     */
    void onDestory(JNIAdItem item);

    void onManageDetailPage();
}
