package com.galtedor.adsdk.crash;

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

    /**
     * Runtime's totalMemory is the heap claimed so far, so in use is total minus free: 64 MB
     * claimed with 16 MB free gives 48 MB.
     */
    public static MemoryInfo getMemoryInfo() {
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        long free = runtime.freeMemory();
        return new MemoryInfo(total - free, runtime.maxMemory(), free);
    }
}
