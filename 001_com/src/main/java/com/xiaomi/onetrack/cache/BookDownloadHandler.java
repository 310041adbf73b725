package com.xiaomi.onetrack.cache;

/**
 * Runs one upload check of the uploader for a config key, on the OneTrack thread.
 */
public final class BookDownloadHandler implements Runnable {
    private final EventUploader uploader;
    private final String id;

    public BookDownloadHandler(EventUploader uploader, String id) {
        this.uploader = uploader;
        this.id = id;
    }

    @Override
    public void run() {
        // With no uploader the task does nothing.
        if (uploader != null) {
            uploader.reportIfAllowed(id);
        }
    }
}
