package com.torbedor.iReader.Platform.Collection.behavior;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

/** Reader actions of the comic reader, reported through {@link BehaviorLogger}. */
public final class BehaviorReporter {

    private BehaviorReporter() {
    }

    public static void reportClick(String pageType, String pageName, String pageKey, String resType, String resName,
                                   String blockType, String blockName, SimpleArrayMap<String, String> ext) {
        // Goes through logAction, so cli_res_id is always empty.
        BehaviorLogger.logAction(pageType, pageName, pageKey, resType, resName, blockType, blockName, ext);
    }

    /** The reader's menu opened at a position. */
    public static void reportMenuOpen(String bookName, String bookId, String pos) {
        ArrayMap<String, String> ext = new ArrayMap<>();
        // A null position is sent as an empty pos. bookName and bookId are made non-null by the
        // logger.
        ext.put("pos", pos == null ? "" : pos);
        BehaviorLogger.logAction("reading", bookName, bookId, "menu", "", "window", "", ext);
    }
}
