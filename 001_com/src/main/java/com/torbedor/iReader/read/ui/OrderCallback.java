/*
 * Receives the result of the chapter fee request started by DrmErrorListener and always hides the
 * progress dialog first.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;

import app.task2.TaskObservable;
import app.task2.TaskObserver;

class OrderCallback implements TaskObserver {

    private final DrmErrorListener drmListener;

    OrderCallback(DrmErrorListener drmListener) {
        this.drmListener = drmListener;
    }

    @Override
    public void update(TaskObservable observable2, boolean result, Object obj) {
        APP.hideProgressDialog();
        if (result) {
            // On success, a reader whose book never opened resets its page flip. An opened reader
            // reopens the bought chapter, or, lacking a book item, records an error detail,
            // reports the chapter download as failed and refreshes the fee page.
            if (!drmListener.browser.isBookOpened) {
                drmListener.browser.resetFlip();
            } else {
                if (drmListener.browser.book == null || drmListener.browser.book.getBookItem() == null) {
                    drmListener.browser.errorDetail = "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder";
                    drmListener.browser.onChapDownloadFinished(drmListener.info.bookId, drmListener.info.chapterId, false);
                    drmListener.browser.refreshFeeHtml(drmListener.info.chapterId);
                } else {
                    drmListener.browser.openBook2(drmListener.browser.book.getBookItem().mBookID, drmListener.info.chapterId, true);
                }
            }
        } else {
            // On failure, auto-scroll stops and the layout is told the chapter download did not
            // finish.
            drmListener.browser.layoutCore.onStopAutoScroll();
            drmListener.browser.layoutCore.notifyDownLoadChapFinish(false);
        }
    }
}
