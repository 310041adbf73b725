package com.torbedor.iReader.tools;

/**
 * Short names of StringUtil's checks.
 */
public class STR {

    public static boolean isEmpty(String s) {
        return StringUtil.isEmpty(s);
    }

    public static boolean isEmptyNull(String s) {
        // What counts as empty is StringUtil's rule; this only passes the call on.
        return StringUtil.isEmptyNull(s);
    }
}
