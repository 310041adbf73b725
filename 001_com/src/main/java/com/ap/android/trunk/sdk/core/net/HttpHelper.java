package com.ap.android.trunk.sdk.core.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain GET requests on a worker thread; the callback runs on the main thread.
 */
public final class HttpHelper {
    /**
     * Two workers, so a third request waits until one of them is free.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HttpHelper() {
    }

    /**
     * before is posted ahead of the result on the same handler, so it always runs first. The
     * callback must not be null.
     */
    public static void get(final String url, final Map<String, String> headers, final HttpCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.before();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when no status arrives, for example when connecting fails.
                int code = -1;
                String message;
                byte[] body = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // 10 s to connect and 10 s between reads; a timeout lands in the catch.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    code = connection.getResponseCode();
                    message = connection.getResponseMessage();
                    // Only 200 reads the body. Any other status, 204 included, goes to fail with
                    // the server's code and message.
                    if (code == 200) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        in.close();
                        body = out.toByteArray();
                    }
                } catch (Exception e) {
                    // The code keeps what was reached: -1 when no status arrived, or 200 when
                    // reading the body failed.
                    message = String.valueOf(e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final byte[] result = body;
                final int resultCode = code;
                final String resultMessage = message;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any body that was read counts as success, even an empty one; after
                        // always follows.
                        if (result != null) {
                            callback.success(result);
                        } else {
                            callback.fail(resultCode, resultMessage);
                        }
                        callback.after();
                    }
                });
            }
        });
    }
}
