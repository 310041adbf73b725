package com.torbedor.iReader.tools;

/**
 * StringUtil's check under another name.
 */
public class StrUtil {

    /**
     * The same answer as StringUtil.isEmpty: true for null or zero length.
     */
    public static boolean isEmpty(String s) {
        return StringUtil.isEmpty(s);
    }
}
