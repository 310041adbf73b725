package com.dorbetor.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks a server answer (gzip bodies are inflated, others are returned as they are), and decodes
 * a url's %-escapes for the video cache's file names.
 */
public final class MessageDecoder {
    private MessageDecoder() {
    }

    /** The url with its %-escapes decoded (UTF-8); a url that can't be decoded comes back as given. */
    public static String decode(String url) {
        if (url == null) {
            return "";
        }
        try {
            return java.net.URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Inflates a body that starts with the gzip magic bytes 0x1f 0x8b. Any other body, including
     * one shorter than two bytes, is returned as the same array.
     */
    public static byte[] decode(byte[] body) throws IOException {
        if (body == null) {
            throw new IOException("empty body");
        }
        // The & 0xff turns each signed byte into 0..255 so it can be compared with 0x1f and 0x8b.
        if (body.length < 2 || (body[0] & 0xff) != 0x1f || (body[1] & 0xff) != 0x8b) {
            return body;
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        }
    }
}
