package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The books whose chapter-update notice has been sent: their shelf covers keep the update mark.
 * The book ids are kept comma-separated in the preferences under sp_bookshelf_update_notice_ids.
 */
public class UpdateNoticeManager {
    private static final String KEY = "sp_bookshelf_update_notice_ids";

    private static volatile UpdateNoticeManager instance;

    private UpdateNoticeManager() {
    }

    public static UpdateNoticeManager getInstance() {
        if (instance == null) {
            synchronized (UpdateNoticeManager.class) {
                if (instance == null) {
                    instance = new UpdateNoticeManager();
                }
            }
        }
        return instance;
    }

    public boolean contains(String bookId) {
        // Read again on every call, so a change written elsewhere shows at once.
        String ids = SPHelper.getInstance().getString(KEY, "");
        if (TextUtils.isEmpty(ids) || TextUtils.isEmpty(bookId)) {
            return false;
        }
        // Each entry must match exactly, e.g. "12" does not match "123" or " 12" in "1, 12".
        for (String id : ids.split(",")) {
            if (bookId.equals(id)) {
                return true;
            }
        }
        return false;
    }
}
