package com.torbedor.iReader.discover;

import org.json.JSONObject;

/**
 * One row of the discover list: title, icon (a URL, or a local resource id for built-in rows),
 * the page it opens, and the operation badge (focus).
 */
public class LineItemData {

    public String id = "";
    public String title = "";
    public String icon = "";
    /**
     * This is not read from the JSON; built-in rows set it themselves.
     */
    public int resId;
    public String url = "";
    public FocusInfo focus = new FocusInfo();

    public LineItemData() {
    }

    public LineItemData(JSONObject json) {
        if (json == null) {
            return;
        }
        // optString never returns null, so the fields keep holding text.
        id = json.optString("id");
        title = json.optString("title");
        icon = json.optString("icon");
        url = json.optString("url");
        JSONObject focusJson = json.optJSONObject("focus");
        if (focusJson != null) {
            // Without "focus", the row keeps an empty badge whose show is false.
            focus = new FocusInfo(focusJson);
        }
    }

    /**
     * The badge of a row. style "focus_style_3" shows a red point, "focus_style_4" shows text;
     * version changes make a seen badge show again.
     */
    public static class FocusInfo {
        public boolean show;
        public int version;
        public String style = "";
        public String text = "";
        public String desc = "";

        public FocusInfo() {
        }

        public FocusInfo(JSONObject json) {
            // "show" may be a boolean or a number: true or 1 shows the badge, and 0 or a missing
            // key does not.
            show = json.optBoolean("show", json.optInt("show", 0) == 1);
            version = json.optInt("version");
            style = json.optString("style");
            text = json.optString("text");
            desc = json.optString("desc");
        }
    }
}
