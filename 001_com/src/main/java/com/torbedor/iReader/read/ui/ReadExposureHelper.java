package com.torbedor.iReader.read.ui;

import android.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * An exposure of the reading page held back while the page was covered; the reader reports it
 * on resume.
 */
public class ReadExposureHelper {

    private boolean pending;

    public boolean isPending() {
        return pending;
    }

    public void reset() {
        pending = false;
    }

    /**
     * report neither reads nor clears pending; the caller resets it.
     */
    public void report(String page, int bookId, int chapterId, String bookName) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", page);
        map.put("page_key", String.valueOf(bookId));
        map.put("page_name", bookName);
        // The book id goes as page_key and the chapter id as block_id.
        map.put("cli_res_type", "expose");
        map.put("block_id", String.valueOf(chapterId));
        BEvent.showEvent(map, true, null);
    }
}
