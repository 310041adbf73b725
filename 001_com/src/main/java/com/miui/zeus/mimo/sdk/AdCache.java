/*
 * Keeps one process-wide map from ad info objects to their DownloadTask, so repeated requests for
 * the same ad reuse one download instead of starting another. Callers get the shared instance
 * through getInstance. They then call getOrCreateAd to fetch or start a download, getAd to look
 * one up without creating it, and removeAd to delete the downloaded file and forget the entry in
 * the background. A listener passed to getOrCreateAd is wrapped in LoggingListener, which logs
 * each callback and forwards only the download-progress ones to the caller's listener. The
 * removeAd Runnable reaches the map through the static getAdMap accessor.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.HashMap;
import java.util.Map;

public class AdCache<T extends BaseAdInfo> {
    private static final String TAG = mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, "");
    /**
     * Published through double-checked locking; volatile makes a fully built instance visible to
     * threads that skip the synchronized block.
     */
    private static volatile AdCache instance;
    /**
     * Passed to the PatchProxy.proxy guards of AdCache's own methods; the anonymous Runnable and
     * LoggingListener each have their own copy.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Keyed by the ad object itself, so the ad's equals and hashCode decide whether two requests
     * share a task. An entry stays until removeAd's background job drops it.
     */
    private Map<T, DownloadTask> adMap = new HashMap<>();

    /**
     * Private, so getInstance is the only way to obtain the cache.
     */
    private AdCache() {
    }

    public static AdCache getInstance() {
        // If PatchProxy reports isSupported, its result is returned and nothing below runs; every
        // guarded method in these files follows this pattern.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2118, new Class[0],
                AdCache.class);
        if (result.isSupported) {
            return (AdCache) result.result;
        }
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null) {
                    instance = new AdCache<>();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the task for t, creating and registering one on the first request. A non-null
     * listener replaces whatever listener the task had, so the most recent caller receives the
     * callbacks; a null listener leaves the earlier one in place.
     */
    public DownloadTask getOrCreateAd(Context context, T t, DownloadListener downloadListener) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, t, downloadListener}, this, changeQuickRedirect,
                false, 2119, new Class[]{Context.class, BaseAdInfo.class, DownloadListener.class}, DownloadTask.class);
        if (result.isSupported) {
            return (DownloadTask) result.result;
        }
        LoggingListener loggingListener = null;
        if (downloadListener != null) {
            loggingListener = new LoggingListener(downloadListener);
        }
        DownloadTask downloadTask = this.adMap.get(t);
        // Only the first request for a given ad builds a task with its context; later calls reuse
        // that task and their context is not used.
        if (downloadTask == null) {
            downloadTask = new DownloadTask(context);
            this.adMap.put(t, downloadTask);
        }
        if (loggingListener != null) {
            downloadTask.setListener(loggingListener);
        }
        // Calling again for an ad whose download has started does not restart it; the caller just
        // gets the running task back.
        if (!downloadTask.started) {
            // t must not be null, since both getters here are called on it.
            downloadTask.download(t.getActionUrl(), t.getPackageName());
        }
        return downloadTask;
    }

    /**
     * Returns at once. The lookup, file deletion and removal happen later on ThreadPools.executor,
     * so a getAd made right after this call can still see the entry.
     */
    public void removeAd(final T t) {
        if (PatchProxy.proxy(new Object[]{t}, this, changeQuickRedirect, false, 2120, new Class[]{BaseAdInfo.class},
                void.class).isSupported) {
            return;
        }
        // A null ad is ignored rather than queued.
        if (t == null) {
            return;
        }
        // Deletes the downloaded file and drops the entry on the worker thread.
        ThreadPools.executor.execute(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override // java.lang.Runnable
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2122, new Class[0], void.class).isSupported) {
                    return;
                }
                // Looked up when the worker runs, not when removeAd was called, so it acts on
                // whatever task is mapped to t at that moment.
                DownloadTask downloadTask = (DownloadTask) AdCache.getAdMap(AdCache.this).get(t);
                // Nothing happens if t was never cached or was already removed.
                if (downloadTask != null) {
                    FileUtils.deletePath(downloadTask.filePath);
                    AdCache.getAdMap(AdCache.this).remove(t);
                }
            }
        });
    }

    /**
     * Lookup only: returns null when t has no task, and unlike getOrCreateAd it never creates or
     * starts one.
     */
    public DownloadTask getAd(T t) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{t}, this, changeQuickRedirect, false, 2121,
                new Class[]{BaseAdInfo.class}, DownloadTask.class);
        if (result.isSupported) {
            return (DownloadTask) result.result;
        }
        return this.adMap.get(t);
    }

    /**
     * Wraps a caller's DownloadListener. Prepared, ready, progress, failure and status callbacks
     * are logged and then forwarded to the delegate. The install callbacks and onEvent are only
     * logged, and onMessage is dropped, so the delegate never sees any of these.
     */
    public static class LoggingListener implements DownloadListener {
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * Set once by the constructor. getOrCreateAd builds a wrapper only for a non-null
         * listener, so the forwarding calls can dereference it.
         */
        private DownloadListener delegate;

        public LoggingListener(DownloadListener downloadListener) {
            this.delegate = downloadListener;
        }

        @Override // com.miui.zeus.mimo.sdk.DownloadListener
        public void onPrepared(DownloadTask downloadTask) {
            if (PatchProxy.proxy(new Object[]{downloadTask}, this, changeQuickRedirect, false, 2123,
                    new Class[]{DownloadTask.class}, void.class).isSupported) {
                return;
            }
            MimoLogger.debug(getTag(), mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""));
            this.delegate.onPrepared(downloadTask);
        }

        @Override // com.miui.zeus.mimo.sdk.DownloadListener
        public void onReady(DownloadTask downloadTask) {
            if (PatchProxy.proxy(new Object[]{downloadTask}, this, changeQuickRedirect, false, 2124,
                    new Class[]{DownloadTask.class}, void.class).isSupported) {
                return;
            }
            MimoLogger.debug(getTag(), mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""));
            this.delegate.onReady(downloadTask);
        }

        @Override // com.miui.zeus.mimo.sdk.DownloadListener
        public void onProgressCode(DownloadTask downloadTask, int i) {
            if (PatchProxy.proxy(new Object[]{downloadTask, new Integer(i)}, this, changeQuickRedirect, false, 2125,
                    new Class[]{DownloadTask.class, int.class}, void.class).isSupported) {
                return;
            }
            MimoLogger.debug(getTag(), mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""), Integer.valueOf(i));
            this.delegate.onProgressCode(downloadTask, i);
        }

        @Override // com.miui.zeus.mimo.sdk.DownloadListener
        public void onFailedWithReason(DownloadTask downloadTask, String reason) {
            if (PatchProxy.proxy(new Object[]{downloadTask, reason}, this, changeQuickRedirect, false, 2126,
                    new Class[]{DownloadTask.class, String.class}, void.class).isSupported) {
                return;
            }
            MimoLogger.debug(getTag(), mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""), reason);
            this.delegate.onFailedWithReason(downloadTask, reason);
        }

        @Override // com.miui.zeus.mimo.sdk.DownloadListener
        public void onMessage(String message) {
        }

        @Override // com.miui.zeus.mimo.sdk.DownloadListener
        public void onStatusCode(DownloadTask downloadTask, int i) {
            if (PatchProxy.proxy(new Object[]{downloadTask, new Integer(i)}, this, changeQuickRedirect, false, 2127,
                    new Class[]{DownloadTask.class, int.class}, void.class).isSupported) {
                return;
            }
            MimoLogger.debug(getTag(), mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""), Integer.valueOf(i));
            this.delegate.onStatusCode(downloadTask, i);
        }

        @Override // com.miui.zeus.mimo.sdk.DownloadListener
        public void onInstallFailed(int i) {
            if (PatchProxy.proxy(new Object[]{new Integer(i)}, this, changeQuickRedirect, false, 2128,
                    new Class[]{int.class}, void.class).isSupported) {
                return;
            }
            // The failure code is appended to a fixed message and logged at error level rather
            // than debug.
            MimoLogger.error(getTag(), mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, "") + i);
        }

        @Override // com.miui.zeus.mimo.sdk.DownloadListener
        public void onInstallStart() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2129, new Class[0], void.class).isSupported) {
                return;
            }
            MimoLogger.debug(getTag(), mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""));
        }

        @Override // com.miui.zeus.mimo.sdk.DownloadListener
        public void onInstallSuccess() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2130, new Class[0], void.class).isSupported) {
                return;
            }
            MimoLogger.debug(getTag(), mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""));
        }

        @Override // com.miui.zeus.mimo.sdk.DownloadListener
        public void onEvent() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2131, new Class[0], void.class).isSupported) {
                return;
            }
            MimoLogger.debug(getTag(), mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""));
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Static accessor that the removeAd Runnable uses to reach the private map of the given cache.
     */
    public static Map getAdMap(AdCache adCache) {
        return adCache.adMap;
    }
}
