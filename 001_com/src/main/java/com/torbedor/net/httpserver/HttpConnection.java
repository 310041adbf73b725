package com.torbedor.net.httpserver;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/** Response writing for the local {@link HttpServer}. */
public final class HttpConnection {

    private HttpConnection() {
    }

    /**
     * Connection: close, so each socket carries one response. Accept-Ranges tells the client it
     * may ask for ranges.
     */
    public static void sendOkResponse(OutputStream out, long contentLength, String contentType) throws IOException {
        String head = "HTTP/1.1 200 OK\r\n"
                + "Content-Type: " + contentType + "\r\n"
                + "Content-Length: " + contentLength + "\r\n"
                + "Accept-Ranges: bytes\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
    }

    /** A partial response: bytes start to end of total, contentLength of them in the body. */
    public static void sendOkResponse(OutputStream out, long contentLength, String contentType, long start, long end,
                                      long total) throws IOException {
        // Range ends are inclusive: bytes 0-499/1000 covers 500 bytes.
        String head = "HTTP/1.1 206 Partial Content\r\n"
                + "Content-Type: " + contentType + "\r\n"
                + "Content-Length: " + contentLength + "\r\n"
                + "Content-Range: bytes " + start + "-" + end + "/" + total + "\r\n"
                + "Accept-Ranges: bytes\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
    }

    public static void send404Response(OutputStream out, String position) throws IOException {
        // Content-Length counts the UTF-8 bytes, not the characters, so the body is encoded first.
        byte[] body = ("Not found: " + position).getBytes("UTF-8");
        String head = "HTTP/1.1 404 Not Found\r\n"
                + "Content-Type: text/plain; charset=utf-8\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
        out.write(body);
        // Flushed here, unlike the header-only responses, whose body the caller writes.
        out.flush();
    }

    /** Writes the script part that goes in front of a page's body. */
    public static void sendScrollJS(OutputStream out, byte[] script) throws IOException {
        // A null script writes nothing, leaving the body as it is.
        if (script != null) {
            out.write(script);
        }
    }

    /** The content type of a path, by its extension. */
    public static String getContentType(String path) {
        // Lower-cased with Locale.US, so "PNG" matches png under any default locale.
        String p = path == null ? "" : path.toLowerCase(Locale.US);
        // The query is cut before the extension is found: "a.js?v=2" gives js.
        int q = p.indexOf('?');
        if (q >= 0) {
            p = p.substring(0, q);
        }
        int dot = p.lastIndexOf('.');
        // With no dot the extension is empty, which gives application/octet-stream.
        String ext = dot >= 0 ? p.substring(dot + 1) : "";
        switch (ext) {
            case "htm":
            case "html":
                return "text/html";
            case "xhtml":
            case "xht":
                return "application/xhtml+xml";
            case "css":
                return "text/css";
            case "js":
                return "application/x-javascript";
            case "txt":
                return "text/plain";
            case "xml":
                return "text/xml";
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "gif":
                return "image/gif";
            case "bmp":
                return "image/bmp";
            case "svg":
                return "image/svg+xml";
            case "webp":
                return "image/webp";
            case "ttf":
            case "otf":
                return "application/x-font-ttf";
            case "mp3":
                return "audio/mpeg";
            case "mp4":
                return "video/mp4";
            default:
                return "application/octet-stream";
        }
    }
}
