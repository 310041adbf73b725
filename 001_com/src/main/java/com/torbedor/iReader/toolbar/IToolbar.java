package com.torbedor.iReader.toolbar;

import android.view.MenuItem;
import android.view.View;

/**
 * A page with a ZYToolbar (id toolbar_layout_id in its layout). ToolbarBuilder wires the toolbar to
 * these callbacks and then lets the page fill it in assembleToolbar.
 */
public interface IToolbar {
    /**
     * Called after the listeners are set and the page's toolbar field is filled.
     */
    void assembleToolbar();

    void onNavigationClick(View view);

    boolean onToolMenuItemClick(MenuItem item);
}
