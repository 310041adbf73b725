package com.torbedor.iReader.read.Font;

import java.io.DataInput;
import java.io.IOException;

/**
 * Header of the 'name' table: format, record count and where the string storage starts
 * (from the start of the table).
 */
public final class NameTableHeader {
    int format;
    int count;
    int stringOffset;

    /**
     * Consumes 6 bytes. The count NameRecord entries of 12 bytes each follow it.
     */
    public void read(DataInput in) throws IOException {
        this.format = in.readUnsignedShort();
        this.count = in.readUnsignedShort();
        this.stringOffset = in.readUnsignedShort();
    }
}
