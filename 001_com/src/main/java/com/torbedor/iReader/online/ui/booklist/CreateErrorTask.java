package com.torbedor.iReader.online.ui.booklist;

/** Runs on the main thread after a failed create: the caller's callback gets the error to show. */
class CreateErrorTask implements Runnable {
    final CreateResultCallback callback;
    final int errCode;
    final String msg;

    CreateErrorTask(CreateResultCallback callback, int errCode, String msg) {
        this.callback = callback;
        this.errCode = errCode;
        this.msg = msg;
    }

    @Override
    public void run() {
        // With no listCallback the error is dropped; errCode and msg are passed on as they came.
        if (callback.listCallback != null) {
            callback.listCallback.onError(errCode, msg);
        }
    }
}
