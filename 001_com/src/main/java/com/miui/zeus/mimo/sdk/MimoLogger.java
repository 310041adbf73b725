package com.miui.zeus.mimo.sdk;

import com.xiaomi.onetrack.util.OneTrackLogger;

import java.util.Locale;

/**
 * Log of the ad SDK with format arguments: the message is a String.format pattern, filled with
 * the arguments; a Throwable as last argument is logged as the cause. Goes to OneTrackLogger, so debug
 * and info lines are written only in debug mode.
 */
public final class MimoLogger {
    private MimoLogger() {
    }

    private static String format(String msg, Object[] args) {
        if (msg == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(Locale.US, msg, args);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder(msg);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }

    private static Throwable cause(Object[] args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }

    public static void debug(String tag, String msg, Object... args) {
        Throwable t = cause(args);
        if (t != null) {
            OneTrackLogger.debug(tag, format(msg, args), t);
        } else {
            OneTrackLogger.debug(tag, format(msg, args));
        }
    }

    public static void info(String tag, String msg, Object... args) {
        OneTrackLogger.info(tag, format(msg, args));
    }

    public static void error(String tag, String msg, Object... args) {
        Throwable t = cause(args);
        if (t != null) {
            OneTrackLogger.error(tag, format(msg, args), t);
        } else {
            OneTrackLogger.error(tag, format(msg, args));
        }
    }

    public static void d(String tag, String msg, Object... args) {
        debug(tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        error(tag, msg, args);
    }
}
