package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;

/** Holds the fee step in progress; cancelling drops its queued SMS step and its waiting dialog. */
public class FeeManager {

    private static volatile FeeManager instance;

    private FeeManager() {
    }

    public static FeeManager getInstance() {
        // This is double-checked locking. Because the field is volatile, a thread that sees it set
        // also sees a fully built manager.
        if (instance == null) {
            synchronized (FeeManager.class) {
                if (instance == null) {
                    instance = new FeeManager();
                }
            }
        }
        return instance;
    }

    public void cancelFee() {
        // The queued 606 step is dropped before the dialog is hidden, so no SMS step can run after
        // the cancel.
        APP.removeMessage(606);
        APP.hideProgressDialog();
    }
}
