package com.xiaomi.onetrack.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.onetrack.context.AppContext;

/**
 * OneTrack's own preferences: the cached remote config and its times, the app's user id and the
 * time of the last stored event. Before AppContext is set, reads give the defaults and writes are
 * dropped. Advertising ids and the carrier are not read here: they are always empty.
 */
public final class PrefsUtil {
    private static final String NAME = "onetrack_prefs";
    private static final String KEY_CONFIG_JSON = "config_json";
    private static final String KEY_CONFIG_VERSION = "config_version";
    private static final String KEY_NEXT_UPDATE = "next_update_time";
    private static final String KEY_ENCRYPTED_CONFIG = "encrypted_config";
    private static final String KEY_CONFIG_TIME = "config_time";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_LAST_EVENT = "last_event_time";

    private PrefsUtil() {
    }

    /**
     * Looked up on each call. Writes made before AppContext.init are lost, not deferred, and reads
     * made then give the defaults.
     */
    private static SharedPreferences prefs() {
        Context context = AppContext.getContext();
        return context == null ? null : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static String getString(String key) {
        SharedPreferences prefs = prefs();
        // A missing key and a missing context both give "", so callers cannot tell absent from
        // empty.
        return prefs == null ? "" : prefs.getString(key, "");
    }

    private static long getLong(String key) {
        SharedPreferences prefs = prefs();
        // 0 when absent. A next update time of 0 is earlier than any current time, so an update is
        // due.
        return prefs == null ? 0L : prefs.getLong(key, 0L);
    }

    private static void putString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply writes to disk in the background. Later reads in this process see the new
            // value at once.
            prefs.edit().putString(key, value).apply();
        }
    }

    private static void putLong(String key, long value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public static String getConfigJson() {
        return getString(KEY_CONFIG_JSON);
    }

    public static void setConfigJson(String json) {
        putString(KEY_CONFIG_JSON, json);
    }

    public static void setConfigVersion(String version) {
        putString(KEY_CONFIG_VERSION, version);
    }

    public static long getNextUpdateTime() {
        return getLong(KEY_NEXT_UPDATE);
    }

    public static void setNextUpdateTime(long time) {
        putLong(KEY_NEXT_UPDATE, time);
    }

    public static String getEncryptedConfig() {
        return getString(KEY_ENCRYPTED_CONFIG);
    }

    public static void saveEncryptedConfig(String config) {
        putString(KEY_ENCRYPTED_CONFIG, config);
    }

    public static void saveConfigTime(long time) {
        putLong(KEY_CONFIG_TIME, time);
    }

    public static String getUserId() {
        return getString(KEY_USER_ID);
    }

    public static void saveUserId(String userId) {
        putString(KEY_USER_ID, userId);
    }

    public static void setLastEventTime(long time) {
        putLong(KEY_LAST_EVENT, time);
    }

    /**
     * Always empty. Nothing is read from the system.
     */
    public static String getCarrier() {
        return "";
    }

    public static String getAdId() {
        return "";
    }

    public static String getAdKey() {
        return "";
    }
}
