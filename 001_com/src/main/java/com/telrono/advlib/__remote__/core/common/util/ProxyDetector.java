package com.telrono.advlib.__remote__.core.common.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Whether the device's traffic goes through an HTTP proxy (the system proxy settings).
 */
public final class ProxyDetector {
    private ProxyDetector() {
    }

    public static boolean isProxy(Context context) {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        try {
            // A missing port counts as -1, so a host without a port reads as no proxy, and so does
            // a port that is not a number.
            return Integer.parseInt(port == null ? "-1" : port) != -1;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
