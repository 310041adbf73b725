package com.torbedor.iReader.ui.view.widget.dialog;

import android.view.View;

/** A click on a view of a ZYDialog tagged with ZYDialog.setTagOnZYClick. */
public interface OnZYClickListener {
    /**
     * dialog is passed so the listener can dismiss it; view is the tapped view.
     */
    void onClick(ZYDialog dialog, View view);
}
