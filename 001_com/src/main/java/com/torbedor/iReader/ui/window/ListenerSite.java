package com.torbedor.iReader.ui.window;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

/** Told when an item of a menu window is tapped. */
public interface ListenerSite {
    /**
     * item is the tapped entry of the menu window.
     */
    void onSite(MenuItem item);
}
