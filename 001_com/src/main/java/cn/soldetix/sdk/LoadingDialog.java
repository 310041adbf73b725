package cn.soldetix.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/** The one loading dialog shown while task details load. */
public final class LoadingDialog {
    private static ProgressDialog dialog;

    private LoadingDialog() {
    }

    /** Shows the dialog; only an Activity can host it, other contexts show nothing. */
    public static void show(Context context) {
        // Any earlier dialog is dismissed first, so windows never stack and the static field holds
        // at most one dialog.
        dismiss();
        // A finishing activity can no longer take a new window.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        try {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            // If show() threw, no reference is kept to a dialog that never appeared.
            dialog = null;
        }
    }

    public static void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
                // the window may already be gone
            }
            dialog = null;
        }
    }
}
