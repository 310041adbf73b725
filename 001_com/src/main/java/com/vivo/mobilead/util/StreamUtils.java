package com.vivo.mobilead.util;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public final class StreamUtils {
    private StreamUtils() {
    }

    /**
     * Closes each non-null stream, ignoring failures.
     */
    public static void closeQuietly(Closeable... closeables) {
        // A null array does nothing, and a failure on one stream does not skip the streams after
        // it.
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
