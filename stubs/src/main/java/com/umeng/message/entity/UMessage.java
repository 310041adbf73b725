// Stand-in for the Umeng push SDK (the registry has only an older version without these APIs): a push message.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
    public String msg_id;
    public String display_type;
    public String custom;
    private final JSONObject raw;

    public UMessage(JSONObject json) throws JSONException {
        this.raw = json;
        this.msg_id = json.optString("msg_id");
        this.display_type = json.optString("display_type");
        JSONObject body = json.optJSONObject("body");
        this.custom = body != null ? body.optString("custom") : json.optString("custom");
    }

    public JSONObject getRaw() {
        return raw;
    }
}
