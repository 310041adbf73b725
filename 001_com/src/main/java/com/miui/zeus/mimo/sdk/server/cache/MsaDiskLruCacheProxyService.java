package com.miui.zeus.mimo.sdk.server.cache;

import android.content.Context;

/**
 * The system ad service's shared file cache, reached by file key: load copies a file from it into the
 * app's cache, save hands one to it. The service's interface is not part of this SDK copy, so every call
 * answers STATUS_NO_SERVICE and callers keep to their own cache (their non-zero-status path).
 */
public class MsaDiskLruCacheProxyService {
    public static final int STATUS_OK = 0;
    public static final int STATUS_NO_SERVICE = -1;

    public MsaDiskLruCacheProxyService(Context context) {
    }

    /**
     * The key is never read, so a null or empty key gets the same STATUS_NO_SERVICE answer.
     */
    public int load(String fileKey) {
        return STATUS_NO_SERVICE;
    }

    /**
     * Always STATUS_NO_SERVICE, whatever the key.
     */
    public int save(String fileKey) {
        return STATUS_NO_SERVICE;
    }
}
