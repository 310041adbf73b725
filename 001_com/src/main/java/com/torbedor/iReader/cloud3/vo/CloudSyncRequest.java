package com.torbedor.iReader.cloud3.vo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The body of a cloud note sync request: the user, the token and the book whose marks,
 * highlights and notes are compared, each list with the MD5 of its JSON so that the server can
 * tell whether it changed.
 */
public class CloudSyncRequest {

    /** One mark, highlight or note of the request: its key and its style. */
    public static class NoteEntry {
        public String key;
        public long style;

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("key", key);
            json.put("style", style);
            return json;
        }
    }

    public static class BookSyncInfo {
        public String bookKey;
        public List<NoteEntry> marks;
        public List<NoteEntry> highlights;
        public List<NoteEntry> ideas;
        public String marksMd5;
        public String highlightsMd5;
        public String ideasMd5;

        /** The entries as a JSON array; empty for a null list. */
        public JSONArray toJson(List<NoteEntry> entries) throws JSONException {
            JSONArray array = new JSONArray();
            if (entries != null) {
                for (NoteEntry entry : entries) {
                    array.put(entry.toJson());
                }
            }
            return array;
        }

        public JSONObject getJSONObject() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("bookKey", bookKey);
            // A null list leaves its key out. An empty list sends an empty array, so the two reach
            // the server in different forms.
            if (marks != null) {
                json.put("marks", toJson(marks));
            }
            if (highlights != null) {
                json.put("highlights", toJson(highlights));
            }
            if (ideas != null) {
                json.put("ideas", toJson(ideas));
            }
            // These keys are always put. org.json's put removes the key for a null value, so a
            // null MD5 is left out of the body.
            json.put("marksMd5", marksMd5);
            json.put("highlightsMd5", highlightsMd5);
            json.put("ideasMd5", ideasMd5);
            return json;
        }
    }

    public String usr;
    public String rgt;
    public BookSyncInfo bookInfo;

    public JSONObject getJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        // The same null rule applies here: a null usr or rgt drops that key.
        json.put("usr", usr);
        json.put("rgt", rgt);
        // Without bookInfo the body carries only usr and rgt.
        if (bookInfo != null) {
            json.put("bookInfo", bookInfo.getJSONObject());
        }
        return json;
    }
}
