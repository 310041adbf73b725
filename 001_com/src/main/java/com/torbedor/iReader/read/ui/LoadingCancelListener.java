/*
 * Cancels the order progress dialog shown by DrmErrorListener; after the base handling, it closes
 * the reader if the book has not been opened yet.
 */
package com.torbedor.iReader.read.ui;

import app.ixbebex.FeeDispatcher;

class LoadingCancelListener extends FeeDispatcher.CancelListener {

    private final DrmErrorListener drmListener;

    LoadingCancelListener(DrmErrorListener drmListener) {
        this.drmListener = drmListener;
    }

    @Override
    public void onCancel(Object extra) {
        super.onCancel(extra);

        if (!drmListener.browser.isBookOpened) {
            drmListener.browser.finish();
        }
    }
}
