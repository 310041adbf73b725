/*
 * Cache admission policy that accepts a file only while the total size and the file count stay
 * within limits fixed at construction.
 */
package com.miui.zeus.mimo.sdk;

import java.io.File;

/**
 * 根据数量和大小进行控制
 */
public class CountSizeCachePolicy extends CachePolicy {

    private final int maxCount;
    private final long maxSize;

    /**
     * Both limits must be positive. Zero or a negative value throws IllegalArgumentException.
     */
    public CountSizeCachePolicy(int maxCount, long maxSize) {
        if (maxCount <= 0) {
            throw new IllegalArgumentException(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
        }

        if (maxSize <= 0) {
            throw new IllegalArgumentException(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
        }
        this.maxCount = maxCount;
        this.maxSize = maxSize;
    }

    @Override
    public boolean accept(File file, long fileSize, int fileCount) {
        // Both bounds are inclusive: with maxCount 10, a fileCount of 10 is accepted and 11 is
        // rejected. The file argument itself is not consulted.
        return fileSize <= maxSize && fileCount <= maxCount;
    }
}
