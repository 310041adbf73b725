package com.galtedor.adsdk.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * Network rules of downloads and video: downloads on a mobile network ask first, and video plays
 * by itself only on Wi-Fi.
 */
public final class AdDialogPolicy {
    private AdDialogPolicy() {
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkCapabilities caps = capabilities(context);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkCapabilities caps = capabilities(context);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkCapabilities caps = capabilities(context);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /** A download asks the user first unless it runs on Wi-Fi. */
    public static boolean needShowDialog(Context context) {
        // Also true when the network state can't be read, so an unknown network asks first.
        return !isWifiConnected(context);
    }

    /** Video starts by itself only on Wi-Fi. */
    public static boolean canAutoPlay(Context context) {
        return isWifiConnected(context);
    }

    /**
     * Gives null for a null context, a missing service, no active network or any exception. Every
     * check then reads false, so downloads ask and video waits.
     */
    private static NetworkCapabilities capabilities(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        } catch (Exception e) {
            return null;
        }
    }
}
