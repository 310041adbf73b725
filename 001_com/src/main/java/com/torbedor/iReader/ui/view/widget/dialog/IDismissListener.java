package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.DialogInterface;

/**
 * Told when a dialog has gone, however it was closed; data is the tag the dialog was shown with.
 */
public interface IDismissListener {
    /**
     * The dialog argument lets one listener serve several dialogs.
     */
    void onDismiss(DialogInterface dialog, Object data);
}
