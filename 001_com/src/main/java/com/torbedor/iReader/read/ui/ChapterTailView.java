package com.torbedor.iReader.read.ui;

import android.util.ArrayMap;
import android.view.View;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * The block drawn at the tail of a chapter. The reader shows it, refreshes it and reports its
 * showing when the tail page comes on screen, and hides it when the page goes.
 */
public class ChapterTailView {

    private final View view;

    public ChapterTailView(View view) {
        this.view = view;
    }

    /**
     * Hidden means GONE, so the block takes no space on the page.
     */
    public void setVisibleState(boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void refresh() {
        if (view != null) {
            view.invalidate();
        }
    }

    /**
     * Reports even when the view is null. Book and chapter ids are sent as strings: page_key holds
     * the book, block_id the chapter.
     */
    public void reportShow(String page, int bookId, int chapterId, String bookName) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", page);
        map.put("page_key", String.valueOf(bookId));
        map.put("page_name", bookName);
        map.put("cli_res_type", "expose");
        map.put("block_type", "chapter_tail");
        map.put("block_id", String.valueOf(chapterId));
        BEvent.showEvent(map, true, null);
    }
}
