package com.torbedor.iReader.Platform.Collection.behavior.repair;

/**
 * Settings of the behaviour log and its upload. BEvent fills most of them from preferences at
 * start.
 */
public final class UploadSettings {

    /** Lines are written XOR-masked unless this is set. */
    public static final boolean PLAIN_TEXT_LOG = false;
    /** Default time between the uploads of a queue, in ms. */
    public static final long UPLOAD_DELAY_TIME = 5 * 60 * 1000L;

    public static volatile boolean isDebug = false;
    /** Threads of the log are left out of crash wrapping when set. */
    public static volatile boolean skipThreadWrap = false;
    /** Zip entries hold the masked bytes as written (true) or the unmasked lines (false). */
    public static volatile boolean useRawStream = false;
    /** Network types allowed to upload, "-1" for all. */
    public static volatile String allowNetworkType = "-1";
    /** Largest batch of log files in one upload, in bytes; also where a log file is rolled over. */
    public static volatile long singleUploadSize = 300 * 1024L;
    public static volatile int uploadIntervalTime = 100;
    /** Log files older than this are deleted, in days. */
    public static volatile int reserveDays = 30;
    /** Time between timed uploads, in ms. */
    public static volatile long uploadTimerMillis = 15 * 60 * 1000L;

    private UploadSettings() {
    }
}
