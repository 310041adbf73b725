package com.torbedor.iReader.read.ui;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Builds small CHM files for the tests of the CHM reader and of the page server. */
public final class ChmFileWriter {

    private ChmFileWriter() {
    }

    /**
     * A CHM (ITSF v3) with one directory chunk; every file stands uncompressed in content section
     * 0, beside the LZX reset table and control data the format requires.
     */
    public static void write(File out, Map<String, byte[]> pages) throws Exception {
        // The pages are copied, so adding the system files leaves the caller's map as it was.
        // Insertion order keeps entries and content offsets in step.
        Map<String, byte[]> files = new LinkedHashMap<>(pages);
        ByteBuffer reset = le(40);
        // Four ints and three longs fill exactly 40 bytes: 4×4 + 3×8 = 40.
        reset.putInt(2).putInt(0).putInt(8).putInt(40).putLong(0).putLong(0).putLong(0x8000);
        files.put("::DataSpace/Storage/MSCompressed/Transform/{7FC28940-9D31-11D0-9B27-00A0C91E9C7C}/InstanceData/ResetTable", reset.array());
        ByteBuffer control = le(28);
        // Six fields fill 28 bytes: the 4-byte tag plus six ints, 4 + 6×4 = 28.
        control.putInt(6).put("LZXC".getBytes(StandardCharsets.US_ASCII)).putInt(2).putInt(2).putInt(2).putInt(1).putInt(0);
        files.put("::DataSpace/Storage/MSCompressed/ControlData", control.array());

        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            byte[] name = file.getKey().getBytes(StandardCharsets.UTF_8);
            encInt(entries, name.length);
            entries.write(name);
            encInt(entries, 0);                        // content section 0: stored as is
            encInt(entries, content.size());           // offset in the section
            encInt(entries, file.getValue().length);   // length
            content.write(file.getValue());
        }
        int chunk = 4096;
        ByteBuffer pmgl = le(chunk);
        // The free-space field is 4096 minus the 20-byte header, the tag and four ints, minus the
        // entries. Entries over 4076 bytes overflow the chunk at put with BufferOverflowException.
        pmgl.put("PMGL".getBytes(StandardCharsets.US_ASCII)).putInt(chunk - 20 - entries.size()).putInt(0).putInt(-1).putInt(-1);
        pmgl.put(entries.toByteArray());
        ByteBuffer itsp = le(84);
        // The twelve ints and the tag use 52 bytes; the rest of the 84-byte header stays zero.
        itsp.put("ITSP".getBytes(StandardCharsets.US_ASCII)).putInt(1).putInt(84).putInt(10).putInt(chunk)
                .putInt(2).putInt(1).putInt(-1).putInt(0).putInt(0).putInt(-1).putInt(1).putInt(0x0409);
        // The directory follows the 96-byte ITSF header and spans the ITSP header plus one chunk:
        // 84 + 4096 = 4180. Content therefore starts at 96 + 4180 = 4276.
        int dirOffset = 96;
        int dirLength = 84 + chunk;
        ByteBuffer itsf = le(96);
        itsf.put("ITSF".getBytes(StandardCharsets.US_ASCII)).putInt(3).putInt(96).putInt(1).putInt(0).putInt(0x0409);
        // Bytes 24 to 55 (0x38 is 56) stay zero. The offset and length fields begin here.
        itsf.position(0x38);
        itsf.putLong(0).putLong(0).putLong(dirOffset).putLong(dirLength).putLong(dirOffset + dirLength);
        // The write order must match the offsets above: header, directory header, chunk, then
        // content.
        try (FileOutputStream stream = new FileOutputStream(out)) {
            stream.write(itsf.array());
            stream.write(itsp.array());
            stream.write(pmgl.array());
            stream.write(content.toByteArray());
        }
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** CHM's variable-length number: 7 bits a byte, most significant first, high bit set on all but the last. */
    private static void encInt(ByteArrayOutputStream out, int value) {
        // Example: 300 skips the shifts of 28, 21 and 14, writes 0x82 for 300>>>7 = 2, then 0x2C
        // for 300 & 0x7F = 44.
        int shift = 28;
        // Leading zero groups are skipped, so 0 is written as the single byte 0x00. A negative
        // value always takes five bytes.
        while (shift > 0 && (value >>> shift) == 0) {
            shift -= 7;
        }
        for (; shift > 0; shift -= 7) {
            out.write(((value >>> shift) & 0x7F) | 0x80);
        }
        out.write(value & 0x7F);
    }
}
