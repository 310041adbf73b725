package com.torbedor.iReader.app;

import android.app.Activity;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The front screen's progress dialog, for tasks that outlive the screen that started them.
 */
public class ProgressDialogHelper {

    /** Shows the front screen's progress dialog again (e.g. after the screen was rebuilt). */
    public static void refresh() {
        Activity activity = APP.getCurrActivity();
        if (activity instanceof ActivityBase && ((ActivityBase) activity).isDialogProgressShown()) {
            ((ActivityBase) activity).showProgressDialog(APP.getString(com.vellelor.iReaderFree.R.string.progressing));
        }
    }

    /** Cancels the front screen's progress dialog, as the back key would. */
    public static void cancel() {
        APP.cancelProgressDialog();
    }
}
