package com.torbedor.iReader.app;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Values put into request parameters: Base64 (url-safe, no padding) of the UTF-8 text; "" for
 * none.
 */
public class EncodeUtil {

    public static String encode(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // For example "ab" gives "YWI": no '=' padding and no '+' or '/' for urls to escape.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
