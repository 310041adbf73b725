package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;

import com.ap.android.trunk.sdk.core.APCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads small ad assets into the cache folder "ap_small" (file named by the url's MD5), on
 * a worker thread; a file already there is used again.
 */
public final class SmallFileLoader {
    /**
     * One thread, so loads run one at a time and two loads of the same url never write the same
     * file at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public interface Callback {
        void onLoaded(File file);

        void onFailed(String reason);
    }

    private SmallFileLoader() {
    }

    public static void load(final String url, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Context context = APCore.getContext();
                // Every callback runs on the loader's worker thread, this early failure included.
                if (context == null || url == null || url.isEmpty()) {
                    callback.onFailed("no context or url");
                    return;
                }
                File dir = new File(context.getCacheDir(), "ap_small");
                dir.mkdirs();
                // The name depends only on the url, so the same url always maps to the same cached
                // file.
                File target = new File(dir, String.valueOf(CoreUtils.md5(url)));
                // An empty file counts as missing and is fetched again.
                if (target.exists() && target.length() > 0) {
                    callback.onLoaded(target);
                    return;
                }
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Any status other than 200 fails before the file is created.
                    if (connection.getResponseCode() != 200) {
                        callback.onFailed("http " + connection.getResponseCode());
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    callback.onLoaded(target);
                } catch (Exception e) {
                    // Drops a partly written file, so the length check above never takes it as
                    // cached.
                    target.delete();
                    callback.onFailed(String.valueOf(e.getMessage()));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
