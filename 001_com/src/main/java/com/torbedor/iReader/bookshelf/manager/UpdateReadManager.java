package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The books whose update has been read since it came: a cover keeps its update mark only while the book is also in the notice list.
 * The book ids are kept comma-separated in the preferences under sp_bookshelf_update_read_ids.
 */
public class UpdateReadManager {
    private static final String KEY = "sp_bookshelf_update_read_ids";

    private static volatile UpdateReadManager instance;

    private UpdateReadManager() {
    }

    public static UpdateReadManager getInstance() {
        if (instance == null) {
            synchronized (UpdateReadManager.class) {
                if (instance == null) {
                    instance = new UpdateReadManager();
                }
            }
        }
        return instance;
    }

    public boolean contains(String bookId) {
        // The preferences are read on each call and never cached here, so the latest stored list
        // always counts.
        String ids = SPHelper.getInstance().getString(KEY, "");
        if (TextUtils.isEmpty(ids) || TextUtils.isEmpty(bookId)) {
            return false;
        }
        // Exact match per comma-separated entry: "7" is not found in "17,70", nor in "3, 7" with
        // its space.
        for (String id : ids.split(",")) {
            if (bookId.equals(id)) {
                return true;
            }
        }
        return false;
    }
}
