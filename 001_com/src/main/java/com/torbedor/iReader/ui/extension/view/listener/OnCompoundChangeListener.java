package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

/**
 * A button of a button group was tapped: the button, its text, its index (0 = first) and the
 * value given for it (see GroupButtonUnSelected.setItemValue).
 */
public interface OnCompoundChangeListener {
    void onCompoundChange(View view, CharSequence text, int index, Object value);
}
