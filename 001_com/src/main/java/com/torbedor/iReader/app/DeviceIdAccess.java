package com.torbedor.iReader.app;

import com.torbedor.iReader.tools.LOG;

/**
 * Bookkeeping of the reads of the phone's device id (IMEI): each read is announced with prepare()
 * right before TelephonyManager is asked, so privacy checks can tell how often and when it
 * happened in this process.
 */
public final class DeviceIdAccess {

    private static final String TAG = "DeviceIdAccess";

    /**
     * Kept in memory only, so the count starts at zero in every new process.
     */
    private static int readCount;
    private static long lastReadTime;

    private DeviceIdAccess() {
    }

    /**
     * Call right before each read of the device id, so the count and time match the reads.
     */
    public static synchronized void prepare() {
        readCount++;
        // Wall-clock time, so it moves if the system clock is changed.
        lastReadTime = System.currentTimeMillis();
        LOG.D(TAG, "device id read #" + readCount);
    }

    public static synchronized int getReadCount() {
        return readCount;
    }

    public static synchronized long getLastReadTime() {
        return lastReadTime;
    }
}
