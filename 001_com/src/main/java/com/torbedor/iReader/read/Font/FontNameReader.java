/*
 * Reads a font file's family name, the name record with ID 1, by walking the TrueType/OpenType
 * table directory, and records the glyph count from the maxp table along the way. readFontName
 * opens the file and asks TtcHeader to parse a collection header. For a collection, it tries the
 * font at each listed offset in turn and keeps the first name found. When the 'ttcf' tag is
 * missing, it reads a single font from byte 0 instead. The record objects are fields that each
 * read overwrites, and the cancelled flag is checked inside every loop.
 */
package com.torbedor.iReader.read.Font;

import android.text.TextUtils;

import com.torbedor.iReader.tools.FILE;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class FontNameReader {
    /**
     * Sentinel held by glyphCount until a maxp table has actually been read.
     */
    public static final int NO_VALUE = -1;
    /**
     * When set, each loop stops early and the caller gets whatever was found so far, which is
     * often null.
     */
    boolean cancelled;
    RandomAccessFile file;
    int glyphCount = NO_VALUE;
    /**
     * These reusable readers are overwritten on every read, so calls on one instance must not
     * overlap.
     */
    TtcHeader ttcHeader = new TtcHeader();
    NameRecord nameRecord = new NameRecord();
    OffsetTable offsetTable = new OffsetTable();
    TableRecord tableRecord = new TableRecord();
    NameTableHeader nameTableHeader = new NameTableHeader();

    /**
     * Expects the file pointer at the start of an offset table. It scans the table records for
     * 'maxp' and 'name' without regard to case and stops at 'name', so a maxp record listed after
     * it is never reached.
     */
    private String readNameFromTables() throws IOException, FontException {
        this.offsetTable.read(this.file);
        long maxpOffset = -1;
        long offset = -1;
        for (int i = 0; i < this.offsetTable.numTables && !this.cancelled; i++) {
            this.tableRecord.read(this.file);
            if ((this.tableRecord.tag[0] == 'm' || this.tableRecord.tag[0] == 'M') && ((this.tableRecord.tag[1] == 'a' || this.tableRecord.tag[1] == 'A') && ((this.tableRecord.tag[2] == 'x' || this.tableRecord.tag[2] == 'X') && (this.tableRecord.tag[3] == 'p' || this.tableRecord.tag[3] == 'P')))) {
                maxpOffset = this.tableRecord.offset;
            }
            if ((this.tableRecord.tag[0] == 'n' || this.tableRecord.tag[0] == 'N') && ((this.tableRecord.tag[1] == 'a' || this.tableRecord.tag[1] == 'A') && ((this.tableRecord.tag[2] == 'm' || this.tableRecord.tag[2] == 'M') && (this.tableRecord.tag[3] == 'e' || this.tableRecord.tag[3] == 'E')))) {
                offset = this.tableRecord.offset;
                break;
            }
        }
        String name = null;
        // Without a name table the result is null, and the glyph count is not read even if a maxp
        // record was seen.
        if (offset == -1) {
            return null;
        } else {
            if (maxpOffset != -1) {
                // maxp table: skip the version, then read the glyph count
                this.file.seek(maxpOffset);
                this.file.readInt();
                this.glyphCount = this.file.readUnsignedShort();
            }
            this.file.seek(offset);
            this.nameTableHeader.read(this.file);
            // The buffer starts at 128 bytes and grows only when a record is longer, so it is
            // reused across records.
            byte[] buf = new byte[128];
            for (int i = 0; i < this.nameTableHeader.count && !this.cancelled; i++) {
                this.nameRecord.read(this.file);
                if (1 == this.nameRecord.nameId) {
                    long pos = this.file.getFilePointer();
                    // After the break, tableRecord still holds the name table's record. The string
                    // sits at table offset + storage offset + record offset; for example, 1000 +
                    // 62 + 10 seeks to byte 1072.
                    this.file.seek(this.tableRecord.offset + this.nameTableHeader.stringOffset + this.nameRecord.offset);
                    if (this.nameRecord.length > buf.length) {
                        buf = new byte[this.nameRecord.length];
                    }
                    // a record in language 2052 (Simplified Chinese) wins right away
                    if (this.nameRecord.length > 0 && 2052 == this.nameRecord.languageId) {
                        this.file.readFully(buf, 0, this.nameRecord.length);
                        String nameCN = new String(buf, 0, this.nameRecord.length, this.nameRecord.getEncoding());
                        if (!TextUtils.isEmpty(nameCN)) {
                            return nameCN;
                        }
                    }
                    // The first non-empty ID-1 string in any language is kept as a fallback, and
                    // later ones are ignored.
                    if (name == null) {
                        int len = this.nameRecord.length;
                        if (len > 0) {
                            this.file.readFully(buf, 0, len);
                            String fName = new String(buf, 0, this.nameRecord.length, this.nameRecord.getEncoding());
                            if (!TextUtils.isEmpty(fName)) {
                                name = fName;
                            }
                        }
                    }
                    // Restores the position to the next name record so the loop keeps reading
                    // records in order.
                    this.file.seek(pos);
                }
            }
            return name;
        }
    }

    public long getGlyphCount() {
        return this.glyphCount;
    }

    /**
     * Resets the glyph count first, so isValid reflects only this call. A .otf file returns its
     * file name without the extension and is not parsed, which leaves isValid false.
     */
    public String readFontName(String fileName) throws FontException {
        this.glyphCount = NO_VALUE;
        try {
            try {
                String lFileName = fileName.toLowerCase();
                if (lFileName.endsWith(".tmp")) {
                    throw new FontException();
                }
                if (lFileName.endsWith(".otf")) {
                    return FILE.getNameNoPostfix(fileName);
                }
                this.file = new RandomAccessFile(fileName, "r");
                try {
                    // Throws ERR_TTC_TAG_EXCEPTION when the first four bytes are not 'ttcf'; that
                    // case is handled below.
                    this.ttcHeader.readHeader(this.file);
                    for (int i = 0; i < this.ttcHeader.numFonts && !this.cancelled; i++) {
                        this.file.seek(this.ttcHeader.offsets[i]);
                        String name = readNameFromTables();
                        if (name != null) {
                            return name;
                        }
                    }
                    return null;
                } catch (FontException e) {
                    if (e.getErrCode() != FontException.ERR_TTC_TAG_EXCEPTION) {
                        throw e;
                    }
                    // not a collection: read the single font from the start
                    this.file.seek(0);
                    return readNameFromTables();
                }
            } catch (IOException e) {
                // I/O failures are rewrapped with ERR_IO_EXCEPTION and the original text.
                throw new FontException(e.toString(), FontException.ERR_IO_EXCEPTION, 0);
            } catch (OutOfMemoryError ignored) {
                // unreadable font: no name
            } catch (Exception ignored) {
                // unreadable font: no name
            }
            return null;
        } finally {
            // Runs on every exit path, including the early returns above.
            FILE.close(this.file);
        }
    }

    /**
     * True only when the last readFontName reached a maxp table.
     */
    public boolean isValid() {
        return this.glyphCount != NO_VALUE;
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }

    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
