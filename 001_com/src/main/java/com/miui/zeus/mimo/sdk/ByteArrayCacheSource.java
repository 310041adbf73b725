/*
 * Serves a fixed in-memory byte array through the CacheSource interface. open starts a fresh
 * stream at the given offset, and read then copies from it until ByteArrayInputStream returns -1
 * at the end.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.ad.videocache.ProxyCacheException;

import java.io.ByteArrayInputStream;

public class ByteArrayCacheSource implements CacheSource {

    private final byte[] data;
    private ByteArrayInputStream inputStream;

    public ByteArrayCacheSource(byte[] data) {
        this.data = data;
    }

    @Override
    public long length() throws ProxyCacheException {
        return data.length;
    }

    @Override
    public void open(long offset) throws ProxyCacheException {
        // A new stream on each call means reopening rewinds. An offset past the length leaves the
        // stream at its end, so the next read returns -1. open must come before read.
        inputStream = new ByteArrayInputStream(data);
        inputStream.skip(offset);
    }

    @Override
    public int read(byte[] buffer) throws ProxyCacheException {
        return inputStream.read(buffer, 0, buffer.length);
    }

    @Override
    public void close() throws ProxyCacheException {
    }

}
