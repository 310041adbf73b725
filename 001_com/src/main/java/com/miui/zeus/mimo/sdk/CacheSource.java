package com.miui.zeus.mimo.sdk;

import com.xiaomi.ad.videocache.ProxyCacheException;

/**
 * A source of bytes the video cache reads from: opened at an offset, read in order, closed.
 */
public interface CacheSource {
    /**
     * The source's whole length in bytes, or -1 when it is not known.
     */
    long length() throws ProxyCacheException;

    /**
     * Reading starts at this byte offset and then continues in order from there.
     */
    void open(long offset) throws ProxyCacheException;

    /**
     * Reads into the buffer; -1 at the end of the source.
     */
    int read(byte[] buffer) throws ProxyCacheException;

    void close() throws ProxyCacheException;
}
