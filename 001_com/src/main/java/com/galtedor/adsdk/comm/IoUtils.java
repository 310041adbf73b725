package com.galtedor.adsdk.comm;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Stream and file helpers of the image loaders and the crash reports. */
public final class IoUtils {
    /**
     * Used for both connecting and reading, so each phase waits at most 15 s.
     */
    private static final int TIMEOUT_MS = 15000;

    private IoUtils() {
    }

    /** Opens {@code url} for reading (redirects followed); the caller closes the stream. */
    public static InputStream openStream(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setInstanceFollowRedirects(true);
        // getResponseCode performs the request. Any status other than 200, including other 2xx
        // codes, is treated as an error.
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            // The connection is dropped here because no stream goes back to the caller to close.
            conn.disconnect();
            throw new IOException("http " + code + " for " + url);
        }
        return conn.getInputStream();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    /** Packs the file at srcPath into a new zip at zipPath; false when that fails. */
    public static boolean zip(String srcPath, String zipPath) {
        File src = new File(srcPath);
        // Only a plain file is packed. A missing path or a folder gives false and no zip is made.
        if (!src.isFile()) {
            return false;
        }
        byte[] buf = new byte[8192];
        try (java.io.FileInputStream in = new java.io.FileInputStream(src);
             java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zipPath))) {
            // The entry takes the bare file name, so the zip holds no folder path.
            out.putNextEntry(new java.util.zip.ZipEntry(src.getName()));
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.closeEntry();
            return true;
        } catch (IOException e) {
            // The streams are already closed at this point, so the half-written zip can be removed
            // and nothing is left at zipPath.
            new File(zipPath).delete();
            return false;
        }
    }
}
