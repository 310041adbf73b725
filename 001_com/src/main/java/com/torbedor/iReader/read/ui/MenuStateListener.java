/*
 * Bridges the reading menu bar's open and close events to the fragment. Opening clears a pending
 * menu hint, reports a click statistic and passes the task's extra to onReadMenuOpened. Closing
 * calls onReadMenuHidden only when pendingMenu is null.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.read.util.ChapterStatsReporter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

class MenuStateListener implements ReadMenu_Bar.MenuOpenCloseListener {

    final ShowMenuTask outer;

    MenuStateListener(ShowMenuTask outer) {
        this.outer = outer;
    }

    @Override
    public void menuClose(int id) {
        if (this.outer.fragment.pendingMenu == null) {
            this.outer.fragment.onReadMenuHidden();
        }
    }

    @Override
    public void menuOpen(int id) {
        if (this.outer.fragment.menuHintPending) {
            this.outer.fragment.menuHintPending = false;
        }
        ChapterStatsReporter.reportClick("19-202-300-401-501-e", this.outer.fragment.getBookIdString(), "reading_set");
        this.outer.fragment.onReadMenuOpened(this.outer.extra);
    }
}
