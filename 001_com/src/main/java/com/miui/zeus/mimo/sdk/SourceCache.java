package com.miui.zeus.mimo.sdk;

import com.xiaomi.ad.videocache.ProxyCacheException;

/**
 * Where the video cache keeps the bytes of one source while they arrive: appended in order, read
 * back from any offset, and marked complete once the whole source is in.
 */
public interface SourceCache {
    void append(byte[] data, int length) throws ProxyCacheException;

    void close() throws ProxyCacheException;

    long getLength() throws ProxyCacheException;

    int read(byte[] buffer, long offset, int length) throws ProxyCacheException;

    boolean isCompleted();

    void complete() throws ProxyCacheException;
}
