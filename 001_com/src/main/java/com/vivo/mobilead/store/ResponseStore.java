package com.vivo.mobilead.store;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the bodies fetched from ad resource urls in memory, by url.
 */
public class ResponseStore {
    private static final ResponseStore INSTANCE = new ResponseStore();

    /**
     * Bodies stay until the process ends. A new save for the same url replaces the old body.
     */
    private final Map<String, byte[]> bodies = new HashMap<>();

    private ResponseStore() {
    }

    public static ResponseStore getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the body and keeps it for the url. False when there is no body, it is empty or it
     * cannot be read.
     */
    public Boolean save(String url, InputStream body) {
        if (url == null || body == null) {
            return false;
        }
        // The stream is read to its end but not closed here.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = body.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // An empty body is not stored, so the url keeps any earlier body.
            if (out.size() == 0) {
                return false;
            }
            synchronized (bodies) {
                bodies.put(url, out.toByteArray());
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Null when nothing was saved for the url.
     */
    public byte[] get(String url) {
        synchronized (bodies) {
            return bodies.get(url);
        }
    }
}
