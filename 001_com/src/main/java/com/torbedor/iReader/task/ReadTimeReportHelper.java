package com.torbedor.iReader.task;

import android.text.TextUtils;

import com.torbedor.iReader.DB.ReadTimeDatabase;
import com.torbedor.iReader.account.BaseAccountHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the reading-time upload: per day, the books read ("d1": bid, format, time, resType),
 * plus the day's feature flags; signs the request and reads the answer. The seconds kept in the
 * bookPath column are stored as given (encode and decode hand the text through unchanged).
 */
public final class ReadTimeReportHelper {

    /** Feature types per column: type / TYPES_PER_COLUMN is the column, the rest the bit. */
    private static final int TYPES_PER_COLUMN = 31;

    /** Days of reading time one upload covers; the remote config sets it (7 until then). */
    public static volatile int uploadDays = 7;

    private ReadTimeReportHelper() {
    }

    public static String encode(int duration) {
        // The stored form is the plain decimal text: 90 seconds become "90".
        return String.valueOf(duration);
    }

    public static String decode(String stored) {
        // Hands the stored text back unchanged; no number is parsed here.
        return stored;
    }

    /**
     * The stored form of a duration, as it goes into the bookPath column.
     */
    public static String buildDurationJson(int duration) {
        return encode(duration);
    }

    /**
     * The upload of every day recorded for the account, or "" when there is nothing to send.
     */
    public static String buildPostJson(String account) {
        try {
            // Each key becomes one top-level field of the post, holding {"d1":[...]} with that
            // key's books.
            Map<String, List<ReadTimeRecord>> recordMap = ReadTimeDatabase.getInstance().getTodayRecordMap(account);
            if (recordMap == null || recordMap.isEmpty()) {
                return "";
            }
            JSONObject post = new JSONObject();
            for (Map.Entry<String, List<ReadTimeRecord>> entry : recordMap.entrySet()) {
                JSONArray d1 = new JSONArray();
                for (ReadTimeRecord record : entry.getValue()) {
                    JSONObject item = new JSONObject();
                    item.put("bid", record.getBid());
                    // A missing format is sent as "", so every item carries all four fields.
                    item.put("format", record.getFormat() == null ? "" : record.getFormat());
                    item.put("time", record.getReadTime());
                    item.put("resType", record.getResType());
                    d1.put(item);
                }
                JSONObject day = new JSONObject();
                day.put("d1", d1);
                post.put(entry.getKey(), day);
            }
            // "features" sits at the same top level as the day keys, and put replaces any earlier
            // entry of that name.
            long[] features = ReadTimeDatabase.getInstance().getFeatures();
            if (features != null) {
                JSONArray array = new JSONArray();
                for (long feature : features) {
                    array.put(feature);
                }
                post.put("features", array);
            }
            return post.toString();
        } catch (Exception e) {
            // Any failure, from JSON or from the database, gives "", the same answer as having
            // nothing to send.
            return "";
        }
    }

    /**
     * The parsed text without its "features" entry, so only the day entries remain. Null for empty
     * or unparsable text.
     */
    public static JSONObject parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            object.remove("features");
            return object;
        } catch (Exception e) {
            return null;
        }
    }

    public static Map<String, String> buildRequestMap(String url, String account, String json) {
        Map<String, String> params = new HashMap<>();
        params.put("usr", account);
        params.put("data", json);
        BaseAccountHandler.signWithUrl(url, params);
        return params;
    }

    /**
     * The server answered {"code":0,...}.
     */
    public static boolean isUploadSuccess(String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            // A missing code reads as -1, so only an explicit 0 counts as success. Text that is
            // not JSON is a failure too.
            return new JSONObject(response).optInt("code", -1) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getFeatureKey(int type) {
        // Negative types count as 0. Type 40 is in column 1 (40 / 31), and an index past the last
        // column falls to the last column.
        int index = Math.max(0, type) / TYPES_PER_COLUMN;
        return ReadTimeDatabase.FEATURE_COLUMNS[Math.min(index, ReadTimeDatabase.FEATURE_COLUMNS.length - 1)];
    }

    public static int getFeatureScore(int type) {
        // The bit within the column: type 40 gives 1 << 9 = 512. The shift is at most 30, so the
        // score stays a positive int.
        return 1 << (Math.max(0, type) % TYPES_PER_COLUMN);
    }
}
