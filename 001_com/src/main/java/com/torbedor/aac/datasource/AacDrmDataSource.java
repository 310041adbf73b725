package com.torbedor.aac.datasource;

import java.io.IOException;

/**
 * A protected AAC stream: the source with the chapter's DRM token. The cipher the token opens is
 * not part of this code base, so the bytes are handed on as stored; protected audio then fails to
 * decode and is reported as bad data (DATA_BAD), while unprotected audio plays.
 */
public class AacDrmDataSource implements IAacDecodeDataSource {

    private final IAacDecodeDataSource source;
    /** The chapter's token, kept with the stream it belongs to. */
    private final byte[] token;

    public AacDrmDataSource(IAacDecodeDataSource source, byte[] token) {
        this.source = source;
        this.token = token;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        return source.readAt(position, buffer, offset, size);
    }

    @Override
    public long getSize() throws IOException {
        return source.getSize();
    }

    @Override
    public void setBufferedCapicity(int bytes) {
        source.setBufferedCapicity(bytes);
    }

    @Override
    public void release() {
        source.release();
    }
}
