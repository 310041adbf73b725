package com.torbedor.iReader.ui.view.widget.dialog;

/** Window focus changes of a ZYDialog. */
public interface OnZYCommonListener {
    /**
     * hasFocus is as reported by the dialog's window.
     */
    void onWindowFocusChanged(boolean hasFocus);
}
