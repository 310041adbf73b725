package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads the images of a push notification into the cache folder (a file kept from before is
 * used again) and tells the callback the file of each URL, or null when one of them failed.
 */
final class PushImageLoader {

    interface ImageCallback2 {
        void onImagesLoaded(Map<String, String> urlToFile);
    }

    private PushImageLoader() {
    }

    /**
     * The callback runs once, on the thread that settles the last URL. With no URLs it runs at
     * once with an empty map.
     */
    static void loadImages(Context context, final ImageCallback2 callback, Set<String> urls) {
        final Map<String, String> result = new HashMap<>();
        if (urls == null || urls.isEmpty()) {
            callback.onImagesLoaded(result);
            return;
        }
        // Each URL must reach done once. The callback fires when left reaches zero.
        final AtomicInteger left = new AtomicInteger(urls.size());
        // One failed URL makes the whole result null.
        final boolean[] failed = new boolean[1];
        for (final String url : urls) {
            if (TextUtils.isEmpty(url)) {
                // An empty URL counts as a failure.
                done(callback, result, left, failed, false);
                continue;
            }
            // The file name comes from the URL's MD5, so the same URL maps to the same cached file
            // across pushes.
            final String path = PATH.getCacheDir() + "push_" + MD5.getMD5(url);
            // A non-empty file from before is used without downloading. length is 0 when the file
            // is missing.
            if (new File(path).length() > 0) {
                synchronized (result) {
                    result.put(url, path);
                }
                done(callback, result, left, failed, true);
                continue;
            }
            HttpChannel channel = new HttpChannel();
            channel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel ch, int msgType, Object msgObj) {
                    // Only these two event types settle the URL. Any other event leaves it
                    // pending.
                    if (msgType == 7) {
                        synchronized (result) {
                            result.put(url, path);
                        }
                        done(callback, result, left, failed, true);
                    } else if (msgType == 0) {
                        // Deleted so that a later load cannot find a non-empty file here and reuse
                        // it.
                        new File(path).delete();
                        done(callback, result, left, failed, false);
                    }
                }
            });
            channel.getUrlFile(url, path);
        }
    }

    private static void done(ImageCallback2 callback, Map<String, String> result, AtomicInteger left,
                             boolean[] failed, boolean ok) {
        // failed is written under the result lock. It is read after the last decrement.
        synchronized (result) {
            if (!ok) {
                failed[0] = true;
            }
        }
        if (left.decrementAndGet() == 0) {
            callback.onImagesLoaded(failed[0] ? null : result);
        }
    }
}
