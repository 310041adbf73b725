package com.torbedor.net;

/** Payload of event 8: progress of a file being written. */
public class DATA_ON_FILE {
    public String filePath;
    /** Length of the response body, -1 when the server gives none. */
    public long fileSize;
    /** Bytes of the body written to the file so far. */
    public long fileWriteLength;

    /**
     * Use a ratio only when fileSize is not -1. For example, 512 of 2048 bytes is 25%.
     */
    public DATA_ON_FILE(String filePath, long fileSize, long fileWriteLength) {
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileWriteLength = fileWriteLength;
    }
}
