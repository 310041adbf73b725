package com.miui.zeus.mimo.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** The answer to an HttpRequest: status code and body stream (closed with the connection). */
public class HttpResponse {
    private final HttpURLConnection connection;
    private final int code;

    public HttpResponse(HttpURLConnection connection, int code) {
        this.connection = connection;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    /** The whole body as text. */
    public String readBody() throws IOException {
        try (InputStream is = getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public void close() {
        connection.disconnect();
    }
}
