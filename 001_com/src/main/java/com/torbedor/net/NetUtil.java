package com.torbedor.net;

final class NetUtil {
    private NetUtil() {
    }

    /** True for null, empty, or the text "null". */
    static boolean isEmptyNull(String s) {
        // The text "null" counts in any case, so "NULL" and "Null" are empty too.
        return s == null || s.length() == 0 || "null".equalsIgnoreCase(s);
    }
}
