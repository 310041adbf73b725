package com.torbedor.iReader.online.ui.booklist.detail;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.window.WindowBookListEdit;
import com.vellelor.iReaderFree.R;

/**
 * Shows why the service refused a book list update. The edit window stays open so the reader can
 * correct the text and send it again.
 */
class UpdateFailureTask implements Runnable {

    private final String message;

    /** {@code listener}, {@code code} and {@code window} identify the failed update; only the message is shown. */
    UpdateFailureTask(BookListUpdateListener listener, int code, WindowBookListEdit window, String message) {
        // listener, code and window are not kept, because only the message is needed to run.
        this.message = message;
    }

    @Override
    public void run() {
        // A null or empty message falls back to the generic update-failure text.
        if (!TextUtils.isEmpty(message)) {
            APP.showToast(message);
        } else {
            APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
        }
    }
}
