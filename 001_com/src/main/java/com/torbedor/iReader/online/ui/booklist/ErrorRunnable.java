/*
 * Runs on the main looper after a failed add: with a caller callback it passes the code and
 * message on and keeps the selection; without one it clears the activity's selected IDs.
 */
package com.torbedor.iReader.online.ui.booklist;

/**
 * 错误情况处理
 *
 */
class ErrorRunnable implements Runnable {
    final BookSubmitCallback submitCallback;
    final int code;
    final String message;

    ErrorRunnable(BookSubmitCallback submitCallback, int code, String message) {
        this.submitCallback = submitCallback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (submitCallback.callback != null) {
            submitCallback.callback.onAddBookError(code, message);
        } else {
            submitCallback.activity.selectedBookIds.clear();
        }
    }
}
