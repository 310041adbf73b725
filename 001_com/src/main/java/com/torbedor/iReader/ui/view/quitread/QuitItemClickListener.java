package com.torbedor.iReader.ui.view.quitread;

import com.torbedor.iReader.read.task.QuitPageData;

/** A book card of the quit-read pager was tapped. */
public interface QuitItemClickListener {
    /**
     * Called with the book of the tapped card.
     */
    void onItemClick(QuitPageData.QuitBookItem item);
}
