package com.torbedor.iReader.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network questions of the reading and listening screens.
 */
public class NetUtil {

    public static boolean isNetworkAvailable() {
        return NetUtil2.isNetworkAvailable();
    }

    public static boolean isNetInvalid() {
        return NetUtil2.isOffline();
    }

    /** "WIFI", "MOBILE" (with the mobile subtype, e.g. "MOBILE LTE"), or "" when offline. */
    public static String getNetTypeName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No service and no active network both count as offline.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "";
            }
            String sub = info.getSubtypeName();
            // "MOBILE" with subtype "LTE" gives "MOBILE LTE". A null or empty subtype adds
            // nothing, leaving just the type name.
            return info.getTypeName() + (sub == null || sub.isEmpty() ? "" : " " + sub);
        } catch (Throwable e) {
            return "";
        }
    }
}
