package com.dorbetor.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.ubixnow.utils.BaseUtils;

/**
 * The SDK's stored values (SharedPreferences "umn_sp"): countdown lengths and last-exposure times
 * per slot, and the cached start-up config. Without a context nothing is kept and defaults come back.
 */
public final class CountdownTimeProvider {
    private static final String SP_NAME = "umn_sp";

    private CountdownTimeProvider() {
    }

    private static SharedPreferences sp() {
        Context context = BaseUtils.getContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Without a context this returns defValue, and the saves below are dropped.
     */
    public static int getTimer(String key, int defValue) {
        SharedPreferences sp = sp();
        return sp == null ? defValue : sp.getInt(key, defValue);
    }

    public static void saveTime(String key, long time) {
        SharedPreferences sp = sp();
        if (sp != null) {
            // apply() stores in the background, so the call returns before the value is on disk.
            sp.edit().putLong(key, time).apply();
        }
    }

    public static void save(String key, String value) {
        SharedPreferences sp = sp();
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }
}
