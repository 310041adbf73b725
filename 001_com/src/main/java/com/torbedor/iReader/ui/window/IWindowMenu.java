package com.torbedor.iReader.ui.window;

import android.view.View;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

/**
 * Clicks on the items of a menu window; a long press is optional.
 */
public interface IWindowMenu {
    void onClickItem(MenuItem item, View view);

    /**
     * By default a long press does nothing.
     */
    default void onLongClickItem(MenuItem item, View view) {
    }
}
