package com.ap.android.trunk.sdk.ad.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * The SDK's confirm dialog: a message with OK and Cancel; each button hands its view to the
 * given listener.
 */
public final class DialogHelper {
    private DialogHelper() {
    }

    public static AlertDialog showConfirmDialog(Activity activity, String message,
                                                final View.OnClickListener onConfirm,
                                                final View.OnClickListener onCancel) {
        // A missing or finishing activity gets no dialog, so callers must handle a null result.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // Buttons get null handlers here because getButton returns their views only once the
        // dialog is shown; the real listeners are bound in onShow.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                bind(dialog, DialogInterface.BUTTON_POSITIVE, onConfirm);
                bind(dialog, DialogInterface.BUTTON_NEGATIVE, onCancel);
            }
        });
        dialog.show();
        return dialog;
    }

    private static void bind(final AlertDialog dialog, int which, final View.OnClickListener listener) {
        View button = dialog.getButton(which);
        // A dialog without that button is left as it is.
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs; a null listener just closes
                // it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
