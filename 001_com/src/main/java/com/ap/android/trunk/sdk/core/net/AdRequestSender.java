package com.ap.android.trunk.sdk.core.net;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Sends the SDK's API requests (ad loads, config) to the AP ad server. No server address is
 * configured in this build (getApiUrl is empty for every API), so each request fails at once:
 * the caller's before, fail and after run on the main thread, which is the no-fill path.
 */
public final class AdRequestSender {
    /** Code of a request that could not go out: no server address for its API. */
    public static final int ERROR_NO_SERVER = -1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdRequestSender() {
    }

    /** The server address of an API; empty when none is configured. */
    public static String getApiUrl(String apiKey) {
        // The same empty result for every key, so no request ever reaches the network.
        return "";
    }

    /**
     * request and sendRequest behave the same; both send unencrypted.
     */
    public static void request(String api, Map<String, Object> params, RequestCallback callback) {
        sendRequestWithFlag(api, params, false, callback);
    }

    public static void sendRequest(String api, Map<String, Object> params, RequestCallback callback) {
        sendRequestWithFlag(api, params, false, callback);
    }

    /**
     * encrypt asks for the body to be sent encrypted; it does not matter while no server is set.
     */
    public static void sendRequestWithFlag(final String api, Map<String, Object> params, boolean encrypt,
                                           final RequestCallback callback) {
        // With a null callback there is nothing to report, so nothing is posted.
        if (callback == null) {
            return;
        }
        // Posted rather than run inline, so the callbacks arrive after the caller returns, in the
        // order before, fail, after.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.before();
                callback.fail(ERROR_NO_SERVER, "no server address for " + api);
                callback.after();
            }
        });
    }
}
