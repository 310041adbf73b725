package com.torbedor.iReader.ui.view.bookCityWindow;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.msg.channel.TaskBackupStore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Book-recommend pop-up bookkeeping: which strategy codes were already shown (marked), picking
 * the next unshown config from the strategy data, and its events.
 */
public final class RecommendStats {

    /**
     * The marked codes are kept as one comma-separated string, such as "12,40,7".
     */
    private static final String SP_MARKED_CODES = "bookshelf_recommend_marked_codes";

    private RecommendStats() {
    }

    /**
     * The first config in the strategy data (a JSON array, or one object) whose code is not
     * marked yet; null when there is none or the data does not parse.
     */
    public static JSONObject parseConfig(String data) {
        // Blank data returns null before any parsing is tried.
        if (data == null || data.trim().length() == 0) {
            return null;
        }
        try {
            String trimmed = data.trim();
            if (trimmed.startsWith("[")) {
                JSONArray array = new JSONArray(trimmed);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.optJSONObject(i);
                    // Entries that are not objects are skipped. An object with neither code nor id
                    // counts as code 0.
                    if (jo != null && !isMarked(codeOf(jo))) {
                        return jo;
                    }
                }
                return null;
            }
            JSONObject jo = new JSONObject(trimmed);
            return isMarked(codeOf(jo)) ? null : jo;
        } catch (Exception e) {
            return null;
        }
    }

    private static int codeOf(JSONObject jo) {
        return jo.optInt("code", jo.optInt("id"));
    }

    public static boolean isMarked(int code) {
        String marked = SPHelperTemp.getInstance().getString(SP_MARKED_CODES, "");
        // Commas at both ends stop 4 matching inside 14 or 40: ",14,40," holds ",40," but not
        // ",4,".
        return ("," + marked + ",").contains("," + code + ",");
    }

    /** Records that the pop-up with this code was shown (or has expired). */
    public static void markCode(int code) {
        // A code already marked is not appended again, so each code appears once.
        if (isMarked(code)) {
            return;
        }
        String marked = SPHelperTemp.getInstance().getString(SP_MARKED_CODES, "");
        SPHelperTemp.getInstance().setString(SP_MARKED_CODES, marked.length() == 0 ? String.valueOf(code) : marked + "," + code);
    }

    /** Removes a stored strategy config (e.g. the expired old-user one). */
    public static void clearConfig(String taskId) {
        TaskBackupStore.getInstance().deleteBackup(taskId);
    }

    public static void event(String eventId, int code) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("code", String.valueOf(code));
        BEvent.event(eventId, map);
    }
}
