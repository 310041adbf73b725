package com.dorbetor.store;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request to the mediation server. Running it sends {@link #getBody()} to {@link #getUrl()} and
 * hands the answer to its {@link MediaListener}: any HTTP answer goes to onError(response) (the
 * listener checks the code), a failure to reach the server goes to onEvent(error).
 */
public abstract class BaseTask implements RequestMode {
    private static final int TIMEOUT_MS = 10000;

    protected final HttpMethod method;
    private MediaListener listener;

    protected BaseTask(HttpMethod method) {
        this.method = method;
    }

    public void setListener(MediaListener listener) {
        this.listener = listener;
    }

    public abstract String getUrl() throws Exception;

    /** The request body; null sends none. */
    public byte[] getBody() {
        return null;
    }

    /** Sets the task's headers on the connection. */
    public void configureConnection(HttpURLConnection connection) {
    }

    @Override
    public SaveMode getMode() {
        return SaveMode.ADD_NEW;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        HttpResponse response;
        try {
            conn = (HttpURLConnection) new URL(getUrl()).openConnection();
            conn.setRequestMethod(method.value);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            configureConnection(conn);
            byte[] body = getBody();
            if (body != null && method == HttpMethod.Post) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            byte[] data = null;
            if (code == HttpURLConnection.HTTP_OK) {
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = in.read(chunk)) != -1) {
                        buffer.write(chunk, 0, n);
                    }
                    data = buffer.toByteArray();
                }
            }
            response = new HttpResponse(code, data);
        } catch (Exception e) {
            AdLog.log(getName(), "request failed: " + e);
            if (listener != null) {
                listener.onEvent(new RequestError("-9001", String.valueOf(e.getMessage())));
            }
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (listener != null) {
            try {
                listener.onError(response);
            } catch (Exception e) {
                listener.onEvent(new RequestError("-9002", String.valueOf(e.getMessage())));
            }
        }
    }
}
