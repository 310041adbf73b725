package com.torbedor.iReader.wifi.liteserver;

import com.torbedor.iReader.wifi.http.FileItemHeaders;
import com.torbedor.iReader.wifi.http.HttpHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP request on the WiFi transfer server's socket: the request line and headers are read at
 * once; the body stays in the stream for the action (see {@link HttpHelper}).
 */
public class LiteHttpConnection {

    private final Socket socket;
    private final BufferedInputStream input;
    private final FileItemHeaders headers = new FileItemHeaders();
    private String method = "";
    private String path = "";

    public LiteHttpConnection(Socket socket) throws IOException {
        this.socket = socket;
        this.input = new BufferedInputStream(socket.getInputStream());
        String requestLine = readLine(input);
        if (requestLine != null) {
            String[] parts = requestLine.split(" ");
            if (parts.length > 1) {
                method = parts[0];
                path = parts[1];
            }
        }
        String line;
        while ((line = readLine(input)) != null && line.length() > 0) {
            headers.add(line);
        }
    }

    /** One line without its CRLF, read as UTF-8; null at the end of the stream. */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    public Socket getSocket() {
        return socket;
    }

    public InputStream getInputStream() {
        return input;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public FileItemHeaders getHeaders() {
        return headers;
    }

    public HttpHelper getHttpHelper() {
        return new HttpHelper(this);
    }
}
