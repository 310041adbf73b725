package com.galtedor.okdownload.core.config;

/** How many downloads run at once; the others wait their turn. */
public final class DownloadConfig {
    /**
     * volatile so that a count set on one thread is seen by the dispatcher's threads.
     */
    private static volatile int maxParallelCount = 3;

    private DownloadConfig() {
    }

    public static void setMaxParallelCount(int count) {
        // Zero or negative counts become 1, so at least one download can always run.
        maxParallelCount = Math.max(1, count);
    }

    public static int getMaxParallelCount() {
        return maxParallelCount;
    }
}
