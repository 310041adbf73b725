package com.telrono.advlib.__remote__.core.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/** The kind of network the device is on, as the ad request counts it. */
public final class NetworkUtils {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_CELLULAR = 2;
    public static final int TYPE_ETHERNET = 3;

    private NetworkUtils() {
    }

    public static int getNetworkType() {
        Context context = AppContextProvider.getContext();
        if (context == null) {
            return TYPE_UNKNOWN;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetwork needs API level 23. With no active network the capabilities are
            // null, and the result is TYPE_UNKNOWN.
            NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (caps == null) {
                return TYPE_UNKNOWN;
            }
            // The order decides which type is given for a network with several transports: Wi-Fi
            // first, then cellular, then Ethernet.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return TYPE_WIFI;
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return TYPE_CELLULAR;
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return TYPE_ETHERNET;
            }
        } catch (Exception ignored) {
            // no permission or no service
        }
        // Other transports, a missing service and any exception all give TYPE_UNKNOWN.
        return TYPE_UNKNOWN;
    }
}
