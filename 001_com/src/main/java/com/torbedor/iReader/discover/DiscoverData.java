package com.torbedor.iReader.discover;

import com.torbedor.iReader.exception.JSONCodeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The discover list from the server: {"code":0,"msg":"","body":{"items":[...]}}.
 * A nonzero code throws {@link JSONCodeException} with the server's message.
 */
public class DiscoverData {

    public final List<LineItemData> items = new ArrayList<>();

    /** An empty list (nothing loaded). */
    public DiscoverData() {
    }

    public DiscoverData(String jsonStr) throws JSONException, JSONCodeException {
        JSONObject json = new JSONObject(jsonStr);
        // getInt throws JSONException when "code" is missing or not a number.
        int code = json.getInt("code");
        if (code != 0) {
            throw new JSONCodeException(code, json.optString("msg"));
        }
        // body may be an object holding "items" (or else "list"), or the array itself; anything
        // else leaves the list empty.
        Object body = json.opt("body");
        JSONArray array = null;
        if (body instanceof JSONObject) {
            array = ((JSONObject) body).optJSONArray("items");
            if (array == null) {
                array = ((JSONObject) body).optJSONArray("list");
            }
        } else if (body instanceof JSONArray) {
            array = (JSONArray) body;
        }
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not objects are skipped.
            if (item != null) {
                items.add(new LineItemData(item));
            }
        }
    }
}
