package com.torbedor.iReader.read.Font;

import java.io.DataInput;
import java.io.IOException;

/**
 * The offset table at the start of a TrueType/OpenType font: sfnt version and table count.
 */
public final class OffsetTable {
    int version;
    int numTables;
    int searchRange;
    int entrySelector;
    int rangeShift;

    public void read(DataInput in) throws IOException {
        // The version keeps its raw 32 bits as a signed int, so compare bit patterns, not signs.
        // The whole read consumes 12 bytes.
        this.version = in.readInt();
        this.numTables = in.readUnsignedShort();
        this.searchRange = in.readUnsignedShort();
        this.entrySelector = in.readUnsignedShort();
        this.rangeShift = in.readUnsignedShort();
    }
}
