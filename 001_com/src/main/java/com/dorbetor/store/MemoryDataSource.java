/*
 * Growable in-memory cache. append copies the old bytes and the new ones into a fresh, larger
 * array, then swaps the volatile reference, so readers hold one complete array. readAt serves
 * bytes from any position below the current size. markEndOfStream only sets a flag that
 * isEndOfStream reports.
 */
package com.dorbetor.store;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

public class MemoryDataSource implements Cache {

    private volatile byte[] data;
    private volatile boolean endOfStream;

    public MemoryDataSource() {
        this(new byte[0]);
    }

    public MemoryDataSource(byte[] data) {
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public void markEndOfStream() {
        endOfStream = true;
    }

    @Override
    public void append(byte[] data, int length) throws DataSourceException {
        Preconditions.checkNotNull(this.data);
        // Only the first length bytes of the argument are appended; e.g. 10 stored bytes plus
        // append(buf, 4) give a 14-byte array.
        Preconditions.checkArgument(length >= 0 && length <= data.length);
        byte[] bytes = Arrays.copyOf(this.data, this.data.length + length);
        System.arraycopy(data, 0, bytes, this.data.length, length);
        this.data = bytes;
    }

    @Override
    public int readAt(byte[] buffer, long position, int length) throws DataSourceException {
        // A position at or past the end returns -1 instead of throwing.
        if (position >= data.length) {
            return -1;
        }

        if (position > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Too long offset for memory cache " + position);
        }
        // The stream stops at the array's end, so a read near the end returns fewer than length
        // bytes.
        return new ByteArrayInputStream(data, (int) position, data.length - (int) position).read(buffer, 0, length);
    }

    @Override
    public long getSize() throws DataSourceException {
        return data.length;
    }

    @Override
    public boolean isEndOfStream() {
        return endOfStream;
    }

    @Override
    public void close() throws DataSourceException {

    }
}
