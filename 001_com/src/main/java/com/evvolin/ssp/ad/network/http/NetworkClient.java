package com.evvolin.ssp.ad.network.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evvolin.ssp.ad.network.request.model.AdRequestParams;
import com.evvolin.ssp.ad.statusbar.AdLogger;
import com.evvolin.ssp.open.AdError;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's server calls off the main thread through {@link HttpUtils} and answers on the main
 * thread. An empty url (no server set) fails at once with {@link #ERROR_NO_SERVER}.
 */
public final class NetworkClient {
    public static final int ERROR_NO_SERVER = 40001;
    public static final int ERROR_NETWORK = 40002;
    public static final int ERROR_HTTP = 40003;

    private static final NetworkClient INSTANCE = new NetworkClient();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NetworkClient() {
    }

    public static NetworkClient getInstance() {
        return INSTANCE;
    }

    public void post(String url, String appId, AdRequestParams params, Callbacks.AdLoadCallback callback) {
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        if (appId != null) {
            header.put("app_id", appId);
        }
        byte[] body = (params == null ? "{}" : params.toJson()).getBytes(StandardCharsets.UTF_8);
        call(url, "POST", header, body, callback);
    }

    public void get(String url, Callbacks.InitCallback callback) {
        call(url, "GET", new HashMap<>(), null, callback);
    }

    private void call(final String url, final String method, final Map<String, String> header, final byte[] body,
                      final Callbacks.ResponseCallback callback) {
        if (TextUtils.isEmpty(url)) {
            fail(callback, new AdError(ERROR_NO_SERVER, "no ad server"));
            return;
        }
        executor.execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = HttpUtils.getHttpURLConnection(url, method, 10000, header, body == null);
                if (body != null) {
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body);
                    }
                }
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    fail(callback, new AdError(ERROR_HTTP, "http " + code));
                    return;
                }
                final HttpResponse response = new HttpResponse();
                response.code = code;
                response.contentLength = conn.getContentLengthLong();
                try (InputStream in = conn.getInputStream()) {
                    response.inputByte = HttpUtils.toByteArray(in);
                }
                if (callback != null) {
                    mainHandler.post(() -> callback.onSuccess(response));
                }
            } catch (Exception e) {
                AdLogger.eNoClassName("NetworkClient", url + ": " + e);
                fail(callback, new AdError(ERROR_NETWORK, String.valueOf(e.getMessage())));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    private void fail(final Callbacks.ResponseCallback callback, final AdError error) {
        if (callback != null) {
            mainHandler.post(() -> callback.onFail(error));
        }
    }
}
