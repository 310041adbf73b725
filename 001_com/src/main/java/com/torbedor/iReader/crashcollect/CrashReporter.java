package com.torbedor.iReader.crashcollect;

import java.util.Map;

/**
 * Reports of errors that the app caught, written as records by CrashHandler.
 */
public class CrashReporter {

    /**
     * Joins the parts with " | " and skips the null ones. ("Read", "open failed", {id=3}) gives
     * "Read | open failed | {id=3}"; a null first part makes the text start with " | ".
     */
    private static String describe(String first, String second, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (first != null) {
            sb.append(first);
        }
        if (second != null) {
            sb.append(" | ").append(second);
        }
        if (params != null && !params.isEmpty()) {
            sb.append(" | ").append(params);
        }
        return sb.toString();
    }

    /**
     * tag is placed before msg in the record.
     */
    public static void report(String msg, String tag, Throwable throwable, Map<String, String> appendData) {
        CrashHandler.write(CrashCollectConstants.TYPE_ERROR, describe(tag, msg, appendData), throwable);
    }

    /**
     * page is placed before message in the record.
     */
    public static void reportError(String message, String page, Throwable throwable, Map<String, String> customMap) {
        CrashHandler.write(CrashCollectConstants.TYPE_ERROR, describe(page, message, customMap), throwable);
    }

    /**
     * Custom records carry no stack trace unless a throwable is passed.
     */
    public static void reportCustom(String type, String msg) {
        CrashHandler.write(CrashCollectConstants.TYPE_CUSTOM, describe(type, msg, null), null);
    }

    public static void reportCustomWithMap(String type, String msg, Map<String, String> params) {
        CrashHandler.write(CrashCollectConstants.TYPE_CUSTOM, describe(type, msg, params), null);
    }

    public static void reportCustomWithMap(String type, String msg, Throwable throwable, Map<String, String> params) {
        CrashHandler.write(CrashCollectConstants.TYPE_CUSTOM, describe(type, msg, params), throwable);
    }
}
