package com.torbedor.iReader.tools;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public class BASE64 {

    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // NO_WRAP means no line breaks on either side. Malformed text gives null rather than
            // an exception.
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            LOG.e(e);
            return null;
        }
    }

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
