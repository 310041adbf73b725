package com.torbedor.iReader.Platform.Collection.behavior;

import androidx.collection.ArrayMap;

import java.util.HashSet;
import java.util.Set;

/** Exposure of recommended books on the shelf, each book reported once a run. */
public final class RecommendExposure {

    private static final Set<String> sReported = new HashSet<>();

    private RecommendExposure() {
    }

    public static void track(String bookId, String bookName) {
        // Marked before sending and never cleared, so each book is reported once per process. The
        // lock guards the plain HashSet.
        synchronized (sReported) {
            // A null id is stored as "null", so all null ids count as one book.
            if (!sReported.add(String.valueOf(bookId))) {
                return;
            }
        }
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", "bookshelf");
        map.put("cli_res_type", "expose");
        map.put("cli_res_id", String.valueOf(bookId));
        map.put("cli_res_name", bookName == null ? "" : bookName);
        map.put("block_type", "recommend");
        BEvent.showEvent(map, false, null);
    }
}
