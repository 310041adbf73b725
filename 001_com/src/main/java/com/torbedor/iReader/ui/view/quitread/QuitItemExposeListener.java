package com.torbedor.iReader.ui.view.quitread;

import com.torbedor.iReader.read.task.QuitPageData;

/** A book card of the quit-read pager came into view. */
public interface QuitItemExposeListener {
    /**
     * Called with the book whose card came into view.
     */
    void onItemExposed(QuitPageData.QuitBookItem item);
}
