package com.galtedor.adsdk.comm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The SDK's own id for this install: made once, then kept in the SDK's preferences. */
public final class UidUtil {
    private static final String PREFS = "galtedor_uid";
    private static final String KEY_UID = "uid";

    private UidUtil() {
    }

    /**
     * Synchronized, so two first calls cannot create and store two different ids.
     */
    public static synchronized String getUid(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = sp.getString(KEY_UID, null);
        if (uid == null) {
            // A random UUID without its dashes: 32 hex characters.
            uid = UUID.randomUUID().toString().replace("-", "");
            // apply writes to disk in the background, but later reads in this process see the new
            // value at once.
            sp.edit().putString(KEY_UID, uid).apply();
        }
        return uid;
    }
}
