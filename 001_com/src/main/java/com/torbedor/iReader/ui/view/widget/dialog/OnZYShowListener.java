package com.torbedor.iReader.ui.view.widget.dialog;

/** Told right before and right after a ZYDialog shows. */
public interface OnZYShowListener {
    /**
     * Runs while the dialog is not yet on screen.
     */
    void onBeforeShow(ZYDialog dialog);

    /**
     * Runs once the dialog is showing.
     */
    void onAfterShow(ZYDialog dialog);
}
