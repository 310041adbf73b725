package com.torbedor.iReader.idea.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An idea at a percent of a chapter (used where the text has no paragraph ids).
 */
public class PercentIdeaBean extends LocalIdeaBean {
    public double percent;
    /** Editor submit task the idea was written for (0 = none). */
    public int taskId;

    /** The idea from the cloud's book scale notes. */
    public static PercentIdeaBean parsreJSON(JSONObject obj) {
        PercentIdeaBean bean = new PercentIdeaBean();
        bean.unique = obj.optString("uniquecheck");
        // optDouble gives NaN when percent is missing.
        bean.percent = obj.optDouble("percent");
        bean.chapterId = obj.optInt("chapterId");
        bean.chapterName = obj.optString("chaptername");
        bean.remark = obj.optString("remark");
        bean.summary = obj.optString("summary");
        bean.positionS = obj.optString("positionstart");
        bean.positionE = obj.optString("positionend");
        // A missing marktime falls back to the current time.
        bean.style = obj.optLong("marktime", System.currentTimeMillis());
        bean.noteType = obj.optInt("notesType");
        bean.floor = obj.optInt("floor");
        return bean;
    }

    /** The idea as the cloud's book scale notes hold it. */
    public JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uniquecheck", unique);
            obj.put("percent", percent);
            obj.put("chapterId", chapterId);
            obj.put("chaptername", chapterName);
            // A null remark or summary is sent as ""; other null strings leave their key out of
            // the object.
            obj.put("remark", remark == null ? "" : remark);
            obj.put("summary", summary == null ? "" : summary);
            obj.put("positionstart", positionS);
            obj.put("positionend", positionE);
            obj.put("marktime", style);
            obj.put("notesType", noteType);
            obj.put("floor", floor);
        } catch (JSONException e) {
        }
        // If a put fails, the object holds only the keys put before it.
        return obj;
    }

    @Override
    public double getGroupId() {
        return percent;
    }

    @Override
    public boolean isPercent() {
        return true;
    }
}
