package com.telrono.advlib.__remote__.ui.banner.json2view.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One view of a JSON style and the views inside it: its type ("FrameLayout", "LinearLayout",
 * "TextView", "ImageView", "View", "downloadbar"), the name the code finds it by, its attributes
 * and its children.
 */
public class JsonStyleBean {
    public String type = "";
    public String name = "";
    public JSONObject attrs = new JSONObject();
    /**
     * Empty rather than null by default. The shared empty list cannot be added to.
     */
    public List<JsonStyleBean> children = Collections.emptyList();

    /** The style of the JSON object ("type", "name", "attrs", "children"); null for null. */
    public static JsonStyleBean parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        JsonStyleBean bean = new JsonStyleBean();
        bean.type = json.optString("type");
        bean.name = json.optString("name");
        JSONObject attrs = json.optJSONObject("attrs");
        if (attrs != null) {
            // A missing or non-object "attrs" keeps the empty object, so attr() needs no null
            // check.
            bean.attrs = attrs;
        }
        JSONArray children = json.optJSONArray("children");
        if (children != null) {
            List<JsonStyleBean> list = new ArrayList<>();
            for (int i = 0; i < children.length(); i++) {
                // Recursion follows the nesting, so a deep style makes a deep call stack. Entries
                // that are not objects are skipped.
                JsonStyleBean child = parse(children.optJSONObject(i));
                if (child != null) {
                    list.add(child);
                }
            }
            bean.children = list;
        }
        return bean;
    }

    public String attr(String key) {
        // A missing attribute reads as an empty string.
        return attrs.optString(key, "");
    }
}
