package com.torbedor.iReader.task.gold.task;

import org.json.JSONObject;

/**
 * The gift-window config of the gold tasks (the first "giftWinConf" entry): its id and type;
 * type 1 is the withdrawal gift.
 */
public class GiftWinConfig {

    private final String id;
    private final int type;

    public GiftWinConfig(JSONObject json) {
        // A null json gives id "" and type 0, so getId never returns null.
        id = json == null ? "" : json.optString("id", "");
        type = json == null ? 0 : json.optInt("type");
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
