package com.xiaomi.onetrack.util;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * String and device-fact helpers of OneTrack and the ad SDK. Network use of OneTrack is off until
 * the host allows it (OneTrack.setAccessNetworkEnable); shouldSkip tells the senders so. No user
 * is signed in to OneTrack here, so the user id is empty.
 */
public final class StringUtils {
    private static volatile boolean networkAccessAllowed = false;

    private StringUtils() {
    }

    public static void setNetworkAccessAllowed(boolean allowed) {
        networkAccessAllowed = allowed;
    }

    /**
     * True when a sender (named by its log tag) must not go to the network now.
     */
    public static boolean shouldSkip(String tag) {
        if (!networkAccessAllowed) {
            OneTrackLogger.debug(tag, "network access is not allowed");
            return true;
        }
        return false;
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /** A usable OAID: not empty and not all zeros. */
    public static boolean isValid(String id) {
        return !TextUtils.isEmpty(id) && !id.replace("0", "").replace("-", "").isEmpty();
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isInteger(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        try {
            Integer.parseInt(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean parseBoolean(String s, boolean def) {
        if (TextUtils.isEmpty(s)) {
            return def;
        }
        String v = s.trim();
        if ("true".equalsIgnoreCase(v) || "1".equals(v)) {
            return true;
        }
        if ("false".equalsIgnoreCase(v) || "0".equals(v)) {
            return false;
        }
        return def;
    }

    public static int parseInt(String s, int def) {
        try {
            return TextUtils.isEmpty(s) ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long parseLong(String s, long def) {
        try {
            return TextUtils.isEmpty(s) ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The number with the given count of decimals, dot as separator. */
    public static String formatDouble(double value, int decimals) {
        return String.format(Locale.US, "%." + Math.max(0, decimals) + "f", value);
    }

    public static String getModel() {
        return nullToEmpty(Build.MODEL);
    }

    public static String getDevice() {
        return nullToEmpty(Build.DEVICE);
    }

    public static String getOsVersion() {
        return nullToEmpty(Build.VERSION.RELEASE);
    }

    public static String getRegion() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The app runs in its home market, not as an international build. */
    public static boolean isInternational() {
        return false;
    }

    public static String getUserId() {
        return "";
    }
}
