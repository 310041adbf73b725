package com.ap.android.trunk.sdk.core.utils;

import android.util.Base64;

/**
 * Text helpers of the AP SDK.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** The UTF-8 text of Base64 data, or null when it is not Base64. */
    public static String base64Decode(String text) {
        // Null input gives null, the same as text that does not decode.
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** True when every character is printable ASCII (32 to 126). */
    public static boolean isAsciiPrintable(String text) {
        if (text == null) {
            return false;
        }
        // Tab and newline fail too, being below 32; an empty string passes.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 32 || c > 126) {
                return false;
            }
        }
        return true;
    }
}
