package com.torbedor.iReader.point;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

import org.json.JSONObject;

/**
 * The red-point (badge) config sent by the server (remote config id 5): a JSON object of
 * point keys to versions. A point shows while its config version is newer than the version the
 * user has seen ({@link #markSeen(String)}).
 */
public class PointManager {

    private static final String SP_CONFIG = "point_manager_config";
    private static final String SP_SEEN_PREFIX = "point_manager_seen_";

    private static volatile PointManager instance;

    private JSONObject config = new JSONObject();

    private PointManager() {
    }

    public static PointManager getInstance() {
        if (instance == null) {
            synchronized (PointManager.class) {
                if (instance == null) {
                    instance = new PointManager();
                }
            }
        }
        return instance;
    }

    /** Loads the last config stored. */
    public synchronized void init() {
        // An empty or unreadable stored value gives an empty config, so no point shows.
        config = parse(SPHelper.getInstance().getString(SP_CONFIG, ""));
    }

    /** Stores and applies new config; bad JSON is ignored. */
    public synchronized void updateConfig(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        JSONObject parsed = parse(value);
        // parse turns bad JSON into an empty object. Only text that is exactly "{}" after trimming
        // may clear the config; anything else that parses empty keeps the old config.
        if (parsed.length() == 0 && !"{}".equals(value.trim())) {
            return;
        }
        config = parsed;
        // The raw text is stored, and init parses it again on the next start.
        SPHelper.getInstance().setString(SP_CONFIG, value);
    }

    public synchronized int getVersion(String key) {
        // A missing or non-numeric key gives 0, which never shows.
        return config.optInt(key, 0);
    }

    public boolean shouldShow(String key) {
        int version = getVersion(key);
        // With config 3 and seen 2 the point shows. markSeen stores 3, which hides it until the
        // config reaches 4.
        return version > 0 && SPHelper.getInstance().getInt(SP_SEEN_PREFIX + key, 0) < version;
    }

    public void markSeen(String key) {
        // Stores the current config version, so a later lower version does not show. A key at 0
        // stores 0.
        SPHelper.getInstance().setInt(SP_SEEN_PREFIX + key, getVersion(key));
    }

    private static JSONObject parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(value);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
