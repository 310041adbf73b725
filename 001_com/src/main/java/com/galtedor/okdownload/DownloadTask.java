package com.galtedor.okdownload;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One file to download: the link, the folder and file name it goes to, and how often progress is
 * told. Tags let the caller hang its own objects on the task.
 */
public class DownloadTask {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);

    private final int id;
    private final String url;
    private final File parentDir;
    private final String filename;
    private final int progressInterval;
    private final boolean passIfAlreadyCompleted;
    private final boolean autoCallbackToUIThread;
    private final ConcurrentHashMap<Integer, Object> tags = new ConcurrentHashMap<>();

    private DownloadTask(DownloadTaskBuilder builder) {
        this.id = NEXT_ID.incrementAndGet();
        this.url = builder.url;
        this.parentDir = builder.parentDir;
        this.filename = builder.filename != null ? builder.filename : String.valueOf(url.hashCode());
        this.progressInterval = builder.progressInterval;
        this.passIfAlreadyCompleted = builder.passIfAlreadyCompleted;
        this.autoCallbackToUIThread = builder.autoCallbackToUIThread;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFilename() {
        return filename;
    }

    public File getFile() {
        return new File(parentDir, filename);
    }

    public int getProgressInterval() {
        return progressInterval;
    }

    public boolean isPassIfAlreadyCompleted() {
        return passIfAlreadyCompleted;
    }

    public boolean isAutoCallbackToUIThread() {
        return autoCallbackToUIThread;
    }

    /** Starts the download on the engine's threads, or queues it while others run. */
    public void enqueue(DownloadListener listener) {
        DownloadEngine.getInstance().getDispatcher().enqueue(this, listener);
    }

    public void cancel() {
        DownloadEngine.getInstance().getDispatcher().cancel(id);
    }

    public Object getTag(int key) {
        return tags.get(key);
    }

    public void addTag(int key, Object value) {
        if (value == null) {
            tags.remove(key);
        } else {
            tags.put(key, value);
        }
    }

    public static class DownloadTaskBuilder {
        private final String url;
        private final File parentDir;
        private String filename;
        private int progressInterval = 3000;
        private boolean passIfAlreadyCompleted = true;
        private boolean autoCallbackToUIThread = true;

        public DownloadTaskBuilder(String url, File parentDir) {
            this.url = url;
            this.parentDir = parentDir;
        }

        public DownloadTaskBuilder setFileName(String filename) {
            this.filename = filename;
            return this;
        }

        public DownloadTaskBuilder setProgressInterval(int millis) {
            this.progressInterval = millis;
            return this;
        }

        public DownloadTaskBuilder setPassIfAlreadyCompleted(boolean pass) {
            this.passIfAlreadyCompleted = pass;
            return this;
        }

        /** Files are fetched in one piece, so any count comes down to one connection. */
        public DownloadTaskBuilder setConnectionCount(int count) {
            return this;
        }

        public DownloadTaskBuilder setAutoCallbackToUIThread(boolean onUiThread) {
            this.autoCallbackToUIThread = onUiThread;
            return this;
        }

        public DownloadTask build() {
            return new DownloadTask(this);
        }
    }
}
