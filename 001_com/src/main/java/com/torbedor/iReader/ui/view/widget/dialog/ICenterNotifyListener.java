package com.torbedor.iReader.ui.view.widget.dialog;

/** Told when a centre notice shows and when it has gone. */
public interface ICenterNotifyListener {
    /**
     * Called after the view is added and its fade-in has started.
     */
    void onShow();

    /**
     * Called as the fade-out starts, before the view is removed.
     */
    void onDismiss();
}
