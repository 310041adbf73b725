package com.torbedor.iReader.wifi.http;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Headers of a request or of one multipart part; names are matched without regard to case. */
public class FileItemHeaders {

    /**
     * Keys are lower-cased. A repeated name keeps only its last value, at the place where it was
     * first added.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    /** Adds a "Name: value" line. */
    public void add(String line) {
        int colon = line.indexOf(':');
        // colon > 0 skips lines with no colon or an empty name, such as ": x".
        if (colon > 0) {
            headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
    }

    public String getHeader(String name) {
        return name == null ? null : headers.get(name.toLowerCase(Locale.ROOT));
    }
}
