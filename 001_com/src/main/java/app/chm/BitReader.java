package app.chm;

/**
 * The bit buffer is left-aligned. Valid bits occupy the top bitCount bits of bitBuffer, and they
 * are consumed by shifting left.
 */
public final class BitReader {
    public static final short WORD_BITS = 32;
    public static final int[] BIT_MASKS = new int[]{0x0, 0x1, 0x2, 0x4,
            0x8, 0x10, 0x20, 0x40,
            0x80, 0x100, 0x200, 0x400,
            0x800, 0x1000, 0x2000, 0x4000,
            0x8000, 0x10000, 0x20000, 0x40000,
            0x80000, 0x100000, 0x200000, 0x400000,
            0x800000, 0x1000000, 0x2000000, 0x4000000,
            0x8000000, 0x10000000, 0x20000000, 0x40000000};

    // current position in input
    protected int inPos = 0;
    // buffer to store bit
    protected int bitBuffer = 0;
    // number of bits in buffer
    protected int bitCount = 0;
    // decompression input buffer
    protected byte[] data = null;

    /**
     * Ensure number of bits in buffer is at least <code>needed</code> bits.
     * Because we cant read a half byte, we read 2 bytes and form full 16bit buffer.
     *
     * @param needed needed bits count
     */
    public void ensureBits(int needed) {
        // Loads at most 16 bits per call, so a request for more than 16 bits with fewer than that
        // available is not fully satisfied. Reads past the end supply zero bytes.
        if (bitCount < needed) {
            int b1 = byteAt(inPos++);
            int b2 = byteAt(inPos++);
            // The two bytes form a little-endian 16-bit chunk placed just below the existing bits.
            // With bitCount 0, b1 lands in bits 16 to 23 and b2 in bits 24 to 31.
            bitBuffer |= (b1 | (b2 << 8)) << (16 - bitCount);
            bitCount += 16;
        }
    }

    /**
     * Reads one byte from the input buffer and advances the position.
     *
     * @return byte at current position, or zero past the end of input
     */
    public byte readByte() {
        return (inPos < data.length) ? data[inPos++] : 0;
    }

    /**
     * Reads the next four bytes (little endian) as a 32-bit word from the input buffer.
     * It does not perform any bounds checking on the four bytes read.
     *
     * @return long value of four bytes at current position
     */
    public long readUInt32() {
        // Ensures the bit buffer holds whole 16-bit chunks, then rewinds inPos when a chunk was
        // only buffered, so the byte read below starts at the earlier position.
        ensureBits(16);
        // step back over the two bytes that were only loaded into the bit buffer
        if (bitCount > 16) {
            inPos = inPos - 2;
        }

        // rebuild 32-bit value from 4 bytes
        long res = (data[inPos++] & 0xFF);
        res |= (((long) data[inPos++] & 0xFF) << 8);
        res |= (((long) data[inPos++] & 0xFF) << 16);
        res |= (((long) data[inPos++] & 0xFF) << 24);
        return res;
    }

    /**
     * Reads the next four bytes (little endian) without touching the bit buffer
     * and without bounds checking.
     *
     * @return long value of four bytes at current position
     */
    public long readUInt32Plain() {
        long res = (data[inPos++] & 0xFF);
        res |= (((long) data[inPos++] & 0xFF) << 8);
        res |= (((long) data[inPos++] & 0xFF) << 16);
        res |= (((long) data[inPos++] & 0xFF) << 24);
        return res;
    }


    /**
     * Identical to readUInt32Plain.
     */
    public long readUInt32Alt() {
        // rebuild 32-bit value from 4 bytes
        long res = (data[inPos++] & 0xFF);
        res |= (((long) data[inPos++] & 0xFF) << 8);
        res |= (((long) data[inPos++] & 0xFF) << 16);
        res |= (((long) data[inPos++] & 0xFF) << 24);
        return res;
    }

    /**
     * Returns the unsigned byte at <code>pos</code> or zero if <code>pos</code> is out of data bounds
     *
     * @param pos position in the input buffer
     * @return unsigned byte value
     */
    public int byteAt(int pos) {
        return (pos < data.length) ? (data[pos] & 0xFF) : 0;
    }

    /**
     * Resets the reader state and sets a new input buffer.
     * @param val data
     */
    public void setInput(final byte[] val) {
        inPos = 0;
        bitBuffer = 0;
        bitCount = 0;
        data = val;
    }

    /**
     * Peek next <b>n</b> bits and return it without consuming them.
     *
     * @param n number of bits
     * @return int value read from data
     */
    public int peekBits(final int n) {
        // Does not refill the buffer, so the caller must have ensured at least n bits. Because
        // Java masks the shift count, n of 0 returns the whole buffer.
        return bitBuffer >>> (32 - n);
    }

    /**
     * Reads the given number of bits from the input buffer at the current position.
     *
     * @param n number of bits
     * @return int value read from data
     */
    public int readBits(final int n) {
        if (bitCount < n) {
            // Unlike ensureBits, this reads data directly. It still yields zero bytes past the
            // end, so truncated input decodes as trailing zeros and does not throw.
            int b1 = inPos < data.length ? (data[inPos++] & 0xFF) : 0;
            int b2 = inPos < data.length ? (data[inPos++] & 0xFF) : 0;
            bitBuffer |= ((b1 | (b2 << 8)) << (16 - bitCount));
            bitCount += 16;
        }

        int temp = bitBuffer;
        bitBuffer = (temp << n);
        // bitCount can go negative if n exceeds the bits loaded. Later reads then misalign.
        bitCount -= n;
        return temp >>> (32 - n);
    }

    /**
     * Looks up the first tableBits bits. Entries at or above rootBits link to child pairs that are
     * resolved one bit at a time, after which lens[code] bits are consumed.
     */
    public int readHuffmanSymbol(final int[] table, final short[] lens, final int tableBits, final int rootBits) {
        // Try to load 16 bits into bitBuffer
        if (bitCount < 16) {
            int b1 = inPos < data.length ? (data[inPos++] & 0xFF) : 0;
            int b2 = inPos < data.length ? (data[inPos++] & 0xFF) : 0;
            bitBuffer |= ((b1 | (b2 << 8)) << (16 - bitCount));
            bitCount += 16;
        }

        // Search the table.
        int lookup_bitsmask = bitBuffer >>> (32 - tableBits);
        int code = table[lookup_bitsmask];
        if (code >= rootBits) {
            // walk the tree one bit at a time below the directly indexed bits
            int i = 32 - tableBits;
            do {
                // The child index is code doubled plus the next bit, so each link entry addresses
                // a pair of slots.
                code = table[(code << 1) | ((bitBuffer & BIT_MASKS[i]) != 0 ? 1 : 0)];
                --i;
            }
            while ((i >= 0) && (code >= rootBits));
        }

        int n = lens[code];
        int temp = bitBuffer;
        bitBuffer = (temp << n);
        bitCount -= n;
        return code;
    }

    /**
     * Discards n bits without refilling. The caller must know that they are buffered.
     */
    public void skipBits(final int n) {
        int temp = bitBuffer;
        bitBuffer = (temp << n);
        bitCount -= n;
    }

    /**
     * Removes all bits from the bit buffer.
     */
    public void clearBits() {
        bitCount = bitBuffer = 0;
    }

}
