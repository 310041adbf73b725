package com.ap.android.trunk.sdk.core.net;

/**
 * Follows one plain HTTP request: before, the body or a failure (code and message), a cancel,
 * after.
 */
public interface HttpCallback {
    void before();

    /**
     * HttpHelper calls this only with the full body of a 200 answer, which may be empty.
     */
    void success(byte[] bytes);

    void fail(int code, String message);

    void cancel();

    void after();
}
