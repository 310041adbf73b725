package com.telrono.advlib.__remote__.core.common.util;

import android.net.Uri;

import com.telrono.advlib.__remote__.__bootstrap__.LibInit;

/**
 * Names and versions of the library: short class names for log tags and messages, the library
 * version and its number, and whether a url goes to the library's own ad server.
 */
public final class ClassTagUtils {
    private static final String OWN_HOST_SUFFIX = "adserver.example";

    private ClassTagUtils() {
    }

    /** "a.b.Outer$Inner" becomes "Outer.Inner". */
    public static String formatName(String className) {
        if (className == null) {
            return "";
        }
        // With no dot, lastIndexOf gives -1 and the whole name is kept.
        String simple = className.substring(className.lastIndexOf('.') + 1);
        return simple.replace('$', '.');
    }

    /** The log tag of a class: its short name. */
    public static String getTag(String className) {
        return formatName(className);
    }

    public static String getVersion() {
        return LibInit.aisdk_lib_version;
    }

    /** "3.448" gives 3448: the digits of the version read as one number; 0 when there are none. */
    public static long parseVersionCode(String version) {
        if (version == null) {
            return 0;
        }
        // Every non-digit is dropped, so "3.4.48" and "34.48" both give 3448.
        String digits = version.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            // Digits beyond the long range, more than 19 of them, give 0.
            return 0;
        }
    }

    /** Whether the url's host is one of the library's own ad servers. */
    public static boolean isOwnUrl(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        // The leading dot matches only the host itself or its subdomains; "xadserver.example" does
        // not match.
        return host != null && (host.equals(OWN_HOST_SUFFIX) || host.endsWith("." + OWN_HOST_SUFFIX));
    }
}
