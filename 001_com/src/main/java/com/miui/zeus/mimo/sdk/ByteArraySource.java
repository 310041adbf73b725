/*
 * Holds a whole source in memory as one byte array that grows with each append and can be read
 * back at any offset. The completed flag changes only through complete, and close does nothing.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.ad.videocache.ProxyCacheException;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import mimo_1011.strings.codec.StringDecoder;

public class ByteArraySource implements com.miui.zeus.mimo.sdk.SourceCache {
    private volatile boolean completed;
    /**
     * Volatile, and append swaps in a new array instead of mutating the old one, so a reader sees
     * either the old or the new contents in full.
     */
    private volatile byte[] data;

    public ByteArraySource() {
        this(new byte[0]);
    }

    public ByteArraySource(byte[] data) {
        this.data = com.miui.zeus.mimo.sdk.CacheTrace.checkNotNull(data);
    }

    @Override // com.miui.zeus.mimo.sdk.SourceCache
    public void append(byte[] newData, int length) throws ProxyCacheException {
        com.miui.zeus.mimo.sdk.CacheTrace.checkNotNull(this.data);
        com.miui.zeus.mimo.sdk.CacheTrace.checkArgument(length >= 0 && length <= newData.length);
        byte[] appendedData = Arrays.copyOf(this.data, this.data.length + length);
        System.arraycopy(newData, 0, appendedData, this.data.length, length);
        this.data = appendedData;
    }

    @Override // com.miui.zeus.mimo.sdk.SourceCache
    public void close() throws ProxyCacheException {
    }

    @Override // com.miui.zeus.mimo.sdk.SourceCache
    public long getLength() throws ProxyCacheException {
        return this.data.length;
    }

    @Override // com.miui.zeus.mimo.sdk.SourceCache
    public int read(byte[] buffer, long offset, int length) throws ProxyCacheException {
        // Example: with 10 bytes stored, offset 8 and length 5 copy 2 bytes into buffer[0..1] and
        // return 2; offset 10 returns -1.
        if (offset >= this.data.length) {
            return -1;
        }
        if (offset > 2147483647L) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "") + offset);
        }
        ByteArrayInputStream input = new ByteArrayInputStream(this.data);
        input.skip(offset);
        return input.read(buffer, 0, length);
    }

    @Override // com.miui.zeus.mimo.sdk.SourceCache
    public boolean isCompleted() {
        return this.completed;
    }

    @Override // com.miui.zeus.mimo.sdk.SourceCache
    public void complete() {
        this.completed = true;
    }
}
