package com.ta.utdid2.common.utils;

/**
 * Text checks of the UTDID storage.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        // Only null and "" count as empty; " " does not.
        return s == null || s.length() == 0;
    }
}
