package com.ap.android.trunk.sdk.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an ad image from its url on a worker thread and hands it to the callback on the main
 * thread; a missing url or a failed load calls onLoadFailed.
 */
public final class BitmapLoader {
    /**
     * Two worker threads, so at most two downloads run at a time; others wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    /**
     * Every callback is posted here, so callbacks always run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onLoaded(Bitmap bitmap);

        default void onLoadFailed() {
        }
    }

    private BitmapLoader() {
    }

    public static void load(final String url, final Callback callback) {
        // Without a callback nothing is loaded.
        if (callback == null) {
            return;
        }
        if (url == null || url.isEmpty()) {
            // Even this early failure is posted, so the callback never runs inside load itself.
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoadFailed();
                }
            });
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A decode that yields null, such as data that is not an image, counts as
                        // a failure.
                        if (bitmap != null) {
                            callback.onLoaded(bitmap);
                        } else {
                            callback.onLoadFailed();
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 10 s each for connect and read, so a stalled server ends as a failure and does not
            // hold a worker.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Only 200 counts as success. Any other response code gives null.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtils.w("BitmapLoader", "load failed: " + url, e);
            return null;
        } finally {
            // Disconnect runs on every path, including the early return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
