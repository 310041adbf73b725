package com.dorvadex.ddRead.monitor;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends third-party monitoring pings (show and click) for the hosts that were registered with
 * {@link #addSupportedHost}. It is off until {@link #setEnabled} turns it on.
 */
public final class UtsHandler {

    private static volatile boolean enabled;
    private static final java.util.Set<String> supportedHosts =
            java.util.Collections.synchronizedSet(new java.util.HashSet<String>());
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private UtsHandler() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void addSupportedHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            supportedHosts.add(host);
        }
    }

    public static boolean isSupportedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            String host = new URL(url).getHost();
            return host != null && supportedHosts.contains(host);
        } catch (Exception e) {
            return false;
        }
    }

    public static void reportShow(String url) {
        if (!enabled || !isSupportedUrl(url)) {
            return;
        }
        ping(url);
    }

    public static void reportClick(String url) {
        if (!enabled || !isSupportedUrl(url)) {
            return;
        }
        ping(url);
    }

    static void ping(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.getResponseCode();
                } catch (Exception e) {
                    // a lost ping is not retried
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
