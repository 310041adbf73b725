package com.vivo.mobilead.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks made before an ad request.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * True when the device has no connected network.
     */
    public static boolean isNetworkUnavailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info == null || !info.isConnected();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * True when a request must not go out now: there is no network to send it on.
     */
    public static boolean isRequestBlocked(Context context) {
        // Only the network state decides here.
        return isNetworkUnavailable(context);
    }
}
