package com.torbedor.iReader.read.Font;

import java.io.DataInput;
import java.io.IOException;

/**
 * One record of the 'name' table: platform, encoding, language, name id, and the string's
 * length and offset in the string storage.
 */
public final class NameRecord {
    public static final int PLATFORM_UNICODE = 0;
    public static final int PLATFORM_MACINTOSH = 1;
    public static final int PLATFORM_WINDOWS = 3;

    int platformId;
    int encodingId;
    int languageId;
    int nameId;
    int length;
    int offset;

    /**
     * Reads the six unsigned 16-bit fields in file order and consumes 12 bytes. The stream must
     * sit at the start of the record.
     */
    public void read(DataInput in) throws IOException {
        this.platformId = in.readUnsignedShort();
        this.encodingId = in.readUnsignedShort();
        this.languageId = in.readUnsignedShort();
        this.nameId = in.readUnsignedShort();
        this.length = in.readUnsignedShort();
        this.offset = in.readUnsignedShort();
    }

    /**
     * Macintosh strings are single-byte; Unicode and Windows strings are UTF-16 big-endian.
     */
    public String getEncoding() {
        // Every platform other than Macintosh, including unknown ids, is decoded as UTF-16BE.
        if (this.platformId == PLATFORM_MACINTOSH) {
            return "ISO-8859-1";
        }
        return "UTF-16BE";
    }
}
