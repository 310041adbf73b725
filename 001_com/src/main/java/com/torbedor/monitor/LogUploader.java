package com.torbedor.monitor;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Posts monitor logs to the log server. A folder uploader sends the newest files of its folder
 * (at most maxFiles and maxSize bytes, with the meta data) as one body, gzip-compressed when the
 * config asks for it, and tells its listener when it starts and how it ended. upload(url, tag,
 * data) posts a ready body and answers the HTTP status (-1 when it could not be sent). The
 * "encrypt" setting is read but no encryption is done: the build holds no key for it.
 */
public class LogUploader {

    public interface UploadListener {
        void onUploadStart(LogUploader uploader);

        void onUploadFinished(LogUploader uploader, boolean success);
    }

    /**
     * Applies to the connect and to each read, not to the whole transfer.
     */
    private static final int TIMEOUT_MS = 15000;

    private final String dirPath;
    private final String fileName;
    private final String uploadUrl;
    private final String eventName;
    private UploadListener listener;
    private String metaData = "";
    private boolean compress;
    private boolean encrypt;
    /**
     * Without a config there is no limit on count or size.
     */
    private int maxFiles = Integer.MAX_VALUE;
    private int maxSize = Integer.MAX_VALUE;

    public LogUploader() {
        this(null, "", null, "");
    }

    public LogUploader(String dirPath, String fileName, String uploadUrl, String eventName) {
        this.dirPath = dirPath;
        this.fileName = fileName == null ? "" : fileName;
        this.uploadUrl = uploadUrl;
        this.eventName = eventName == null ? "" : eventName;
    }

    public void setUploadListener(UploadListener listener) {
        this.listener = listener;
    }

    public void loadConfig(Bundle config) {
        if (config == null) {
            return;
        }
        // Missing keys keep the current values, so a config changes only what it lists.
        metaData = config.getString("metaData", metaData);
        compress = config.getBoolean("compress", compress);
        encrypt = config.getBoolean("encrypt", encrypt);
        maxFiles = config.getInt("maxFiles", maxFiles);
        maxSize = config.getInt("maxSize", maxSize);
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public boolean isEncryptRequested() {
        return encrypt;
    }

    /**
     * Sends the folder's newest logs; runs on the calling thread.
     */
    public boolean upload() {
        // The listener hears of the start before any work and always of the end, since every
        // exception is caught below.
        if (listener != null) {
            listener.onUploadStart(this);
        }
        boolean success = false;
        try {
            byte[] body = collect();
            // An empty body or a missing URL sends nothing and counts as a failure.
            if (body.length > 0 && !TextUtils.isEmpty(uploadUrl)) {
                success = upload(uploadUrl, eventName, body) == HttpURLConnection.HTTP_OK;
            }
        } catch (Exception e) {
            success = false;
        }
        if (listener != null) {
            listener.onUploadFinished(this, success);
        }
        return success;
    }

    private byte[] collect() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!TextUtils.isEmpty(metaData)) {
            out.write(metaData.getBytes("UTF-8"));
            out.write('\n');
        }
        File dir = dirPath == null ? null : new File(dirPath);
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            List<File> list = new ArrayList<>(Arrays.asList(files));
            list.sort(new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Newest first by modification time.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            int count = 0;
            for (File file : list) {
                // Directories are skipped without counting; once maxFiles is reached no further
                // file is read.
                if (!file.isFile() || count >= maxFiles) {
                    continue;
                }
                // An empty fileName takes every file; otherwise only names starting with it.
                if (!TextUtils.isEmpty(fileName) && !file.getName().startsWith(fileName)) {
                    continue;
                }
                // maxSize counts uncompressed bytes, meta data included, and stops at the first
                // file that would pass it even if a smaller later file would fit. Example: maxSize
                // 1000, 900 bytes collected, a 200-byte file ends the loop.
                if (out.size() + file.length() > maxSize) {
                    break;
                }
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                count++;
            }
        }
        byte[] raw = out.toByteArray();
        // An empty body stays empty so upload() sees length 0 and sends nothing.
        if (!compress || raw.length == 0) {
            return raw;
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so the bytes are taken only after this
        // block.
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(raw);
        }
        return zipped.toByteArray();
    }

    /**
     * Posts data to url with the tag as its event name; the HTTP status, or -1.
     */
    public int upload(String url, String tag, byte[] data) {
        // -1 for no URL or no data, as for any failure to send.
        if (TextUtils.isEmpty(url) || data == null) {
            return -1;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            if (!TextUtils.isEmpty(tag)) {
                connection.setRequestProperty("X-Log-Tag", tag);
            }
            try (OutputStream os = connection.getOutputStream()) {
                os.write(data);
            }
            // Any status is answered; upload() counts only 200 as success.
            return connection.getResponseCode();
        } catch (Exception e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
