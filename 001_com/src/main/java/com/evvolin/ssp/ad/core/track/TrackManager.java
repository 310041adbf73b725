package com.evvolin.ssp.ad.core.track;

import android.content.Context;

import com.evvolin.ssp.ad.core.proto.model.AdMessage;
import com.evvolin.ssp.ad.network.http.HttpUtils;
import com.evvolin.ssp.ad.statusbar.AdLogger;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls a creative's tracking links for an event, with the macros ({@code __WIDTH__}, ...) of the
 * event filled in. Calls run off the main thread; a failed call is logged and dropped.
 */
public final class TrackManager {
    private static volatile TrackManager instance;
    /**
     * One thread sends every tracking call in queue order, so a slow or hanging link holds back
     * the calls queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TrackManager(Context context) {
    }

    public static TrackManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TrackManager.class) {
                if (instance == null) {
                    instance = new TrackManager(context);
                }
            }
        }
        return instance;
    }

    public void dealTrack(AdMessage.Creative creative, HashMap<String, String> macros, int type) {
        if (creative == null) {
            return;
        }
        List<String> urls = creative.getTrackingUrls(type);
        for (String url : urls) {
            // Macros are filled in on the caller's thread before queueing, so a later change to
            // the map does not reach calls already queued.
            final String target = replaceMacros(url, macros);
            executor.execute(() -> {
                HttpURLConnection conn = null;
                try {
                    conn = HttpUtils.getHttpURLConnection(target);
                    // getResponseCode sends the request if it has not been sent yet; the response
                    // body is never read.
                    AdLogger.dNoClassName("track " + conn.getResponseCode() + " " + target);
                } catch (Exception e) {
                    AdLogger.eNoClassName("dealTrack", target + ": " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            });
        }
    }

    /**
     * Replaces every literal occurrence of each key (String.replace, not regex). A null url or map
     * returns the url unchanged. An entry with a null key or value is skipped, so that macro stays
     * in the url. HashMap order is unspecified, so a value that itself holds another key may or
     * may not be replaced again.
     */
    private static String replaceMacros(String url, Map<String, String> macros) {
        if (url == null || macros == null) {
            return url;
        }
        String result = url;
        for (Map.Entry<String, String> e : macros.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                result = result.replace(e.getKey(), e.getValue());
            }
        }
        return result;
    }
}
