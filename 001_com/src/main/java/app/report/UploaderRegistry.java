/*
 * Static registry that maps keys to RetryUploader instances and holds the shared handler every
 * uploader's sender posts through. register ignores empty keys or null uploaders and replaces an
 * existing entry for the same key.
 */
package app.report;

import android.text.TextUtils;

import env.AppEnv;

import java.util.concurrent.ConcurrentHashMap;

import tracking.EventTracker;
import transport.CryptoPart;

public class UploaderRegistry {
    public static ConcurrentHashMap<String, RetryUploader> uploaders = new ConcurrentHashMap<>();
    public static BookDownloadHandler handler;

    public static void register(String key, RetryUploader uploader) {
        if (TextUtils.isEmpty(key) || uploader == null) {
            return;
        }
        uploaders.put(key, uploader);
    }

    /**
     * Returns false for an empty key or content, or an unregistered key. Example: after three
     * non-crash failures in a row, or one crash response, the delay sits at 1800000 ms and sends
     * are refused until a success resets it.
     */
    public static boolean send(String key, String content) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(content)) {
            return false;
        }

        RetryUploader uploader = uploaders.get(key);
        if (uploader == null || uploader.retryDelayMs == 1800000L) {
            // Sending is held back while the longest retry delay is in effect
            return false;
        }

        if(AppEnv.isDebug()) {
            EventTracker.track(new String[]{});
        }
        return uploader.sender.enqueue(CryptoPart.create(content));
    }
}
