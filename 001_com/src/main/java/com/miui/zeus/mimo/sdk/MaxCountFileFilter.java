/*
 * Accepts a file only while the count passed as n2 stays at or below a positive limit set at
 * construction; the file and n are ignored.
 */
package com.miui.zeus.mimo.sdk;

import mimo_1011.strings.codec.StringDecoder;

import java.io.File;

public class MaxCountFileFilter extends CachePolicy {
    private final int maxCount;

    public MaxCountFileFilter(final int maxCount) {
        if (maxCount <= 0) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, ""));
        }
        this.maxCount = maxCount;
    }

    @Override
    public boolean accept(final File file, final long n, final int n2) {
        // With maxCount 3, n2 = 3 is accepted and n2 = 4 is rejected.
        return n2 <= this.maxCount;
    }
}
