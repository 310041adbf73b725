package com.torbedor.iReader.read.Font;

import java.io.DataInput;
import java.io.IOException;

/**
 * One entry of the font's table directory: the 4-byte tag, checksum, offset and length.
 */
public final class TableRecord {
    byte[] tag = new byte[4];
    long checkSum;
    long offset;
    long length;

    public void read(DataInput in) throws IOException {
        // readFully fills all four tag bytes or throws EOFException.
        in.readFully(this.tag);
        // The mask keeps the unsigned 32-bit value, so 0x80000000 reads as 2147483648, not
        // negative.
        this.checkSum = in.readInt() & 0xffffffffL;
        this.offset = in.readInt() & 0xffffffffL;
        this.length = in.readInt() & 0xffffffffL;
    }
}
