/*
 * Parses a fixed 84-byte little-endian header from the current file position into public int
 * fields, and accepts it only if the first four bytes match the signature and the version field
 * equals 1.
 */
package com.dorvadex.ddRead.chm;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ChmHeader {
    public static final int HEADER_SIZE = 84;
    public static final String SIGNATURE = "ITSP";
    public static final int VERSION = 1;
    public int contentOffset;
    public int dataOffset;
    public int directoryLength;
    public int directoryOffset;
    public int fileLength;
    public int indexLength;
    public int indexOffset;
    public int indexRootOffset;
    public String signature;
    public int totalLength;
    public int version;

    public boolean readHeader(RandomAccessFile randomAccessFile) throws IOException {
        byte[] buffer = new byte[HEADER_SIZE];
        // Reads from the file's current pointer, so the caller must seek to the header start
        // first.
        randomAccessFile.read(buffer, 0, HEADER_SIZE);
        this.signature = new String(buffer, 0, 4);
        if (!this.signature.equals(SIGNATURE)) {
            Logger.getInstance().log(1, "ITSP", "read", "signature error:" + this.signature);
            return false;
        }
        // Each field is a 4-byte little-endian int at a fixed offset; offsets 12 and 40 are never
        // stored.
        this.version = ByteUtils.readInt32LE(buffer, 4);
        if (this.version != 1) {
            Logger.getInstance().log(1, "ITSP", "read", "version error:" + this.version);
            return false;
        }
        // Reached only after both checks pass; on a false return, later fields keep their previous
        // values.
        this.totalLength = ByteUtils.readInt32LE(buffer, 8);
        this.directoryOffset = ByteUtils.readInt32LE(buffer, 16);
        this.directoryLength = ByteUtils.readInt32LE(buffer, 20);
        this.indexOffset = ByteUtils.readInt32LE(buffer, 24);
        this.indexLength = ByteUtils.readInt32LE(buffer, 28);
        this.indexRootOffset = ByteUtils.readInt32LE(buffer, 32);
        this.dataOffset = ByteUtils.readInt32LE(buffer, 36);
        this.fileLength = ByteUtils.readInt32LE(buffer, 44);
        this.contentOffset = ByteUtils.readInt32LE(buffer, 48);
        return true;
    }
}
