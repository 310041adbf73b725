package com.telrono.advlib.__remote__.framework.DownloadManUtils;

import android.content.Context;
import android.text.TextUtils;

import com.telrono.advlib.__remote__.framework.DownloadManUtils.storage.DownloadEntityStore;
import com.telrono.advlib.__remote__.utils.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download of one file (an ad's app) by download key: started, paused and resumed where it
 * stopped, its state kept in {@link DownloadEntityStore}, its listeners told of status and
 * progress on the download thread.
 */
public class DownloadMan {

    public interface Listener {
        void onStatusChanged(DownloadMan man, int status);

        void onProgress(DownloadMan man, long soFar, long total);
    }

    /**
     * One instance per key for the whole process. obtain adds to this map and nothing here removes
     * from it.
     */
    private static final Map<String, DownloadMan> MANS = new ConcurrentHashMap<>();

    private final Context context;
    private final DownloadEntity entity;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean pauseRequested;
    private Thread worker;

    private DownloadMan(Context context, DownloadEntity entity) {
        this.context = context.getApplicationContext();
        this.entity = entity;
    }

    /** The download of the key that is known in this process, or null. */
    public static DownloadMan get(String key) {
        return key == null ? null : MANS.get(key);
    }

    /** The download of the key, made from its stored state or new for the url. */
    public static synchronized DownloadMan obtain(Context context, String key, String url, String packageName) {
        // The method is synchronized, so two callers with the same key get one instance instead of
        // each building one from the store.
        DownloadMan man = MANS.get(key);
        if (man != null) {
            return man;
        }
        DownloadEntity entity = DownloadEntityStore.getInstance(context).find(key);
        if (entity == null) {
            entity = new DownloadEntity();
            entity.key = key;
            // getExternalFilesDir returns null when shared storage is unavailable, and the
            // internal files folder is used instead.
            File dir = context.getExternalFilesDir("telrono_download");
            entity.storagePath = (dir != null ? dir : new File(context.getFilesDir(), "telrono_download")).getAbsolutePath();
            // A stored entity keeps its earlier path and name, so its partial file is found again
            // and resumed.
            entity.fileName = key + ".apk";
        }
        // An empty url or package keeps the stored one, so a caller that knows only the key can
        // still resume.
        if (!TextUtils.isEmpty(url)) {
            entity.downloadUrl = url;
        }
        if (!TextUtils.isEmpty(packageName)) {
            entity.packageName = packageName;
        }
        // Without this, start() would return at its guard and the download could never be resumed.
        if (entity.status == DownloadEntity.STATUS_DOWNLOADING) {
            // A download of an earlier process stopped with it.
            entity.status = DownloadEntity.STATUS_PAUSED;
        }
        man = new DownloadMan(context, entity);
        MANS.put(key, man);
        return man;
    }

    public DownloadEntity getEntity() {
        return entity;
    }

    public File getFile() {
        return new File(entity.storagePath, entity.fileName);
    }

    public int getStatus() {
        return entity.status;
    }

    /**
     * This returns a copy, so callers cannot change the listener set through it.
     */
    public List<Listener> getListeners() {
        return new ArrayList<>(listeners);
    }

    public void addListener(Listener l) {
        // Duplicates are skipped, so a listener is told once per event.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    /** Starts or resumes the download; does nothing while it runs or once it is finished. */
    public synchronized void start() {
        // A failed download may be started again. It resumes from the bytes already on disk.
        if (entity.status == DownloadEntity.STATUS_DOWNLOADING || entity.status == DownloadEntity.STATUS_FINISHED
                || TextUtils.isEmpty(entity.downloadUrl)) {
            return;
        }
        // This is cleared before the thread starts. Otherwise an earlier pause would stop the new
        // run at its first read.
        pauseRequested = false;
        // Set under the lock rather than in the thread, so a second start() returns at the guard.
        setStatus(DownloadEntity.STATUS_DOWNLOADING);
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "telrono-download");
        worker.start();
    }

    /** Stops the running download; start resumes it. */
    public void pause() {
        // Only a flag. The worker checks it after each read, so the stop lands at the next buffer,
        // at most one read timeout later.
        pauseRequested = true;
    }

    /**
     * The status is saved before listeners are told, and they run on the caller's thread. That is
     * the download thread for every status but DOWNLOADING.
     */
    private void setStatus(int status) {
        entity.status = status;
        DownloadEntityStore.getInstance(context).save(entity);
        for (Listener l : listeners) {
            l.onStatusChanged(this, status);
        }
    }

    private void download() {
        File file = getFile();
        HttpURLConnection conn = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IllegalStateException("cannot create " + dir);
            }
            // These are bytes already on disk from an earlier run. The Range header asks for the
            // rest.
            long soFar = file.exists() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(entity.downloadUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (soFar > 0) {
                conn.setRequestProperty("Range", "bytes=" + soFar + "-");
            }
            // Only 200 and 206 are accepted. A 200 after a Range request means the header was
            // ignored, so the file is rewritten from byte 0.
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // The server sends the whole file.
                soFar = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IllegalStateException("http " + code);
            }
            long length = conn.getContentLength();
            // getContentLength is -1 when unknown, and then the total stays 0 until the end.
            // Example: 4000 bytes on disk plus a 206 of 6000 gives 10000.
            entity.contentLength = length < 0 ? 0 : soFar + length;
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // Cuts the file to soFar, so that after a 200 no old bytes remain past the new
                // data.
                out.setLength(soFar);
                out.seek(soFar);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The check comes after a read, so the bytes just read are dropped. The file
                    // length stays equal to what was written, and the next start resumes from it.
                    if (pauseRequested) {
                        setStatus(DownloadEntity.STATUS_PAUSED);
                        return;
                    }
                    out.write(buffer, 0, n);
                    soFar += n;
                    for (Listener l : listeners) {
                        l.onProgress(this, soFar, entity.contentLength);
                    }
                }
            }
            // With an unknown length, the total becomes the number of bytes received.
            if (entity.contentLength == 0) {
                entity.contentLength = soFar;
            }
            setStatus(DownloadEntity.STATUS_FINISHED);
        } catch (Throwable e) {
            Logger.error(Logger.TAG, "download failed: " + e.getMessage());
            setStatus(DownloadEntity.STATUS_FAILED);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
