package com.torbedor.aac.datasource;

import java.io.IOException;

/**
 * The bytes of an AAC stream as the decoder reads them: random access by position.
 */
public interface IAacDecodeDataSource {

    /**
     * Reads up to size bytes at position into buffer; returns the bytes read, or -1 at the end of
     * the stream.
     */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    /** The stream's length in bytes, or -1 when not known yet. */
    long getSize() throws IOException;

    /** How many bytes ahead of the read position the source should keep (0: no limit). */
    void setBufferedCapicity(int bytes);

    void release();
}
