package com.torbedor.iReader.app;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Values the app keeps in numbered slots: 1 the account's restore data, 2 the version in which
 * the reading preference was chosen.
 */
public class AppPreferenceHelper {

    /**
     * Slot 1 is stored as "app_preference_1". All slots share one key space, so reusing a number
     * overwrites the value.
     */
    private static String key(int slot) {
        return "app_preference_" + slot;
    }

    public static void saveValue(int slot, String value) {
        SPHelper.getInstance().setString(key(slot), value);
    }

    public static String getValue(int slot) {
        return SPHelper.getInstance().getString(key(slot), "");
    }

    public static boolean hasValue(int slot) {
        // A stored "" counts as no value, the same as a missing key.
        return SPHelper.getInstance().contains(key(slot)) && !getValue(slot).isEmpty();
    }

    public static void removeValue(int slot) {
        SPHelper.getInstance().remove(key(slot));
    }

    /** Records the app version in the slot (e.g. when the preference was chosen). */
    public static void recordVersion(int slot, String version) {
        // The three recording methods only save the value; they differ in name alone.
        saveValue(slot, version);
    }

    public static void recordPreference(int slot, String version) {
        saveValue(slot, version);
    }

    public static void saveVersion(int slot, String version) {
        saveValue(slot, version);
    }
}
