package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * Reports of the shelf page.
 */
public final class ShelfStatsReporter {

    private ShelfStatsReporter() {
    }

    /** The shelf came into view: the show is reported with the number of items on the shelf. */
    public static void reportShelfShow(Activity activity) {
        // No show is reported for a page that is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ArrayMap<String, String> map = new ArrayMap<>();
        // The count is read at show time and sent as text, e.g. "12".
        map.put("num", String.valueOf(BookshelfSyncManager.getInstance().getShelfSize()));
        BEvent.event("shelf_show", map);
    }
}
