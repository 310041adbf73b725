/*
 * Static accessors for one long and one int stored in a PreferenceStore named by PREF_NAME. The
 * store is created lazily on first use and shared by all accessors.
 */
package com.miui.zeus.mimo.sdk;

public final class PreferenceHelper {
    private static final String PREF_NAME;
    private static final String KEY_LONG;
    private static final String KEY_INT;
    public static final String KEY_STRING_ONE;

    private static PreferenceStore store;

    private static PreferenceStore getStore() {
        if (store == null) {
            store = new PreferenceStore(PREF_NAME);
        }
        return store;
    }

    public static void saveLong(long value) {
        getStore().putLong(KEY_LONG, value);
    }

    public static long loadLong() {
        // Returns 0 when no value has been saved.
        return getStore().getLong(KEY_LONG, 0);
    }

    public static void saveInt(int value) {
        getStore().putInt(KEY_INT, value);
    }

    public static int loadInt() {
        // Returns -1 when no value has been saved.
        return getStore().getInt(KEY_INT, -1);
    }

    static {
        // The static block assigns these names when the class loads, before any accessor can call
        // getStore.
        PREF_NAME = mimo_1011.s.s.s_2.d(new byte[]{}, "");
        KEY_LONG = mimo_1011.s.s.s_2.d(new byte[]{}, "");
        KEY_INT = mimo_1011.s.s.s_2.d(new byte[]{}, "");
        KEY_STRING_ONE = mimo_1011.s.s.s_2.d(new byte[]{}, "");
    }
}
