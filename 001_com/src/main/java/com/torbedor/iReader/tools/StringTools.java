package com.torbedor.iReader.tools;

/**
 * StringUtil's checks under another name.
 */
public class StringTools {

    public static boolean isEmpty(String s) {
        return StringUtil.isEmpty(s);
    }

    /**
     * True for null, or text that is empty after trim.
     */
    public static boolean isBlank(String s) {
        return StringUtil.isBlank(s);
    }
}
