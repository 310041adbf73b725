package com.torbedor.iReader.read.ui;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Watches the phone's pictures for new screenshots while a reader is open, and tells the
 * registered share callbacks the new picture's path (a picture counts as a screenshot when its
 * path or name says so and it was added in the last few seconds).
 */
public final class ScreenshotObserver {

    /** Told the path of each new screenshot. */
    public interface ShareCallback {
        void onShare(String path);
    }

    /**
     * DATE_ADDED is in seconds, which is why the current time is divided by 1000 before comparing.
     */
    private static final long MAX_AGE_SECONDS = 10;

    /**
     * The callback list and sObserver are only touched under the class lock.
     */
    private static final List<ShareCallback> sCallbacks = new ArrayList<>();
    private static ContentObserver sObserver;
    private static String sLastPath;

    private ScreenshotObserver() {
    }

    /** Adds the callback; watching starts with the first one. */
    public static synchronized void register(ShareCallback callback) {
        if (callback == null || sCallbacks.contains(callback)) {
            return;
        }
        sCallbacks.add(callback);
        if (sObserver == null) {
            // The handler on the main looper makes onChange, and the query it runs, happen on the
            // main thread.
            sObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    onImagesChanged();
                }
            };
            try {
                // Passing true also reports changes to single image uris under the collection.
                APP.getAppContext().getContentResolver().registerContentObserver(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, sObserver);
            } catch (Exception e) {
                // If registering fails, sObserver stays null so the next register tries again; the
                // callback is still kept.
                sObserver = null;
            }
        }
    }

    /** Removes the callback; watching stops with the last one. */
    public static synchronized void unregister(ShareCallback callback) {
        // Removing a callback that was never added does nothing.
        sCallbacks.remove(callback);
        if (sCallbacks.isEmpty() && sObserver != null) {
            try {
                APP.getAppContext().getContentResolver().unregisterContentObserver(sObserver);
            } catch (Exception e) {
                // already gone
            }
            sObserver = null;
        }
    }

    private static void onImagesChanged() {
        // The query runs outside the lock, so register and unregister are not held up by it.
        String path = queryLatestScreenshot();
        List<ShareCallback> callbacks;
        synchronized (ScreenshotObserver.class) {
            // One screenshot gives several change notices; it is told once.
            if (path == null || path.equals(sLastPath)) {
                return;
            }
            sLastPath = path;
            // Callbacks are called on a copy and outside the lock, so one may unregister inside
            // onShare.
            callbacks = new ArrayList<>(sCallbacks);
        }
        for (ShareCallback callback : callbacks) {
            callback.onShare(path);
        }
    }

    private static String queryLatestScreenshot() {
        ContentResolver resolver = APP.getAppContext().getContentResolver();
        String[] columns = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String path = cursor.getString(0);
            long added = cursor.getLong(1);
            long now = System.currentTimeMillis() / 1000;
            // Math.abs accepts a timestamp on either side of now. An image added at 1000 is
            // ignored at 1012, because 12 is more than 10.
            if (TextUtils.isEmpty(path) || Math.abs(now - added) > MAX_AGE_SECONDS) {
                return null;
            }
            // Locale.ROOT keeps the lowercasing the same on every device language. The Chinese
            // words have no case.
            String lower = path.toLowerCase(Locale.ROOT);
            return lower.contains("screenshot") || lower.contains("screen_shot") || lower.contains("截屏")
                    || lower.contains("截图") ? path : null;
        } catch (Exception e) {
            // Any failure of the query counts as "no screenshot".
            return null;
        }
    }
}
