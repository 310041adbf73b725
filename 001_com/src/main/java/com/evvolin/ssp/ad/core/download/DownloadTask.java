package com.evvolin.ssp.ad.core.download;

/** One app download of an ad: where from, where to, and how far it got. */
public class DownloadTask {
    public static final int STATE_WAITING = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_FAILED = 4;

    public String url;
    public String savePath;
    public volatile int state = STATE_WAITING;
    public volatile int progress;

    public DownloadTask(String url) {
        this.url = url;
    }
}
