package com.torbedor.iReader.ui.view.widget.dialog;

import android.view.KeyEvent;

/** Sees every key of a ZYDialog first; true consumes it. */
public interface OnZYKeyListener {
    /**
     * Returning false leaves the key to the dialog's usual handling.
     */
    boolean onKeyCallback(ZYDialog dialog, int keyCode, KeyEvent event);
}
