/*
 * Cache policy that accepts an entry only while its reported size is at most a fixed limit; the
 * file and count arguments play no part.
 */
package com.miui.zeus.mimo.sdk;

import java.io.File;

import mimo_1011.strings.codec.StringDecoder;

public class MaxSizeFileFilter extends CachePolicy {
    private final long maxSize;

    public MaxSizeFileFilter(long maxSize) {
        // A zero or negative limit is rejected with an exception.
        if (maxSize <= 0) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, ""));
        }
        this.maxSize = maxSize;
    }

    @Override // com.miui.zeus.mimo.sdk.CachePolicy
    public boolean accept(File file, long size, int count) {
        return size <= this.maxSize;
    }
}
