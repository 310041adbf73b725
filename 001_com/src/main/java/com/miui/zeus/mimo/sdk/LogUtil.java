/*
 * A logging wrapper over android.util.Log, gated by one static level. A call passes the gate only
 * when logLevel is at least the call's level, where 0 is error and 4 is verbose. Tags get a fixed
 * prefix, plain messages go through 3000-character chunking, and the throwable variants append a
 * stack trace with IP addresses masked. Only error-level calls end in Log.e; the other levels
 * build their text but write nothing.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import mimo_1011.strings.codec.StringDecoder;

public class LogUtil {
    private static final int LEVEL_DEBUG = 3;
    private static final int LEVEL_ERROR = 0;
    private static final int LEVEL_INFO = 2;
    private static final int LEVEL_VERBOSE = 4;
    private static final int LEVEL_WARN = 1;
    private static final int MAX_CHUNK_LENGTH = 3000;
    /**
     * Defaults to 1, so error and warn calls pass the gate. setDebugEnabled(true) raises it to
     * 1000, which is past every level.
     */
    private static int logLevel = 1;
    private static final String TAG_PREFIX = StringDecoder.decode(new byte[]{}, "");
    private static final String IP_REPLACEMENT = StringDecoder.decode(new byte[]{}, "");

    public static void setDebugEnabled(boolean enabled) {
        if (enabled) {
            logLevel = 1000;
        } else {
            logLevel = 1;
        }
    }

    public static void error(String tag, String info) {
        // The check passes for any logLevel of zero or more, which covers both values that
        // setDebugEnabled sets.
        if (logLevel >= 0) {
            logChunked(withTagPrefix(tag), info, 0);
        }
    }

    public static void errorWithThrowable(String tag, String info, Throwable tr) {
        if (logLevel >= 0) {
            // Written in a single Log.e call, with no chunking, so a long stack trace is not
            // split.
            Log.e(withTagPrefix(tag), formatWithStackTrace(info, tr));
        }
    }

    public static void warn(String tag, String info) {
        if (logLevel >= 1) {
            logChunked(withTagPrefix(tag), info, 1);
        }
    }

    // Below error level, messages with a throwable are only formatted, not written.
    public static void warnWithThrowable(String tag, String info, Throwable tr) {
        if (logLevel >= 1) {
            withTagPrefix(tag);
            formatWithStackTrace(info, tr);
        }
    }

    public static void info(String tag, String info) {
        if (logLevel >= 2) {
            logChunked(withTagPrefix(tag), info, 2);
        }
    }

    public static void infoWithThrowable(String tag, String info, Throwable tr) {
        if (logLevel >= 2) {
            withTagPrefix(tag);
            formatWithStackTrace(info, tr);
        }
    }

    public static void debug(String tag, String info) {
        if (logLevel >= 3) {
            logChunked(withTagPrefix(tag), info, 3);
        }
    }

    public static void debugWithThrowable(String tag, String info, Throwable tr) {
        if (logLevel >= 3) {
            withTagPrefix(tag);
            formatWithStackTrace(info, tr);
        }
    }

    public static void verbose(String tag, String info) {
        if (logLevel >= 4) {
            logChunked(withTagPrefix(tag), info, 4);
        }
    }

    public static void verboseWithThrowable(String tag, String info, Throwable tr) {
        if (logLevel >= 4) {
            withTagPrefix(tag);
            formatWithStackTrace(info, tr);
        }
    }

    // Splits the message into 3000-character chunks; only error-level chunks are written.
    private static void logChunked(String tag, String info, int level) {
        int start;
        if (TextUtils.isEmpty(info)) {
            return;
        }
        // A 7000-character message gives maxCount 2 and chunks 0-3000, 3000-6000 and 6000-7000. At
        // exactly 6000 characters the third pass has start equal to end and is skipped.
        int maxCount = info.length() / 3000;
        for (int i = 0; i <= maxCount; i++) {
            start = i * 3000;
            int end = Math.min(info.length(), (i + 1) * 3000);
            if (start < end) {
                String chunk = info.substring(start, end);
                if (level != 0) {
                    continue;
                }
                Log.e(tag, chunk);
            }
        }
    }

    public static String withTagPrefix(String tag) {
        return StringDecoder.decode(new byte[]{}, "") + tag;
    }

    private static String formatWithStackTrace(String info, Throwable tr) {
        // Appends the stack trace on a new line and replaces every match of Patterns.IP_ADDRESS in
        // it with a fixed string, so addresses inside exception text are not written out.
        return info + '\n' + Patterns.IP_ADDRESS.matcher(Log.getStackTraceString(tr)).replaceAll(StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Returns the text after the last occurrence of prefix, cutting one character past where it
     * starts; for example, "a.b.c" with "." gives "c". Returns null when either argument is empty,
     * and the text unchanged when prefix is absent.
     */
    private static String trimToLastSegment(String text, String prefix) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(prefix)) {
            return null;
        }
        if (text.contains(prefix)) {
            return text.substring(text.lastIndexOf(prefix) + 1);
        }
        return text;
    }
}
