package com.torbedor.iReader.core.fee;

/** Whether the pack (ixbeBex) download the fee flow asked for is already complete on the server side. */
public class IxbeBexDownloadManager {

    private static final IxbeBexDownloadManager INSTANCE = new IxbeBexDownloadManager();

    /**
     * Volatile, so a value set on one thread is seen at once by readers on other threads.
     */
    private volatile boolean finished;

    public static IxbeBexDownloadManager getInstance() {
        return INSTANCE;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
