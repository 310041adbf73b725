package cn.evvitra.ad.inland.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes what the SDK stores locally as Base64 (UTF-8 text, no line breaks) and reads it back.
 */
public final class Base64Utils {
    private Base64Utils() {
    }

    public static String encrypt(String text) {
        // NO_WRAP keeps the result on one line, so it can be stored as a single value.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decrypt(String encoded) {
        // Text that is not Base64 makes decode throw IllegalArgumentException.
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
