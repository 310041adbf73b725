package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.base.BaseMimoDownloadListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Hands a download listener to the landing page activity under a key (an Intent cannot carry it). */
public final class DownloadListenerCache {
    private static final DownloadListenerCache INSTANCE = new DownloadListenerCache();

    private final Map<String, BaseMimoDownloadListener> listeners = new ConcurrentHashMap<>();

    private DownloadListenerCache() {
    }

    public static DownloadListenerCache getInstance() {
        return INSTANCE;
    }

    public void put(String key, BaseMimoDownloadListener listener) {
        if (key != null && listener != null) {
            listeners.put(key, listener);
        }
    }

    public BaseMimoDownloadListener remove(String key) {
        return key == null ? null : listeners.remove(key);
    }
}
