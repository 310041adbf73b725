package com.ap.android.trunk.sdk.core.net;

import java.util.Map;

/**
 * Follows one request to the ad server: before it goes out, its parsed answer or failure (code
 * and message), a cancel, and after it ended.
 */
public interface RequestCallback {
    void before();

    /**
     * RemoteConfigManager accepts a null map here.
     */
    void success(Map<String, Object> map);

    void fail(int code, String message);

    void cancel();

    void after();
}
