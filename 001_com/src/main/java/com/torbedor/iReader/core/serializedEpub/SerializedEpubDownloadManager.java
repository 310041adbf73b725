package com.torbedor.iReader.core.serializedEpub;

import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.download.DownloadManager;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The downloads of serialized EPUB books (ReadOrderTaskManager's helper), keyed by the book file.
 * Downloads run one at a time in the order they were queued; a download taken off the queue is
 * kept aside, so asking for the same file again resumes it instead of starting over.
 */
public class SerializedEpubDownloadManager extends DownloadManager {

    private final LinkedHashSet<String> queueOrder = new LinkedHashSet<>();
    private final Map<String, Download> removed = new ConcurrentHashMap<>();

    public SerializedEpubDownloadManager() {
        init();
    }

    public boolean hasTask(String path) {
        return contains(path);
    }

    public Download getTask(String path) {
        return getDownload(path);
    }

    public void startTask(String path) {
        start(path);
    }

    public void removeTask(String path) {
        synchronized (this) {
            queueOrder.remove(path);
        }
        cancel(path);
    }

    public boolean hasDownload(String path) {
        return contains(path);
    }

    public void removeDownload(String path) {
        removeTask(path);
    }

    public boolean addDownload(Download download) {
        boolean added = add(download);
        if (added) {
            synchronized (this) {
                queueOrder.add(download.mDownloadInfo.filePathName);
            }
        }
        return added;
    }

    public void startDownload(String path) {
        start(path);
    }

    /** A download ended: it leaves the queue and the next waiting one starts. */
    public void finishTask(String path) {
        synchronized (this) {
            queueOrder.remove(path);
        }
        remove(path);
        startNextWaiting();
    }

    /** A download paused or stopped: the next waiting one may start. */
    public void notifyTaskChanged() {
        startNextWaiting();
    }

    /** Queues the download; it starts at once when a slot is free, else waits its turn. */
    public void addToQueue(String path, Download download) {
        removed.remove(path);
        addDownload(download);
        if (getActiveCount() < getMaxConcurrent()) {
            download.start();
        } else {
            download.waiting();
        }
    }

    /** Takes the download off the queue and keeps it aside for a later resume. */
    public void removeFromQueue(String path) {
        Download download = getDownload(path);
        synchronized (this) {
            queueOrder.remove(path);
        }
        remove(path);
        if (download != null) {
            removed.put(path, download);
        }
    }

    public Download getCachedDownload(String path) {
        return path == null ? null : removed.get(path);
    }

    public int getActiveCount() {
        return countDownloading();
    }

    /** The download queued first that is still in the queue. */
    public synchronized Download getFirstQueued() {
        Iterator<String> it = queueOrder.iterator();
        while (it.hasNext()) {
            Download download = getDownload(it.next());
            if (download != null) {
                return download;
            }
        }
        return null;
    }
}
