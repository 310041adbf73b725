package com.xiaomi.onetrack.util;

/**
 * Makes a value fit for an event field: null becomes empty, surrounding blanks go.
 */
public final class ConvertUtil {
    private ConvertUtil() {
    }

    public static String convert(String value) {
        // Example: "  abc " gives "abc", and null gives "".
        return value == null ? "" : value.trim();
    }
}
