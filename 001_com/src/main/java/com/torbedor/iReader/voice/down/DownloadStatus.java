package com.torbedor.iReader.voice.down;

/**
 * States of an audio chapter download.
 */
public final class DownloadStatus {
    public static final int DEFAULT = 0;
    public static final int WAIT = 1;
    public static final int RUN = 2;
    public static final int STOP = 3;
    public static final int FINISH = 4;
    public static final int ERROR = 5;
    public static final int LOADING_FEE = 6;

    private DownloadStatus() {
    }
}
