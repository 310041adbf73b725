package com.xiaomi.onetrack.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.xiaomi.onetrack.context.AppContext;

import java.security.SecureRandom;

/**
 * Base64 text of byte data (no line breaks), and the key that OneTrack's stored events are
 * encrypted with: 16 random bytes made on first use and kept in the app's private preferences
 * (only for this process while AppContext is not set).
 */
public final class Codec {
    private static final String PREFS = "onetrack_codec";
    private static final String KEY = "local_key";
    /**
     * Cached for the process once it is made or read, and guarded by getKey's class lock.
     */
    private static byte[] key;

    private Codec() {
    }

    public static String encode(byte[] data) {
        // NO_WRAP gives one line with no trailing newline. Null gives empty text.
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return text == null ? new byte[0] : Base64.decode(text, Base64.NO_WRAP);
    }

    /**
     * Synchronized so that two first callers cannot each make a different key.
     */
    public static synchronized byte[] getKey() {
        if (key != null) {
            return key;
        }
        Context context = AppContext.getContext();
        SharedPreferences prefs = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs == null ? null : prefs.getString(KEY, null);
        // A stored key wins over a new one, so events stored in earlier runs keep the key they
        // were encrypted with.
        if (stored != null) {
            key = decode(stored);
        } else {
            key = new byte[16];
            new SecureRandom().nextBytes(key);
            // Without a context the key lives only in memory. Once cached it is not written later,
            // even after AppContext is set.
            if (prefs != null) {
                prefs.edit().putString(KEY, encode(key)).apply();
            }
        }
        return key;
    }
}
