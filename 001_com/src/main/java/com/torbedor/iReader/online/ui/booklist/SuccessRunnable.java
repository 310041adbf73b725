/*
 * Runs on the main looper after a successful add, clearing the activity's selected IDs before
 * notifying the caller's callback, which therefore sees an empty selection.
 */
package com.torbedor.iReader.online.ui.booklist;

/**
 * 成功处理
 *
 */
class SuccessRunnable implements Runnable {
    final BookSubmitCallback submitCallback;

    SuccessRunnable(BookSubmitCallback submitCallback) {
        this.submitCallback = submitCallback;
    }

    @Override
    public void run() {
        submitCallback.activity.selectedBookIds.clear();
        if (submitCallback.callback != null) {
            submitCallback.callback.onAddBookSuccess();
        }
    }
}
