/*
 * Readable source over a fixed byte array: seek(offset) builds a fresh stream and skips it to
 * offset, and read pulls from that stream, so seek must come before the first read.
 */
package com.dorbetor.store;

import java.io.ByteArrayInputStream;

public class ByteArrayDataSource implements ReadableDataSource {

    private final byte[] data;
    private ByteArrayInputStream stream;

    public ByteArrayDataSource(byte[] data) {
        this.data = data;
    }

    @Override
    public int read(byte[] buffer) throws DataSourceException {
        // Returns -1 once the array is exhausted.
        return stream.read(buffer, 0, buffer.length);
    }

    @Override
    public long getSize() throws DataSourceException {
        return data.length;
    }

    @Override
    public void seek(long offset) throws DataSourceException {
        stream = new ByteArrayInputStream(data);
        stream.skip(offset);
    }

    @Override
    public void close() throws DataSourceException {

    }
}
