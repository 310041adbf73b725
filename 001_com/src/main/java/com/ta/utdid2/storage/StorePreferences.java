package com.ta.utdid2.storage;

import java.util.Map;

/**
 * Preferences kept in a file outside the app's private storage (see FileStore), with the
 * SharedPreferences-like reads and an editor whose changes are written on commit.
 */
public interface StorePreferences {

    /** Whether the backing file exists. */
    boolean exists();

    Map<String, ?> getAll();

    String getString(String key, String defValue);

    int getInt(String key, int defValue);

    long getLong(String key, long defValue);

    float getFloat(String key, float defValue);

    boolean getBoolean(String key, boolean defValue);

    boolean contains(String key);

    StoreEditor edit();

    interface StoreEditor {
        /**
         * In FilePreferences a null value removes the key.
         */
        StoreEditor putString(String key, String value);

        StoreEditor putInt(String key, int value);

        StoreEditor putLong(String key, long value);

        StoreEditor putFloat(String key, float value);

        StoreEditor putBoolean(String key, boolean value);

        StoreEditor remove(String key);

        /**
         * Clear empties the stored values before this editor's removes and puts are applied,
         * whatever the call order.
         */
        StoreEditor clear();

        /** Writes the file; false when it could not be written. */
        boolean commit();
    }
}
