package com.galtedor.adsdk.crash;

import java.util.Locale;

/** The Java heap of this process when a crash is written: in use, the most it may grow to, free. */
public class MemoryInfo {
    public final long allocated;
    public final long max;
    public final long free;

    private MemoryInfo(long allocated, long max, long free) {
        this.allocated = allocated;
        this.max = max;
        this.free = free;
    }

    public static MemoryInfo getMemoryInfo() {
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        long free = runtime.freeMemory();
        return new MemoryInfo(total - free, runtime.maxMemory(), free);
    }

    /** Bytes as "12.3MB" (or KB/B below a megabyte). */
    public static String formatSize(long bytes) {
        if (bytes >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / (1024f * 1024f));
        }
        if (bytes >= 1024) {
            return String.format(Locale.US, "%.1fKB", bytes / 1024f);
        }
        return bytes + "B";
    }
}
