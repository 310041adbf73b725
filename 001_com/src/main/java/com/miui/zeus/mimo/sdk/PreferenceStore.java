package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's values in one SharedPreferences file of the app. */
public class PreferenceStore {
    private final String name;

    public PreferenceStore(String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        // The file is looked up on every call, through the app context SdkEnvironment holds.
        return SdkEnvironment.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes in the background: the new value reads back at once but may not be on disk
        // yet.
        prefs().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public void clear() {
        // Removes every key in the named file.
        prefs().edit().clear().apply();
    }
}
