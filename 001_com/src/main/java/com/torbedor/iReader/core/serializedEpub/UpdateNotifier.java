package com.torbedor.iReader.core.serializedEpub;

import com.torbedor.iReader.app.APP;

/**
 * Runs on the main thread once the reader's front task reported back: when it went through, the
 * TTS play screen opens at the listener's book and chapter; else only the waiting dialog goes.
 */
class UpdateNotifier implements Runnable {
    final UpdateListener listener;
    final boolean result;

    UpdateNotifier(UpdateListener listener, boolean result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        // On success the dialog is not hidden here. On failure hiding it is all that happens, and
        // nothing opens.
        if (result) {
            SerializedEpubHelper.enterTtsPlay(listener.path, listener.bookId, listener.chapterId);
        } else {
            APP.hideProgressDialog();
        }
    }
}
