package com.miui.zeus.mimo.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;

/**
 * Checks that the local video proxy answers: a ping request to the proxy's own port must come
 * back with the ping answer. The proxy hands such requests to serve.
 */
public class LocalProxyServer {
    private static final String PING_REQUEST = "ping";
    private static final String PING_RESPONSE = "ping ok";
    private final String host;
    private final int port;

    public LocalProxyServer(String host, int port) {
        this.host = CacheTrace.checkNotNull(host);
        this.port = port;
    }

    /**
     * Pings up to maxAttempts times, waiting twice as long each time, from timeoutMs on.
     */
    public boolean ping(int maxAttempts, int timeoutMs) {
        // For example, 3 attempts from 200 ms wait 200, 400 and 800 ms, each for connect and for
        // read. A maxAttempts of 0 or less returns false without trying.
        int timeout = timeoutMs;
        for (int attempt = 0; attempt < maxAttempts; attempt++) {
            if (pingOnce(timeout)) {
                return true;
            }
            timeout *= 2;
        }
        return false;
    }

    private boolean pingOnce(int timeout) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http", host, port, "/" + CommonUtils.urlEncode(PING_REQUEST));
            // NO_PROXY keeps a system proxy from taking the connection to the local port.
            connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[64];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // Only the exact answer bytes count. Any other body, even with a 200, is a failed
            // ping.
            return Arrays.equals(PING_RESPONSE.getBytes(), out.toByteArray());
        } catch (IOException e) {
            // A refused connection, a timeout or an error status all count as no answer.
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public boolean isProxyRequest(String request) {
        return PING_REQUEST.equals(request);
    }

    public void serve(Socket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        // No Content-Length is sent, and pingOnce reads to the end of the stream, so the socket
        // has to be closed after serve.
        out.write("HTTP/1.1 200 OK\n\n".getBytes());
        out.write(PING_RESPONSE.getBytes());
        out.flush();
    }
}
