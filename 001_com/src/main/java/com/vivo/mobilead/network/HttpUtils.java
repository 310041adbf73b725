package com.vivo.mobilead.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Helpers of the ad requests: header maps, the HTTPS setup and stream copying.
 */
public final class HttpUtils {
    private HttpUtils() {
    }

    /**
     * Keeps the first value of each named header; the status line (null name) is left out.
     */
    public static Map<String, String> toHeaderMap(Map<String, List<String>> fields) {
        Map<String, String> headers = new HashMap<>();
        if (fields == null) {
            return headers;
        }
        for (Map.Entry<String, List<String>> entry : fields.entrySet()) {
            // Headers with no values are skipped as well.
            if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                headers.put(entry.getKey(), entry.getValue().get(0));
            }
        }
        return headers;
    }

    /**
     * The shared setup of a host-named HTTPS connection: the platform's socket factory and host
     * name check.
     */
    public static void configureHttps(HttpsURLConnection connection) {
        // Both are the platform defaults, so certificates and host names are checked as on any
        // default HTTPS connection.
        connection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
        connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
    }

    /**
     * Copies the stream into out and closes out.
     */
    public static void writeToStream(InputStream in, OutputStream out) throws IOException {
        // in is left open for the caller. out is closed even when reading or writing fails.
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            out.close();
        }
    }
}
