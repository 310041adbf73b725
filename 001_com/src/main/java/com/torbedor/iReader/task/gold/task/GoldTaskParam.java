package com.torbedor.iReader.task.gold.task;

/**
 * Extra settings a caller hands to a gold timer: where the time is counted (read or listen).
 */
public class GoldTaskParam {

    public static final int SOURCE_READ = 1;
    public static final int SOURCE_LISTEN = 2;

    /**
     * SOURCE_READ or SOURCE_LISTEN; 0 when never set.
     */
    public int source;
}
