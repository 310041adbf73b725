package com.telrono.advlib.__remote__.core.common.util;

import android.content.Context;
import android.webkit.WebSettings;

/** The browser user agent sent with ad requests. */
public final class UserAgentUtils {
    private UserAgentUtils() {
    }

    /** The WebView's default user agent, else the system's http agent, else "". */
    public static String getUserAgent(Context context) {
        try {
            if (context != null) {
                // getDefaultUserAgent can throw when the device has no WebView provider, and the
                // catch then falls back to the system property.
                return WebSettings.getDefaultUserAgent(context);
            }
        } catch (Throwable ignored) {
            // no WebView on this device
        }
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }
}
