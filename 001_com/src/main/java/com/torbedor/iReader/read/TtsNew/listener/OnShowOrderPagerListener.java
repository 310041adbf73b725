package com.torbedor.iReader.read.TtsNew.listener;

/** Asks to show the order (purchase) page. */
public interface OnShowOrderPagerListener {
    /**
     * Opens the purchase page for the book being listened to.
     */
    void showOrderPage();
}
