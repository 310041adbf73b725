package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.local.fileindex.FileIndexItem;

/** What a row's menu of the wifi send list asks of its presenter. */
public interface ItemClickListener {
    /**
     * Called with the row's item that the menu acted on.
     */
    void deleteItem(FileIndexItem item);
}
