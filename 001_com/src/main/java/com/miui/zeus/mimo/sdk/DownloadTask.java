/*
 * Downloads a file from a URL through the Android DownloadManager and reports its progress to a
 * DownloadListener, reusing a copy already on disk when there is one. download checks its input,
 * looks for a cached file named from the URL's digest, and otherwise enqueues a request and
 * registers a DownloadObserver on a content URI. Each change notification makes the observer query
 * the download's row and turn its status into listener callbacks, dispatched through a main-looper
 * Handler. The task's started, status and filePath fields are shared with the observer, and
 * install only acts once filePath points at an existing file, after a completed download or a
 * cache hit.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.onetrack.util.OneTrackLogger;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import mimo_1011.strings.codec.StringDecoder;

@SuppressLint("Range")
public class DownloadTask implements Downloader {
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    private DownloadManager downloadManager;
    private Context context;
    /**
     * Id returned by enqueue; 0 is the field's default before any enqueue, which cancel treats as
     * nothing to remove. A later download call overwrites it, so cancel only removes the latest
     * request.
     */
    private long downloadId;
    private Handler handler;
    /**
     * Set by the observer on the first running status so onPrepared fires once, then cleared on
     * success or failure so the next download starts afresh.
     */
    public boolean started;
    /**
     * Last status read by the observer, written after every query that finds the row, including
     * statuses the switch ignores.
     */
    public int status = DownloadManager.STATUS_PENDING;
    private DownloadListener listener;
    /**
     * Full path of the finished file, set by a cache hit or by the observer on success; install
     * reads it.
     */
    public String filePath;
    public static ChangeQuickRedirect changeQuickRedirect;
    public static final int STATUS_SUCCESSFUL = DownloadManager.STATUS_SUCCESSFUL;

    /**
     * Keeps the application context, so the task holds no shorter-lived context. The main-looper
     * handler passed to each observer makes onChange, and so every listener call it triggers, run
     * on the main thread.
     */
    public DownloadTask(Context context) {
        this.context = context.getApplicationContext();
        downloadManager = (DownloadManager) this.context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        started = false;
        handler = new Handler(Looper.getMainLooper());
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Fails with reason "-100" when there is no external directory or the URL is empty, before any
     * request is made.
     */
    public void download(String url, String title) {
        if (PatchProxy.proxy(new Object[]{url, title}, this, changeQuickRedirect, false, 2133, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (DirectoryUtils.getExternalDirectory(context) == null || TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFailedWithReason(this, String.valueOf(-100));
            }
            return;
        }
        // check cached
        if (useExistingFile(url)) {
            // A cache hit has already reported completion, so the request and the observer are
            // both skipped.
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // An empty title is replaced by the current time in milliseconds.
        request.setTitle(TextUtils.isEmpty(title) ? String.valueOf(System.currentTimeMillis()) : title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // The file name is the URL's hex digest plus a decoded suffix, built from the same digest
        // that useExistingFile and the observer use, so a later call for the same URL can find the
        // finished file.
        request.setDestinationInExternalFilesDir(context, StringDecoder.decode(new byte[]{}, ""),
                DigestUtils.stringDigestHex(url) + StringDecoder.decode(new byte[]{}, ""));
        downloadId = downloadManager.enqueue(request);

        // The observer gets only the file name and prefixes the external directory itself on
        // success. A new observer is registered on each call and unregisters itself only on
        // success or failure.
        ContentObserver observer = new DownloadObserver(downloadId,
                DigestUtils.stringDigestHex(url) + StringDecoder.decode(new byte[]{}, ""));
        context.getContentResolver().registerContentObserver(
                Uri.parse(StringDecoder.decode(new byte[]{}, "")),
                true, observer);
    }

    /**
     * Returns true only when the external directory is known and the digest-named file already
     * exists there; filePath is set before notifying so the listener, which receives the task, can
     * read the path.
     */
    private boolean useExistingFile(String url) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 2134, new Class[]{String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        String fileName = DigestUtils.stringDigestHex(url)
                + StringDecoder.decode(new byte[]{}, "");
        String externalDir = DirectoryUtils.getExternalDirectory(context);
        if (externalDir != null) {
            String path = externalDir + StringDecoder.decode(new byte[]{}, "") + fileName;
            if (FileUtils.pathExists(path)) {
                filePath = path;
                notifyCompleted(path);
                return true;
            }
        }
        return false;
    }

    @Override
    public void cancel() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2132, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (downloadId == 0) {
            return;
        }
        downloadManager.remove(downloadId);
    }

    /**
     * Does nothing while pathExists reports the file missing, for example before a download has
     * finished.
     */
    public void install() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2135, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // only when the downloaded file is present
        if (FileUtils.pathExists(filePath)) {
            AndroidUtils.installApk(context, filePath);
        }
    }

    /**
     * Its downloadId and filePath shadow the task's fields: filePath here is only the file name,
     * and resetting downloadId changes this observer's copy, not the task's value that cancel
     * uses.
     */
    public class DownloadObserver extends ContentObserver {
        private long downloadId;
        private String filePath;
        public static ChangeQuickRedirect changeQuickRedirect;

        public DownloadObserver(long downloadId, String filePath) {
            super(handler);
            this.downloadId = downloadId;
            this.filePath = filePath;
        }

        /**
         * Any change under the observed URI triggers a fresh query; the URI passed in is not used,
         * because the query filters by this observer's id.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (PatchProxy.proxy(new Object[]{new Byte(selfChange ? (byte) 1 : (byte) 0), uri}, this, changeQuickRedirect, false, 2146, new Class[]{Boolean.TYPE, Uri.class}, Void.TYPE).isSupported) {
                return;
            }
            super.onChange(selfChange, uri);
            queryStatus();
        }

        /**
         * Reads bytes so far, total bytes and status from the first row for this id; no row means
         * no callback. Exceptions while querying are logged and swallowed, and the cursor is
         * closed in every case.
         */
        private void queryStatus() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2147, new Class[0], Void.TYPE).isSupported) {
                return;
            }
            Cursor cursor = null;
            try {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    long downloaded = cursor.getLong(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, "")));
                    long total = cursor.getLong(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, "")));
                    int status = cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, "")));
                    OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + status);
                    switch (status) {
                        // A paused download is reported through onStatusCode with STATUS_PAUSED,
                        // and the observer stays registered.
                        case DownloadManager.STATUS_PAUSED:
                            notifyFinished();
                            break;
                        case DownloadManager.STATUS_PENDING:
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
                            // The first running notification only reports the start; later ones
                            // report progress, e.g. 512 of 2048 bytes gives 100*512/2048 = 25. The
                            // multiplication is done in long, and a non-positive total sends no
                            // progress, which also avoids dividing by zero.
                            if (started) {
                                OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + downloaded + StringDecoder.decode(new byte[]{}, "") + total);
                                if (total > 0) {
                                    notifyProgress((int) (100 * downloaded / total));
                                }
                            } else {
                                started = true;
                                notifyStarted();
                            }
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // The task's filePath is set before notifyCompleted because the
                            // listener receives the task rather than the path. When the external
                            // directory is unavailable, no completion is reported, but the
                            // observer is still unregistered.
                            started = false;
                            downloadId = 0;
                            OneTrackLogger.info(TAG, StringDecoder.decode(new byte[]{}, ""));
                            String externalDir = DirectoryUtils.getExternalDirectory(DownloadTask.this.context);
                            if (externalDir != null) {
                                DownloadTask.this.filePath = externalDir + StringDecoder.decode(new byte[]{}, "") + filePath;
                                notifyCompleted(DownloadTask.this.filePath);
                            }
                            context.getContentResolver().unregisterContentObserver(this);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            // Failure reports the same reason "-100" as a rejected download call,
                            // then stops observing.
                            started = false;
                            downloadId = 0;
                            notifyFailed();
                            context.getContentResolver().unregisterContentObserver(this);
                            break;
                        default:
                            break;
                    }
                    DownloadTask.this.status = status;
                }
            } catch (Exception e) {
                OneTrackLogger.warn(TAG, StringDecoder.decode(new byte[]{}, ""), e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        OneTrackLogger.warn(TAG, StringDecoder.decode(new byte[]{}, ""), e);
                    }
                }
            }
        }
    }

    private void notifyStarted() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2136, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    private void notifyProgress(int percent) {
        if (PatchProxy.proxy(new Object[]{new Integer(percent)}, this, changeQuickRedirect, false, 2138, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (listener != null) {
            listener.onProgressCode(this, percent);
        }
    }

    /**
     * The path argument is not passed on; the listener gets the task, whose filePath both callers
     * set beforehand.
     */
    private void notifyCompleted(String filePath) {
        if (PatchProxy.proxy(new Object[]{filePath}, this, changeQuickRedirect, false, 2139, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (listener != null) {
            listener.onReady(this);
        }
    }

    /**
     * Reached only from the paused status, which it reports as STATUS_PAUSED.
     */
    private void notifyFinished() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2137, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (listener != null) {
            listener.onStatusCode(this, DownloadManager.STATUS_PAUSED);
        }
    }

    private void notifyFailed() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2140, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""));
        if (listener != null) {
            listener.onFailedWithReason(this, String.valueOf(-100));
        }
    }
}
