/*
 * Decodes LZX-compressed frames into a sliding window and copies each finished frame out to a
 * frame buffer. initialize sizes the window and tables and must run before decompress; reset
 * clears the per-stream state so decoding can restart at a reset point. decompress reads block
 * headers and builds Huffman tables through readLengths and buildDecodeTable. It then hands chunks
 * to the verbatim or aligned decoder, which share the window position and the three repeated-match
 * offsets through fields. After each frame, translateE8 may rewrite call operands, with spareCount
 * carrying the running output position across frames.
 */
package app.chm;

import java.math.BigInteger;
import java.util.Arrays;

public final class LzxDecompressor 
{
	public static final short MIN_MATCH = 2;
	public static final short FIRST_LENGTH_SYMBOL = 257;
	public static final short NUM_CHARS = 256;
    public static final short BLOCK_INVALID = 0;
    public static final short BLOCK_VERBATIM = 1;
    public static final short BLOCK_ALIGNED = 2;
    public static final short BLOCK_UNCOMPRESSED = 3;
    public static final short PRETREE_ELEMENTS = 20;
    public static final short ALIGNED_OFFSET_BITS = 8;
    public static final short ALIGNED_MAX_LENGTH = 7;
    public static final short LENGTH_TREE_SIZE = 249;
    public static final short PRETREE_SIZE = 20;
    public static final short PRETREE_TABLE_BITS = 6;
    public static final short MAIN_TREE_SIZE = 656;
    public static final short MAIN_TREE_TABLE_BITS = 12;
    public static final short LENGTH_ELEMENTS = 250;
    public static final short LENGTH_TABLE_BITS = 12;
    public static final short ALIGNED_ELEMENTS = 8;
    public static final short ALIGNED_TABLE_BITS = 7;
    public static final short BUFFER_CHUNK = 64;
    public static final byte[] EXTRA_BITS = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11,
            12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17};
    public static final long[] POSITION_BASE = {0L, 1L, 2L, 3L, 4L, 6L, 8L, 12L, 16L, 24L, 32L, 48L, 64L, 96L, 128L, 192L, 256L,
            384L, 512L, 768L, 1024L, 1536L, 2048L, 3072L, 4096L, 6144L, 8192L, 12288L, 16384L, 24576L, 32768L, 49152L,
            65536L, 98304L, 131072L, 196608L, 262144L, 393216L, 524288L, 655360L, 786432L, 917504L, 1048576L, 1179648L,
            1310720L, 1441792L, 1572864L, 1703936L, 1835008L, 1966080L, 2097152L};
    
    /**
     * Set once the optional E8 file-size header at the start of a stream has been consumed;
     * initialize and reset clear it.
     */
    protected boolean headerRead;
    protected byte[] window;
    /**
     * Set by initialize to 1 << windowBits, so windowSize - 1 works as the wrap mask for
     * windowPos.
     */
    public int windowSize;
    public int windowPos;
    
    /**
     * blockType and blockBytesLeft persist across decompress calls, so one block may span several
     * frames; blockLength keeps the block's full size for the padding check after an uncompressed
     * block.
     */
    protected int blockType;
    /**
     * The decoders store their leftover byte count here, and copyUncompressed uses it as its
     * starting index into frameBuffer.
     */
    protected int outputPos;
    protected int frameLength;
    protected int blockLength;
    
    /**
     * End index of the main-tree lengths read after the 256 literal lengths; initialize derives it
     * from the number of position slots.
     */
    protected int mainTreeLimit;
    protected int blockBytesLeft;

    /**
     * The three most recent match offsets, shared by both block decoders and set to 1 at
     * initialize and reset.
     */
    protected long lastOffset0;
    protected long lastOffset1;
    protected long lastOffset2;
    /**
     * Counts decoded frames; E8 translation runs only while it is below 32768, so at most for the
     * first 32768 frames.
     */
    protected long frameCounter;
    /**
     * Translation size from the stream header; zero turns E8 translation off.
     */
    protected long e8FileSize;
    /**
     * Total bytes already passed through translateE8, which gives the stream position of the
     * current frame's first byte.
     */
    protected long spareCount;

    /**
     * Each table array has a direct-lookup region followed by two slots per symbol for longer
     * codes. Each lengths array holds per-symbol code lengths plus BUFFER_CHUNK spare entries that
     * leave room for readLengths runs stepping past their last index.
     */
    protected int[] preTreeTable;
    protected short[] preTreeLengths;
    
    protected int[] mainTreeTable;
    protected short[] mainTreeLengths;
    
    protected int[] lengthTreeTable;
    protected short[] lengthTreeLengths;
    
    protected int[] alignedTreeTable;
    protected short[] alignedTreeLengths;
    
    /**
     * Turned on when the main tree gives literal 0xE8 a code or an uncompressed block is seen;
     * only initialize and reset turn it off.
     */
    protected boolean e8Enabled;
    
    // extra information to inflate
    protected BitReader bits = new BitReader();
    /**
     * Index passed to the last decompress or reset; -1 means no frame has been decoded since
     * initialize.
     */
    protected int frameIndex = -1;
    /**
     * Two output buffers that trade places on each decompress: frameBuffer receives the new frame
     * and spareBuffer keeps the previous one.
     */
    protected byte[] frameBuffer = null;
    protected byte[] spareBuffer = null;
    
    public LzxDecompressor()
    {
    }
    
    /**
     * Decodes one frame of size bytes from input, continuing any block the previous call left
     * open. Returns false on a bad block type, table or offset. On success the bytes are in
     * frameBuffer, which getFrameBuffer returns.
     */
    public boolean decompress(int fileIndex, byte[] input, int size) {
		if (spareBuffer == null) {
			spareBuffer = new byte[size];
		}
		if (frameBuffer == null) {
			frameBuffer = new byte[size];
		}
    	
    	// For swap
    	byte[] tmpBuf = spareBuffer;
		// The swap keeps the previous frame in spareBuffer. When the swapped-in buffer has a
		// different length, a fresh one of the requested size is used instead.
		spareBuffer = frameBuffer;
		frameBuffer = tmpBuf;
		
		// Check
		if (tmpBuf.length != size) {
			frameBuffer = new byte[size];
		}
    	
        outputPos = 0;
        frameLength = size;
        frameIndex = fileIndex;
        bits.setInput(input);
        
        if (!headerRead) {
            headerRead = true;
            // optional E8 translation file size
            if (1 == bits.readBits(1)) {
                // Two 16-bit reads build the 32-bit size, high half first: for example 0x0001 then
                // 0x2000 give 0x12000.
                e8FileSize = bits.readBits(16) << 16;
                e8FileSize |= bits.readBits(16);
            }        
        }
        
        // now counts the bytes of this frame still to produce; when a block ends mid-frame, the
        // next header is read in this same loop.
        for (int now = frameLength; now > 0; ) {
            if (blockBytesLeft == 0) {
                // An uncompressed block of odd length is followed by one padding byte, which is
                // skipped before the bit reader is realigned for the next header.
                if (blockType == BLOCK_UNCOMPRESSED) {
                    if ((blockLength & 1) == 1) {
                        bits.inPos++;
                    }
                    bits.clearBits();
                }

                // Header layout is a 3-bit type, then a 24-bit byte count read as 16 and then 8
                // bits: for example 0x0080 and 0x00 give 0x8000 = 32768 bytes.
                blockType = bits.readBits(3);
                blockBytesLeft = bits.readBits(16) << 8;
                blockBytesLeft |= bits.readBits(8);
                blockLength = blockBytesLeft;
                switch (blockType) {
                    case BLOCK_ALIGNED:
                        // An aligned block first reads eight 3-bit aligned-offset lengths, then
                        // falls through to read the same main and length trees as a verbatim
                        // block.
                        for (int i = 0; i < ALIGNED_ELEMENTS; i++) {
                            alignedTreeLengths[i] = (short) bits.readBits(3);
                        }
                        // Build aligned decode tables
                        if (!buildDecodeTable(ALIGNED_ELEMENTS, ALIGNED_TABLE_BITS, alignedTreeLengths, alignedTreeTable)) {
                            return false;
                        }
                        // No break
                    case BLOCK_VERBATIM:
                        // Main-tree lengths are read in two passes, literals first and then match
                        // symbols up to mainTreeLimit. The earlier lengths stay in the array
                        // because readLengths decodes deltas from them.
                        if (    !readLengths(mainTreeLengths, 0, NUM_CHARS)
                                || !readLengths(mainTreeLengths, NUM_CHARS, mainTreeLimit)
                                || !buildDecodeTable(MAIN_TREE_SIZE, MAIN_TREE_TABLE_BITS, mainTreeLengths, mainTreeTable)) {
                            return false;
                        }
                        if (mainTreeLengths[0xE8] != 0) {
                            e8Enabled = true;
                        }
                        if (!readLengths(lengthTreeLengths, 0, LENGTH_TREE_SIZE)
                                || !buildDecodeTable(LENGTH_ELEMENTS, LENGTH_TABLE_BITS, lengthTreeLengths, lengthTreeTable)) {
                            return false;
                        }
                        break;
                    case BLOCK_UNCOMPRESSED:
                        e8Enabled = true;
                        // An uncompressed block carries the three repeated offsets in its header,
                        // read before the raw bytes.
                        lastOffset0 = bits.readUInt32();
                        lastOffset1 = bits.readUInt32Plain();
                        lastOffset2 = bits.readUInt32Alt();
                        break;
                    // Any other 3-bit type, including 0 and 4 to 7, ends decoding with false.
                    default:
                        return false;
                }
            }

            // Decode block
            int chunk = Math.min(blockBytesLeft, now);
            // The chunk is the smaller of what is left in the block and in the frame. For example,
            // 5000 bytes left in the block with 32768 in the frame gives a chunk of 5000, after
            // which the loop reads the next block header.
            now -= chunk;
            blockBytesLeft -= chunk;
            // Wraps the position to the window start when it reaches the end; the check below then
            // rejects any chunk that would cross the window end.
            windowPos &= windowSize - 1;
            if (windowPos + chunk > windowSize) {
                DebugLog.getInstance().log(DebugLog.LEVEL_ERROR, "LZXBlock", "decompress", "wPos:" + (windowPos + chunk) + " > wSize:" + windowSize);
                return false;
            }
            boolean rc = false;

            switch (blockType) {
                case BLOCK_VERBATIM:
                    rc = decodeVerbatimBlock(chunk);
                    break;
                case BLOCK_ALIGNED:
                    rc = decodeAlignedBlock(chunk);
                    break;
                case BLOCK_UNCOMPRESSED:
                    for (int i = 0; i < chunk; i++) {
                        // Raw bytes still go through the window so that later matches can refer
                        // back to them.
                        window[windowPos++] = bits.readByte();
                    }
                    rc = true;
                    break;
                default:
                	// invalid block
                    break;
            }
            if (!rc) {
                return false;
            }
        }
        
        // write
        System.arraycopy(window, ((windowPos < size) ? windowSize : windowPos) - size, frameBuffer, 0, size);
        // The copy just made takes the size bytes ending at windowPos, or at the window end when
        // windowPos is below size. For example, windowPos 65536 with size 32768 copies from 32768.
        // E8 translation then works on that copy, not on the window.
        if( (frameCounter++ < 32768) && (e8FileSize != 0)) {
        	translateE8();
        }
        return true;
	}

    /**
     * Decodes now output bytes of an aligned block into the window. It works on local copies of
     * the three repeated offsets and stores them back only when the whole chunk succeeds. Main
     * symbols below 256 are literals; for the rest, the low three bits are the length header and
     * the remaining bits are the position slot.
     */
    protected boolean decodeAlignedBlock(int now) {
    	long off0 = lastOffset0;
    	long off1 = lastOffset1;
    	long off2 = lastOffset2;
    	int value;
        int field;
        int mp0;
        int mp1;
        int mp2;
        
        while (now > 0) {
            value = bits.readHuffmanSymbol(mainTreeTable, mainTreeLengths, MAIN_TREE_TABLE_BITS, MAIN_TREE_SIZE);

            // value < 256
            if (value < NUM_CHARS) {
                window[windowPos++] = (byte) value;
                --now;
                continue;
            }

            // For example, main symbol 300 gives 44, which is length header 4 and slot 5, so the
            // match length is 4 + 2 = 6.
            value -= NUM_CHARS;
            field = (value & ALIGNED_MAX_LENGTH);
            
            // Add minimum match length 
            if (field == ALIGNED_MAX_LENGTH) {
                // Header 7 means the length continues with a length-tree symbol; adding MIN_MATCH
                // afterwards makes the shortest match 2 bytes.
                field += bits.readHuffmanSymbol(lengthTreeTable, lengthTreeLengths, LENGTH_TABLE_BITS, LENGTH_ELEMENTS);
            }
            mp2 = field + MIN_MATCH;
            mp0 = value >>> 3;
            // Slots above 2 carry a new offset, POSITION_BASE minus 2 plus extra bits. With more
            // than 3 extra bits, the upper bits are read raw and the low three come from the
            // aligned tree; with exactly 3, all of them come from the aligned tree.
            if (mp0 > 2) {
                value = EXTRA_BITS[mp0];
                field = (int) (POSITION_BASE[mp0] - 2);
                if (value > 3) {
                    value -= 3;
                    field += (bits.readBits(value) << 3);
                    mp1 = bits.readHuffmanSymbol(alignedTreeTable, alignedTreeLengths, ALIGNED_TABLE_BITS, LENGTH_ELEMENTS);
                    field += mp1;
                } else if (3 == value) {
                    mp1 = bits.readHuffmanSymbol(alignedTreeTable, alignedTreeLengths, ALIGNED_TABLE_BITS, LENGTH_ELEMENTS);
                    field += mp1;
                } else {
                    if (value > 0) {
                        mp1 = bits.readBits(value);
                        field += mp1;
                    } else {
                        field = 1;
                    }
                }
                // A new offset becomes the latest and pushes the older two down one place.
                off2 = off1;
                off1 = off0;
                off0 = field;
            } else if (mp0 == 0) {
                field = (int) off0;
            } else if (1 == mp0) {
                field = (int) off1;
                off1 = off0;
                off0 = field;
            } else {
                field = (int) off2;
                off2 = off0;
                off0 = field;
            }
            // The offset must lie in 1..windowSize; a match may still reach back before the window
            // start, and that case is handled by wrapping below.
            if (field <= 0 || field > windowSize) {
                DebugLog.getInstance().log(DebugLog.LEVEL_ERROR, "LZXBlock", "decompressAlignedBlk", "offset:" + field + " > wSize:" + windowSize);
                return false;
            }
            mp0 = windowPos;
            mp1 = mp0 - field;
            windowPos += mp2;
            // The whole match must end inside the window, and this is checked before any byte is
            // copied.
            if (windowPos > windowSize) {
                DebugLog.getInstance().log(DebugLog.LEVEL_ERROR, "LZXBlock", "decompressAlignedBlk", "wPos:" + windowPos + " > wSize:" + windowSize);
                return false;
            }
            now -= mp2;
            // A negative source index means the match begins in the tail of the window, so those
            // bytes are read from windowSize + mp1 until the index reaches 0.
            for (; mp1 < 0 && mp2 > 0;) {
                --mp2;
                window[mp0++] = window[windowSize + mp1++];
            }
            // Copying byte by byte lets a match overlap its own output: for example, offset 1 with
            // length 6 repeats the previous byte six times.
            for (; mp2 > 0;) {
                --mp2;
                window[mp0++] = window[mp1++];
            }
        }
        // now ends at zero, or below zero when the final match was longer than the bytes left in
        // the chunk.
        outputPos = now;
        lastOffset0 = off0;
        lastOffset1 = off1;
        lastOffset2 = off2;
        return true;
    }
    
    /**
     * Reads raw bytes from the bit reader straight into frameBuffer from outputPos up to size,
     * bypassing the window, then records size as the fill point.
     */
    public void copyUncompressed(int size) {
         for (int i = outputPos; i < size; i++) {
             frameBuffer[i] = bits.readByte();
         }
         outputPos = size;
     }

    /**
     * Uses the same symbol layout, length handling, offset checks and wrap-around copy as
     * decodeAlignedBlock. The difference is that every new offset's extra bits are read raw, and
     * slot 3 always gives offset 1.
     */
    protected boolean decodeVerbatimBlock(int now) {
    	long off0 = lastOffset0;
    	long off1 = lastOffset1;
    	long off2 = lastOffset2;
        int value;
        int field;
        int mp0;
        int mp1;
        int mp2;
        
        while (now > 0) {
            value = bits.readHuffmanSymbol(mainTreeTable, mainTreeLengths, MAIN_TREE_TABLE_BITS, MAIN_TREE_SIZE);

            // value < 256
            if (value < NUM_CHARS) {
                window[windowPos++] = (byte) value;
                --now;
                continue;
            }

            value -= NUM_CHARS;
            field = (value & ALIGNED_MAX_LENGTH);
            
            // Add minimum match length 
            if (field == ALIGNED_MAX_LENGTH) {
                field += bits.readHuffmanSymbol(lengthTreeTable, lengthTreeLengths, LENGTH_TABLE_BITS, LENGTH_ELEMENTS);
            }
            mp2 = field + MIN_MATCH;
            mp0 = value >>> 3;

            if (mp0 > 2) {
                if (mp0 != 3) {
                    value = EXTRA_BITS[mp0];
                    field = bits.readBits(value);
                    field = (int) ((POSITION_BASE[mp0] - 2) + field);							
                } else {
                    field = 1;
                }
                off2 = off1;
                off1 = off0;
                off0 = field;
            } else if (mp0 == 0) {
                field = (int) off0;
            } else {
                if (1 == mp0) {
                    field = (int) off1;
                    off1 = off0;
                    off0 = field;
                } else {
                	field = (int) off2;
                    off2 = off0;
                    off0 = field;
                }
            }
            if (field <= 0 || field > windowSize) {
                DebugLog.getInstance().log(DebugLog.LEVEL_ERROR, "LZXBlock", "decompressVerbatim", "offset:" + field + " > wSize:" + windowSize);
                return false;
            }
            mp0 = windowPos;
            mp1 = mp0 - field;
            windowPos += mp2;
            if (windowPos > windowSize) {
                DebugLog.getInstance().log(DebugLog.LEVEL_ERROR, "LZXBlock", "decompressVerbatim", "wPos:" + windowPos + " > wSize:" + windowSize);
                return false;
            }
            now -= mp2;
            for (; mp1 < 0 && mp2 > 0;--mp2) {    
                window[mp0++] = window[windowSize + mp1++];
            }
            for (; mp2 > 0; --mp2) {
                window[mp0++] = window[mp1++];
            }
        }
        outputPos = now;
        lastOffset0 = off0;
        lastOffset1 = off1;
        lastOffset2 = off2;
        return true;
    }
    
    public int getFrameIndex() 
    {
        return frameIndex;
    }
    
    public byte[] getFrameBuffer() 
    {
        return frameBuffer;
    }
    
    /**
     * Sizes the window to 1 << windowBits, allocates every table and resets all stream state; it
     * must run before the first decompress. It always returns true.
     */
    public boolean initialize(int windowBits) {
        int i = 1 << windowBits;
        if (windowBits < 15 || windowBits > 21) {
            windowBits = 16;
        }
        if (window == null || window.length < i) {
            window = new byte[i];
        }
        windowSize = i;

        // Number of position slots: 42 for 20 bits, 50 for 21, otherwise twice windowBits. Each
        // slot adds 8 main-tree symbols, so 16 bits gives 32 slots and mainTreeLimit 256 + 256 =
        // 512.
        int j = windowBits == 20 ? 42 : windowBits == 21 ? 50 : (windowBits << 1);
        lastOffset2 = lastOffset1 = lastOffset0 = 1;
        // 4096 is the 1 << 12 direct region used by the main and length trees, followed by two
        // entries per symbol for codes longer than 12 bits.
        mainTreeTable = new int[4096 + (MAIN_TREE_SIZE << 1)];
        mainTreeLengths = new short[MAIN_TREE_SIZE + BUFFER_CHUNK];
        mainTreeLimit = NUM_CHARS + (j << 3);    
        lengthTreeTable = new int[4096 + (LENGTH_ELEMENTS << 1)];
        lengthTreeLengths = new short[LENGTH_ELEMENTS + BUFFER_CHUNK];
        alignedTreeTable = new int[(1 << ALIGNED_TABLE_BITS) + (ALIGNED_ELEMENTS << 1)];
        alignedTreeLengths = new short[ALIGNED_ELEMENTS + BUFFER_CHUNK];
        preTreeTable = new int[(1 << PRETREE_TABLE_BITS) + (PRETREE_SIZE << 1)];
        preTreeLengths = new short[PRETREE_SIZE + BUFFER_CHUNK];
        headerRead = false;
        frameCounter = 0;
        blockBytesLeft = 0;
        blockType = BLOCK_INVALID;
        spareCount = 0;
        e8Enabled = false;
        windowPos = 0;
        blockLength = 0;
        // Dropping frameBuffer makes the next decompress allocate one sized to that frame.
        frameBuffer = null;
        frameIndex = -1;
        return true;
    }

    /**
     * Rewrites the four bytes after each 0xE8 byte in frameBuffer from absolute to relative form,
     * using spareCount as the stream position of the frame start. Frames of 6 bytes or fewer, and
     * streams without e8Enabled, only advance spareCount.
     */
    public void translateE8() {
    	int chunk = frameLength;
        long offset;
		if ((chunk > 6) && e8Enabled) {
			offset = spareCount;
			spareCount += chunk;
            // The scan stops 10 bytes before the frame end, and a rewritten candidate also skips
            // its 4 operand bytes so they are never scanned as opcodes.
            for (int i = 0; i < (frameLength - 10); ) {
                if ((frameBuffer[i] & 0xFF) == 0xE8) {
                		// The operand is little-endian, so it is reversed into a big-endian array
                		// for BigInteger, which yields a signed 32-bit value: bytes 00 01 00 00
                		// give 256, and FF FF FF FF give -1.
                		final long absOffset = new BigInteger(new byte[]
                    		{	frameBuffer[i + 4],
                    			frameBuffer[i + 3],
                    			frameBuffer[i + 2],
			frameBuffer[i + 1]}).longValue();
                	// Only values in [-offset, e8FileSize) are changed. Non-negative values have
                	// the current position subtracted and negative ones have e8FileSize added, so
                	// absolute 5000 at position 1000 becomes 4000, written back low byte first.
                	if((absOffset >= -offset) && (absOffset < e8FileSize)) {
                		final long relOffset =
                			((absOffset >= 0)
                			? absOffset - offset
                			: absOffset + e8FileSize);
                		
                		frameBuffer[i + 1] = (byte)relOffset;
                		frameBuffer[i + 2] = (byte)(relOffset >>> 8);
                		frameBuffer[i + 3] = (byte)(relOffset >>> 16);
                		frameBuffer[i + 4] = (byte)(relOffset >>> 24);
                	}
                	i += 5;
                	offset += 5;
                } else {
                    i++;
                    offset++;
                }
            }
		} else {
			spareCount += chunk;
		}
    }

    /**
     * Fills table so that the next nbits bits index a symbol directly, and places codes longer
     * than nbits, up to 16 bits, in a binary tree stored after the direct region. Codes are
     * assigned by length and then by symbol index, in canonical order. Returns false only when a
     * longer code overflows the code space.
     */
    protected boolean buildDecodeTable(int size, int nbits, short[] length, int[] table) {
        long mask = (1 << nbits);
        long pbits = (mask >> 1);
        long symbol = pbits;
        int paramShort;
        int check = 0;
        long codes;
        short ch;
        // pbits starts at half the direct region and halves for each bit length, so a code of
        // length b fills 1 << (nbits - b) entries: with nbits 6, a 1-bit code fills 32 and a 2-bit
        // code fills 16.
        for (byte bit = 1; bit <= nbits; bit++) {
            for (int c = 0; c < size; c++) {
                if (length[c] == bit) {
                    // Need space
                    long m = (pbits);
                    paramShort = (int) (check + m);
                    if (paramShort > mask) {
                        return true;
                    }
                    ch = (short) c;
                    while ((m--) > 0) {
                        table[check] = ch;
                        check++;
                    }
                    check = paramShort;
                }
            }
            pbits >>= 1;
        }
        // Unused direct entries are zeroed so the tree walk can tell an empty slot from a node;
        // check and mask are then scaled by 1 << 16 so they count in 16-bit code units.
        if (check != mask) {
            for (int c = check; c < mask; c++) {
                table[c] = 0;
            }
            check <<= 16;
            mask = (mask << 16);
            codes = (1 << 15);
            for (byte bit = (byte) (nbits + 1); bit <= 16; bit++) {
                for (int c = 0; c < size; c++) {
                    if (length[c] == bit) {
                        // Walk or extend the tree below the direct-lookup table
                        int index = check >> 16;
                        for (long l = 0; l < (bit - nbits); l++) {
                            if (table[index] == 0) {
                                paramShort = (int) (symbol << 1);
                                table[paramShort] = 0;
                                table[paramShort + 1] = 0;
                                table[index] = (int) symbol;
                                symbol++;
                            }
                            index = table[index];
                            index <<= 1;
                            // The next code bit is taken from check, most significant first, and
                            // selects the left or right child.
                            index |= ((check >> (15 - l)) & 0x0001);
                        }
                        table[index] = c;
                        // codes is the share of the 16-bit code space taken by one code of the
                        // current length; it halves with each extra bit.
                        check += codes;
                        if (check > mask) {
                            DebugLog.getInstance().log(DebugLog.LEVEL_ERROR, "LZXBlock", "makeDecodeTable", "table overflow");
                            return false;
                        }
                    }
                }
                codes >>= 1;
            }
        }
        if (check == mask) {
            return true;
        }
        for (int c = 0; c < size; c++) {
            if (length[c] != 0) {
                DebugLog.getInstance().log(DebugLog.LEVEL_ERROR, "LZXBlock", "makeDecodeTable", "length table not 0");
            }
        }
        return true;
    }

    /**
     * Reads a 20-symbol pretree of 4-bit lengths, then uses it to decode lengths[first..last).
     * Symbols 0 to 16 are deltas from the previous length, modulo 17. Symbols 17 and 18 write runs
     * of zeros, and 19 writes a run of one delta-coded length.
     */
    protected boolean readLengths(short[] lengths, int first, int last) {
        for (int x = 0; x < 20; x++) {
            preTreeLengths[x] = (short) bits.readBits(4);
        }
        if (!buildDecodeTable(PRETREE_ELEMENTS, PRETREE_TABLE_BITS, preTreeLengths, preTreeTable)) {
            return false;
        }
        for (int off = first; off < last;) {
            int z = bits.readHuffmanSymbol(preTreeTable, preTreeLengths, PRETREE_TABLE_BITS, PRETREE_ELEMENTS);
            // Symbol 17 writes 4 to 19 zeros, 18 writes 20 to 51 zeros, and 19 writes 4 or 5
            // copies.
            if (17 == z) {
                int y = bits.readBits(4) + 4;
                for(; y > 0; y--, off++) {
                	lengths[off] = 0;
                }
            } else if (18 == z) {
                int y = bits.readBits(5) + 20;
                for (; y > 0; y--, off++) {
                    lengths[off] = 0;
                }
            } else if (19 == z) {
                int y = bits.readBits(1) + 4;
                z = bits.readHuffmanSymbol(preTreeTable, preTreeLengths, PRETREE_TABLE_BITS, PRETREE_ELEMENTS);
                // The run value comes from the old length at the run's first index only: old 3
                // with symbol 5 gives 3 - 5 + 17 = 15.
                z = lengths[off] - z;
                if (z < 0) {
                    z += 17;
                }
                for (; y > 0; y--, off++) {
                    lengths[off] = (short) z;
                }
            } else {
            	// Old length 8 with symbol 2 gives 6; old 0 with symbol 1 gives 16.
            	z = lengths[off] - z;
                if (z < 0) {
                    z += 17;
                }
                lengths[off++] = (short) z;
            }
        }
        return true;
    }

    /**
     * Clears decoding state so decoding can restart at a reset point, keeping the allocated window
     * and tables. Tree lengths are zeroed because readLengths decodes new lengths as deltas from
     * the old ones.
     */
    public void reset(int fileIndex) 
    {
        lastOffset2 = lastOffset1 = lastOffset0 = 1;
        headerRead = false;
        frameCounter = 0;
        blockBytesLeft = 0;
        blockType = BLOCK_INVALID;
        spareCount = 0;
        e8Enabled = false;
        windowPos = 0;
        frameBuffer = null;
        outputPos = 0;
        frameIndex = fileIndex;
        Arrays.fill(mainTreeLengths, (short) 0);
        Arrays.fill(lengthTreeLengths, (short) 0);
        if (frameBuffer != null) {
            Arrays.fill(frameBuffer, (byte) 0);
        }
        if (spareBuffer != null) {
            Arrays.fill(spareBuffer, (byte) 0);
        }
    }
}
