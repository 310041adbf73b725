package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

/**
 * The reading position chosen on a progress bar: onChange from the reading menu's chapter bar,
 * onSeekChange from the progress window. A listener implements the one its window sends.
 */
public interface ProgressChangeListener {
    default void onChange(View view, float progress) {
    }

    default void onSeekChange(View view, float progress) {
    }
}
