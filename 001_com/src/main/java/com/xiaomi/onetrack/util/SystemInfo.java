package com.xiaomi.onetrack.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.xiaomi.onetrack.context.AppContext;

/**
 * System facts of the OneTrack events. The system sets no international flag here, so the
 * configuration decides.
 */
public final class SystemInfo {
    private SystemInfo() {
    }

    /**
     * Always false; isInternational does not read this flag.
     */
    public static boolean hasInternationalFlag() {
        return false;
    }

    public static boolean isInternational() {
        return StringUtils.isInternational();
    }

    /** "WIFI", "MOBILE", another type name, or "NONE" with no connection (or no context yet). */
    public static String getNetworkType() {
        Context context = AppContext.getContext();
        if (context == null) {
            return "NONE";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getSystemService may answer null, which is treated like having no network.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            // Upper-cased with Locale.US so that a Turkish default locale cannot turn "WIFI" into
            // a dotted capital I.
            return info.getTypeName() == null ? "UNKNOWN" : info.getTypeName().toUpperCase(java.util.Locale.US);
        } catch (Exception e) {
            // Any failure, such as a missing network-state permission, reads as no connection.
            return "NONE";
        }
    }

    public static String getOsVersion() {
        return StringUtils.getOsVersion();
    }

    public static String getRomVersion() {
        return StringUtils.nullToEmpty(Build.VERSION.INCREMENTAL);
    }

    public static String getRegion() {
        return StringUtils.getRegion();
    }

    public static String getBuildNumber() {
        return StringUtils.nullToEmpty(Build.DISPLAY);
    }

    public static String getSessionId() {
        return AppContext.getSessionId();
    }
}
