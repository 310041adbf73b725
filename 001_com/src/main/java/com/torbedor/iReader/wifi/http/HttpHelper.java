package com.torbedor.iReader.wifi.http;

import com.torbedor.iReader.wifi.liteserver.LiteHttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Reads the multipart/form-data body of a WiFi transfer request into files. */
public class HttpHelper {

    private final LiteHttpConnection connection;
    private InputStream in;
    private long consumed;

    public HttpHelper(LiteHttpConnection connection) {
        this.connection = connection;
    }

    /**
     * Receives every part of the body. File parts are written to the callback's streams; the
     * returned list holds the parts read (an empty list when checkHeaders stopped the upload or the
     * body is not multipart).
     */
    public List<UploadPart> receiveFiles(UploadCallback callback) throws IOException {
        List<UploadPart> parts = new ArrayList<>();
        FileItemHeaders headers = connection.getHeaders();
        if (callback.checkHeaders(headers)) {
            return parts;
        }
        String boundary = boundaryOf(headers.getHeader("Content-Type"));
        if (boundary == null) {
            return parts;
        }
        long total = -1;
        try {
            total = Long.parseLong(headers.getHeader("Content-Length"));
        } catch (Exception e) {
            // no length given: progress is reported against -1
        }
        in = connection.getInputStream();
        consumed = 0;
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The body starts with the delimiter without its leading CRLF.
        if (!copyUntil(delimiter, 2, null)) {
            return parts;
        }
        while (true) {
            int a = read();
            int b = read();
            if (a == '-' && b == '-') {
                break;
            }
            FileItemHeaders partHeaders = new FileItemHeaders();
            String line;
            while ((line = readLine()) != null && line.length() > 0) {
                partHeaders.add(line);
            }
            String disposition = partHeaders.getHeader("Content-Disposition");
            UploadPart part = new UploadPart(paramOf(disposition, "name"), paramOf(disposition, "filename"), partHeaders);
            OutputStream out = null;
            try {
                out = callback.createOutputStream(part);
            } catch (Exception e) {
                throw new IOException(e);
            }
            boolean found;
            try {
                found = copyUntil(delimiter, 0, out);
            } finally {
                if (out != null) {
                    out.close();
                }
            }
            parts.add(part);
            callback.onProgress(total, consumed, parts.size());
            if (!found) {
                break;
            }
        }
        // the closing CRLF after the last delimiter
        readLine();
        callback.onProgress(total, consumed, parts.size());
        return parts;
    }

    private int read() throws IOException {
        int b = in.read();
        if (b >= 0) {
            consumed++;
        }
        return b;
    }

    private String readLine() throws IOException {
        StringBuilder raw = new StringBuilder();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        int b;
        while ((b = read()) != -1 && b != '\n') {
            if (b != '\r') {
                bytes.write(b);
            }
        }
        if (b == -1 && bytes.size() == 0) {
            return null;
        }
        raw.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        return raw.toString();
    }

    /**
     * Copies bytes to out (null drops them) until the delimiter; matched bytes of the delimiter
     * count as already read. The delimiter holds '\r' only first, so a mismatch can only restart
     * at the byte that broke it. False when the stream ended first.
     */
    private boolean copyUntil(byte[] delimiter, int matched, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count = 0;
        int b;
        while ((b = read()) != -1) {
            if (b == (delimiter[matched] & 0xff)) {
                matched++;
                if (matched == delimiter.length) {
                    if (out != null && count > 0) {
                        out.write(buffer, 0, count);
                    }
                    return true;
                }
                continue;
            }
            if (matched > 0) {
                for (int i = 0; i < matched; i++) {
                    if (count == buffer.length) {
                        if (out != null) {
                            out.write(buffer, 0, count);
                        }
                        count = 0;
                    }
                    buffer[count++] = delimiter[i];
                }
                matched = 0;
                if (b == (delimiter[0] & 0xff)) {
                    matched = 1;
                    continue;
                }
            }
            if (count == buffer.length) {
                if (out != null) {
                    out.write(buffer, 0, count);
                }
                count = 0;
            }
            buffer[count++] = (byte) b;
        }
        if (out != null && count > 0) {
            out.write(buffer, 0, count);
        }
        return false;
    }

    private static String boundaryOf(String contentType) {
        String boundary = paramOf(contentType, "boundary");
        return boundary == null || boundary.length() == 0 ? null : boundary;
    }

    /** A parameter of a header value such as: form-data; name="file"; filename="a.txt". */
    private static String paramOf(String value, String name) {
        if (value == null) {
            return null;
        }
        for (String piece : value.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }
}
