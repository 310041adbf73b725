package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The AP SDK's preferences. The boolean of getString/putString asks for the value to be kept
 * encoded (Base64) rather than as plain text.
 */
public class SpHelper {
    private static final String NAME = "ap_sdk_prefs";
    private final SharedPreferences prefs;

    public SpHelper(Context context) {
        // The application context keeps a passed Activity from being held; every instance reads
        // and writes the same file.
        this.prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * A new helper on each call; the preferences behind it are always the same.
     */
    public static SpHelper getInstance(Context context) {
        return new SpHelper(context);
    }

    public static void put(Context context, String key, String value) {
        new SpHelper(context).putString(key, value, false);
    }

    public String getString(String key, String def, boolean encoded) {
        String value = prefs.getString(key, null);
        if (value == null) {
            return def;
        }
        if (encoded) {
            try {
                // A stored value that is not valid Base64 gives the default rather than an error.
                return new String(android.util.Base64.decode(value, android.util.Base64.NO_WRAP), "UTF-8");
            } catch (Exception e) {
                return def;
            }
        }
        return value;
    }

    public void putString(String key, String value, boolean encoded) {
        String stored = value;
        if (encoded && value != null) {
            try {
                stored = android.util.Base64.encodeToString(value.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
            } catch (Exception e) {
                // When encoding fails nothing is written and the old value stays.
                return;
            }
        }
        // apply writes to disk in the background; a read right after already sees the new value.
        prefs.edit().putString(key, stored).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
