package com.torbedor.iReader.Platform.Collection.behavior;

import androidx.collection.ArrayMap;

/** Clicks in the price reminder list: reading or buying a book. */
public final class PriceRemindBehavior {

    private PriceRemindBehavior() {
    }

    public static void reportAction(String action, String bookId, String bookName) {
        ArrayMap<String, String> map = new ArrayMap<>();
        // Only the page type and clicked resource are sent; nulls go out as empty strings.
        map.put("page_type", "price_remind");
        map.put("cli_res_type", action == null ? "" : action);
        map.put("cli_res_id", bookId == null ? "" : bookId);
        map.put("cli_res_name", bookName == null ? "" : bookName);
        BEvent.clickEvent(map, true, null);
    }
}
