package com.galtedor.okdownload;

import java.util.List;
import java.util.Map;

/**
 * Hears one download: start, the connection, the total size once known, progress and the end. The
 * calls come on the main thread when the task asks for it, else on the download's thread.
 */
public abstract class DownloadListener {
    public abstract void taskStart(DownloadTask task);

    public abstract void connectStart(DownloadTask task, int blockCount, Map<String, List<String>> requestHeaders);

    /** totalLength is -1 when the server did not say; fromBreakpoint when an earlier part is resumed. */
    public abstract void infoReady(DownloadTask task, long totalLength, boolean fromBreakpoint);

    /** currentOffset bytes of the file are there; speed is in bytes per second. */
    public abstract void progress(DownloadTask task, long currentOffset, long speed);

    public abstract void taskEnd(DownloadTask task, EndCause cause, Exception realCause);
}
