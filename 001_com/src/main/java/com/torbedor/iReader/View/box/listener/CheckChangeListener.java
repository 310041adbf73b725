package com.torbedor.iReader.View.box.listener;

import android.view.View;

/** A switch of a settings row changed. */
public interface CheckChangeListener {
    /**
     * isChecked is the switch state after the change.
     */
    void onCheck(View view, boolean isChecked);
}
