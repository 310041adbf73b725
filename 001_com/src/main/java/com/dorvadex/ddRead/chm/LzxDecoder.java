/*
 * Decodes a stream of LZX-compressed frames into a circular byte window. `initialize` sizes the
 * window and the Huffman tables. Each `decompress` call then reads block headers and code lengths
 * through the `BitReader` and expands literals and matches into the window until one frame's worth
 * of bytes exists. The frame is copied from the window into `outputBuffer`, which alternates with
 * `previousOutput` between calls, and then the E8 address translation is reversed on it. The
 * window, the three recent offsets, the block type and the bytes left in the block all persist
 * between calls, so frames must be fed in order after `initialize` or `reset`.
 */
package com.dorvadex.ddRead.chm;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * One instance holds the state of one compressed stream, and history from earlier frames is the
 * source of later matches.
 */
public final class LzxDecoder {

    /**
     * Added to every decoded match length, so length header 0 gives a 2-byte match; the verbatim
     * path also subtracts it from the position base.
     */
    public static final short MIN_MATCH_LENGTH = 2;
    public static final short FIRST_MATCH_SYMBOL = 257;
    public static final short PRETREE_TABLE_BITS = 6;
    public static final short BLOCK_ALIGNED = 2;
    public static final short NUM_CHARS = 256;
    public static final short BLOCK_NONE = 0;
    public static final short BLOCK_VERBATIM = 1;
    public static final short BLOCK_UNCOMPRESSED = 3;
    public static final short PRETREE_SYMBOL_COUNT = 20;
    public static final short ALIGNED_MAX_LENGTH = 7;
    public static final short ALIGNED_TREE_SIZE = 8;
    public static final short SECONDARY_TREE_SYMBOLS = 249;
    public static final short PRETREE_SIZE = 20;
    public static final short MAIN_TREE_BITS = 12;
    public static final short SECONDARY_TREE_BITS = 12;
    /**
     * Equals 256 + 50 * 8, the main-tree symbol count for the largest window, where `initialize`
     * picks 50 position slots.
     */
    public static final short MAIN_TREE_SIZE = 656;
    /**
     * One more than the 249 lengths `readCodeLengths` reads for this tree, so the last entry keeps
     * whatever it held, which is zero after `initialize` or `reset`.
     */
    public static final short SECONDARY_TREE_SIZE = 250;
    public static final short ALIGNED_SYMBOL_COUNT = 8;
    public static final short CHUNK_SIZE = 64;
    public static final short ALIGNED_LENGTH_BITS = 7;

    /**
     * Indexed by position slot (main symbol minus 256, shifted right by 3), giving how many extra
     * offset bits follow; its 51 entries cover slots 0 to 50.
     */
    public static final byte[] EXTRA_BITS_TABLE = {
            0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6,
            7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14,
            15, 15, 16, 16, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17,
            17, 17, 17, 17, 17
    };

    /**
     * Base distance per position slot, to which the extra bits are added and from which 2 is
     * subtracted; for example slot 6 has base 8 and 2 extra bits, so it gives distances 6 to 9.
     */
    public static final long[] POSITION_BASE_TABLE = {
            0, 1, 2, 3, 4, 6, 8, 12, 16, 24, 32, 48,
            64, 96, 128, 192, 256, 384, 512, 768, 1024, 1536,
            2048, 3072, 4096, 6144, 8192, 12288, 16384, 24576,
            32768, 49152, 65536, 98304, 131072, 196608, 262144,
            393216, 524288, 655360, 786432, 917504, 1048576,
            1179648, 1310720, 1441792, 1572864, 1703936, 1835008,
            1966080, 2097152
    };

    protected BitReader bitStream;

    protected int blockSize;

    /**
     * A power of two, because `decompress` wraps `windowPosition` by masking with `windowSize -
     * 1`.
     */
    public int windowSize;

    public int windowPosition;

    protected int blockType;

    protected int outputPosition;

    protected int outputSize;

    /**
     * Exclusive end index of the main-tree lengths read per verbatim or aligned block: 256
     * literals plus 8 per position slot.
     */
    protected int mainTreeEnd;

    /**
     * Bytes of the current block not yet produced; zero makes the next loop pass read a new block
     * header, and a block larger than a frame carries over into the next call.
     */
    protected int blockRemaining;

    /**
     * The three most recent match distances, most recent first, all starting at 1; repeat slots 0
     * to 2 refer to them.
     */
    protected long recentOffset0;

    protected long recentOffset2;

    protected long recentOffset1;

    /**
     * Counts finished frames; E8 reversal runs only while this is below 32768.
     */
    protected long frameCount;

    /**
     * 32-bit size read from the stream header; zero skips E8 reversal entirely.
     */
    protected long e8FileSize;

    protected int[] pretreeTable;

    /**
     * Stream offset of the first byte of the next frame, advanced by `outputSize` on every frame
     * whether or not bytes are translated.
     */
    protected long pendingBytes;

    protected short[] pretreeLengths;

    protected int[] alignedTable;

    protected short[] mainTreeLengths;

    protected int[] mainTreeTable;

    protected int[] secondaryTreeTable;

    protected short[] secondaryTreeLengths;

    protected boolean hasE8Translation;

    protected short[] alignedLengths;

    protected boolean headerRead;

    protected byte[] window;

    protected int frameIndex = -1;

    protected byte[] outputBuffer = null;

    protected byte[] previousOutput = null;

    /**
     * Only the bit reader exists here; `initialize` must run before `decompress` to allocate the
     * window and tables.
     */
    public LzxDecoder() {
        bitStream = new BitReader();
    }

    /**
     * Builds a canonical Huffman lookup table. Each code of length L no longer than `tableBits`
     * fills 2^(tableBits-L) consecutive entries, in order of length and then symbol. Longer codes
     * hang off the direct part as binary tree nodes, where node k keeps its children at 2k and
     * 2k+1. `readHuffmanSymbol` receives the same table and lengths.
     */
    protected boolean buildDecodeTable(int numSymbols, int tableBits, short[] codeLengths, int[] decodeTable) {
        long tableSize = 1 << tableBits;
        // Starting node numbers at half the table size puts the first child pair right after the
        // direct part, e.g. `tableBits` 12 gives indices 4096 and 4097.
        long nextFreeNode = tableSize >> 1;
        int bitLength = 1;
        int tablePos = 0;
        long bitValue = nextFreeNode;

        // direct lookup entries for codes no longer than tableBits
        while (bitLength <= tableBits) {
            for (int symbol = 0; symbol < numSymbols; ++symbol) {
                if (codeLengths[symbol] == bitLength) {
                    int nextPos = (int) (tablePos + bitValue);
                    if (nextPos > tableSize) {
                        return true;
                    }
                    for (long count = bitValue; count-- > 0L; ) {
                        decodeTable[tablePos++] = symbol;
                    }
                    tablePos = nextPos;
                }
            }
            bitLength = (byte) (bitLength + 1);
            bitValue >>= 1;
        }

        if (tablePos != tableSize) {
            for (int i = tablePos; i < tableSize; ++i) {
                decodeTable[i] = 0;
            }
            // Positions are scaled by 2^16, so a code one bit longer than `tableBits` advances by
            // 32768, half of one direct entry, and each further bit halves the step.
            tablePos <<= 16;
            tableSize <<= 16;
            bitValue = 32768L;

            // longer codes are stored as tree nodes behind the direct table
            for (; bitLength <= 16; bitLength = (byte) (bitLength + 1)) {
                for (int symbol = 0; symbol < numSymbols; ++symbol) {
                    if (codeLengths[symbol] == bitLength) {
                        int node = tablePos >> 16;
                        long treeLevel = 0L;
                        // Walks one tree level per bit beyond `tableBits`, taking that code bit
                        // from `tablePos` just below the scaled boundary.
                        for (; treeLevel < bitLength - tableBits; ++treeLevel) {
                            // Zero marks a direct or tree slot with no child pair yet, so a pair
                            // is allocated and both children are zeroed.
                            if (decodeTable[node] == 0) {
                                int idx = (int) (nextFreeNode << 1);
                                decodeTable[idx] = 0;
                                decodeTable[idx + 1] = 0;
                                decodeTable[node] = (int) nextFreeNode++;
                            }
                            node = decodeTable[node] << 1;
                            if ((tablePos >> (int) (15L - treeLevel) & 1) != 0) node++;
                        }
                        decodeTable[node] = symbol;
                        tablePos = (int) (tablePos + bitValue);
                        if (tablePos > tableSize) {
                            Logger.getInstance().log(1, "LZXBlock", "makeDecodeTable", "table overflow");
                            return false;
                        }
                    }
                }
                bitValue >>= 1;
            }
        }

        // An incompletely filled table is only logged and still returns true; with all lengths
        // zero nothing is logged.
        if (tablePos != tableSize) {
            for (int i = 0; i < numSymbols; ++i) {
                if (codeLengths[i] != 0) {
                    Logger.getInstance().log(1, "LZXBlock", "makeDecodeTable", "length table not 0");
                }
            }
        }
        return true;
    }

    /**
     * Produces exactly `frameSize` bytes. It may stop partway through a block and resume there on
     * the next call.
     */
    public boolean decompress(int frameIndex, byte[] compressedBlock, int frameSize) {
        if (previousOutput == null) {
            previousOutput = new byte[frameSize];
        }
        if (outputBuffer == null) {
            outputBuffer = new byte[frameSize];
        }
        // Swapping keeps the last frame in `previousOutput`; a changed `frameSize` replaces the
        // new output array instead of reusing the old one.
        byte[] tmp = previousOutput;
        previousOutput = outputBuffer;
        outputBuffer = tmp;
        if (tmp.length != frameSize) {
            outputBuffer = new byte[frameSize];
        }
        outputPosition = 0;
        outputSize = frameSize;
        int out = frameSize;
        this.frameIndex = frameIndex;
        bitStream.setInput(compressedBlock);
        // The stream header is read once after `initialize` or `reset`: a 1-bit flag, then the E8
        // file size as a high and a low 16-bit half.
        if (!headerRead) {
            headerRead = true;
            if (1 == bitStream.readBits(1)) {
                e8FileSize = bitStream.readBits(16) << 16;
                e8FileSize |= bitStream.readBits(16);
            }
        }
        while (out > 0) {
            if (blockRemaining == 0) {
                if (blockType == BLOCK_UNCOMPRESSED) {
                    // skip the padding byte after an odd-sized uncompressed block
                    if ((blockSize & 1) == 1) bitStream.bytePosition++;
                    bitStream.alignToWord();
                }
                // Block header: 3-bit type, then a 24-bit size read as 16 and 8 bits, e.g. 1 and 0
                // give 256 bytes.
                blockType = bitStream.readBits(3);
                blockRemaining = bitStream.readBits(16);
                blockSize = bitStream.readBits(8);
                blockRemaining = (blockRemaining << 8) | blockSize;
                blockSize = blockRemaining;
                switch (blockType) {
                    // Eight 3-bit aligned lengths; the case then falls through so aligned blocks
                    // also read both verbatim trees.
                    case BLOCK_ALIGNED:
                        for (int i = 0; i < ALIGNED_TREE_SIZE; ++i) {
                            alignedLengths[i] = (short) bitStream.readBits(3);
                        }
                        if (!buildDecodeTable(ALIGNED_SYMBOL_COUNT, ALIGNED_MAX_LENGTH, alignedLengths, alignedTable)) {
                            return false;
                        }
                        // aligned blocks continue with the verbatim trees
                    case BLOCK_VERBATIM:
                        // Main lengths come in two pretree-coded runs, literals then match
                        // symbols, each delta-coded against the lengths left from the previous
                        // block.
                        if (!readCodeLengths(mainTreeLengths, 0, 256) ||
                            !readCodeLengths(mainTreeLengths, 256, mainTreeEnd) ||
                            !buildDecodeTable(MAIN_TREE_SIZE, MAIN_TREE_BITS, mainTreeLengths, mainTreeTable)) {
                            return false;
                        }
                        // Index 232 is the literal byte 0xE8; giving it a code enables E8
                        // reversal.
                        if (mainTreeLengths[232] != 0) {
                            hasE8Translation = true;
                        }
                        if (!readCodeLengths(secondaryTreeLengths, 0, SECONDARY_TREE_SYMBOLS) ||
                                !buildDecodeTable(SECONDARY_TREE_SIZE, SECONDARY_TREE_BITS, secondaryTreeLengths, secondaryTreeTable)) {
                            return false;
                        }
                        break;
                    case BLOCK_UNCOMPRESSED:
                        hasE8Translation = true;
                        // An uncompressed block carries the three recent offsets in its header.
                        recentOffset0 = bitStream.readRecentOffset0();
                        recentOffset1 = bitStream.readRecentOffset1();
                        recentOffset2 = bitStream.readRecentOffset2();
                        break;
                    default:
                        return false;
                }
            }
            // Decodes no more than the frame still needs; `blockRemaining` keeps the rest for the
            // next pass or call.
            int bytesToWrite = blockRemaining;
            if (bytesToWrite > out) {
                bytesToWrite = out;
            }
            out -= bytesToWrite;
            blockRemaining -= bytesToWrite;
            // Wraps the position only between chunks, e.g. a 65536-byte window masks with 0xFFFF,
            // turning 65536 into 0.
            windowPosition &= windowSize - 1;
            boolean success;
            switch (blockType) {
                case BLOCK_ALIGNED:
                    success = decompressAligned(bytesToWrite);
                    break;
                case BLOCK_VERBATIM:
                    success = decompressVerbatim(bytesToWrite);
                    break;
                case BLOCK_UNCOMPRESSED:
                    // Raw bytes are written with no wrap, so the chunk must fit before the window
                    // end.
                    if (bytesToWrite > windowSize - windowPosition) {
                        Logger.getInstance().log(1, "LZXBlock", "decompress", "wPos:" + windowPosition + " len:" + bytesToWrite + " wSize:" + windowSize);
                        return false;
                    }
                    for (int i = 0; i < bytesToWrite; ++i) window[windowPosition++] = bitStream.readByte();
                    success = true;
                    break;
                default:
                    return false;
            }
            if (!success) {
                return false;
            }
        }
        // The frame ends at `windowPosition`; if fewer than `frameSize` bytes precede it, the copy
        // is taken from the last `frameSize` bytes of the window instead.
        int srcPos = windowPosition;
        if (srcPos < frameSize) {
            srcPos = windowSize;
        }
        System.arraycopy(window, srcPos - frameSize, outputBuffer, 0, frameSize);
        // `frameCount` increments on every frame, even when no reversal happens.
        if (frameCount++ < 32768L && e8FileSize != 0L) {
            undoE8Translation();
        }
        return true;
    }

    /**
     * Works on local copies of the recent offsets and stores them back only when the whole chunk
     * decodes, so a false return leaves the fields as they were.
     */
    protected boolean decompressAligned(int bytesToWrite) {
        long r0 = recentOffset0;
        long r1 = recentOffset1;
        long r2 = recentOffset2;
        while (bytesToWrite > 0) {
            int symbol = bitStream.readHuffmanSymbol(mainTreeTable, mainTreeLengths, MAIN_TREE_BITS, MAIN_TREE_SIZE);
            if (symbol < 256) {
                if (windowPosition >= windowSize) {
                    Logger.getInstance().log(1, "LZXBlock", "decompressAlignedBlk", "wPos:" + windowPosition + " >= wSize:" + windowSize);
                    return false;
                }
                window[windowPosition++] = (byte) symbol;
                bytesToWrite--;
                continue;
            }
            // The remainder splits into a length header (low 3 bits) and a position slot; e.g.
            // symbol 300 gives 44, header 4 so length 6, and slot 5.
            symbol -= 256;
            int length = symbol & 7;
            // Header 7 means the length continues with a symbol from the secondary tree.
            if (length == 7) length += bitStream.readHuffmanSymbol(secondaryTreeTable, secondaryTreeLengths, SECONDARY_TREE_BITS, SECONDARY_TREE_SIZE);
            length += MIN_MATCH_LENGTH;
            int baseIndex = symbol >>> 3;
            int matchPos;
            if (baseIndex > 2) { // explicit offset (position slot 3 or more)
                int extraBits = EXTRA_BITS_TABLE[baseIndex];
                matchPos = (int) (POSITION_BASE_TABLE[baseIndex] - 2L);
                // With more than 3 extra bits, the high bits come raw and are shifted left by 3,
                // and the low 3 bits come from the aligned tree; e.g. slot 10 has 4 extra bits, so
                // 1 raw bit plus an aligned symbol on top of 30.
                if (extraBits > 3) {
                    extraBits -= 3;
                    matchPos += bitStream.readBits(extraBits) << 3;
                    matchPos += bitStream.readHuffmanSymbol(alignedTable, alignedLengths, 7, 250);
                } else if (3 == extraBits) { // only the aligned offset
                    matchPos += bitStream.readHuffmanSymbol(alignedTable, alignedLengths, 7, 250);
                } else if (extraBits <= 0) {
                    matchPos = 1;
                } else {
                    matchPos += bitStream.readBits(extraBits);
                }
                // A new explicit distance becomes `r0` and pushes the older two down.
                r2 = r1;
                r1 = r0;
                r0 = matchPos;
            } else { // repeated offset
                // Slot 0 reuses `r0` unchanged; slots 1 and 2 swap their entry with `r0`.
                if (baseIndex == 0) {
                    matchPos = (int) r0;
                } else if (1 == baseIndex) {
                    matchPos = (int) r1;
                    r1 = r0;
                    r0 = matchPos;
                } else {
                    matchPos = (int) r2;
                    r2 = r0;
                    r0 = matchPos;
                }
            }
            if (matchPos <= 0 || matchPos > windowSize) {
                Logger.getInstance().log(1, "LZXBlock", "decompressAlignedBlk", "offset:" + matchPos + " wSize:" + windowSize);
                return false;
            }
            int destPos = windowPosition;
            // A negative source means the match reaches back past index 0 into bytes from the
            // previous pass at the window end.
            int copyPos = windowPosition - matchPos;
            windowPosition += length;
            if (windowPosition > windowSize) {
                Logger.getInstance().log(1, "LZXBlock", "decompressAlignedBlk", "wPos:" + windowPosition + " > wSize:" + windowSize);
                return false;
            }
            // May go negative when a match runs past the chunk; the loop then ends and the overrun
            // counts toward the chunk already taken.
            bytesToWrite -= length;
            // a match starting before the window's beginning continues from the window's end
            while (copyPos < 0) {
                if (length-- <= 0) {
                    break;
                }
                window[destPos++] = window[windowSize + copyPos++];
            }
            // Copies one byte at a time forward, so an overlapping match repeats recent output,
            // e.g. distance 1 with length 5 writes the previous byte five times.
            while (length-- > 0) {
                window[destPos++] = window[copyPos++];
            }
        }
        // Receives what is left of the count: zero, or minus the bytes the last match ran past the
        // chunk.
        outputPosition = bytesToWrite;
        recentOffset0 = r0;
        recentOffset1 = r1;
        recentOffset2 = r2;
        return true;
    }

    /**
     * Fills `outputBuffer` from index `outputPosition` up to `bytesToWrite`, exclusive, with bytes
     * taken straight from the stream, then records `bytesToWrite` as the position; nothing is read
     * if the position is already there.
     */
    public void copyRawBytes(int bytesToWrite) {
        for (int i = outputPosition; i < bytesToWrite; ++i) outputBuffer[i] = bitStream.readByte();
        outputPosition = bytesToWrite;
    }

    /**
     * Same decoding as `decompressAligned`, except that all extra offset bits are read raw.
     */
    protected boolean decompressVerbatim(int n) {
        long r0 = recentOffset0;
        long r1 = recentOffset1;
        long r2 = recentOffset2;
        while (n > 0) {
            int symbol = bitStream.readHuffmanSymbol(mainTreeTable, mainTreeLengths, MAIN_TREE_BITS, MAIN_TREE_SIZE);
            if (symbol < 256) {
                if (windowPosition >= windowSize) {
                    Logger.getInstance().log(1, "LZXBlock", "decompressVerbatim", "wPos:" + windowPosition + " >= wSize:" + windowSize);
                    return false;
                }
                window[windowPosition++] = (byte) symbol;
                n--;
                continue;
            }
            symbol -= 256;
            int len = symbol & 7;
            if (len == 7) len += bitStream.readHuffmanSymbol(secondaryTreeTable, secondaryTreeLengths, SECONDARY_TREE_BITS, SECONDARY_TREE_SIZE);
            len += MIN_MATCH_LENGTH;
            int off = symbol >>> 3;
            int offBase;
            if (off > 2) {
                if (3 != off) {
                    int sym = EXTRA_BITS_TABLE[off];
                    int bitRead = bitStream.readBits(sym);
                    // E.g. slot 6 reads 2 bits onto base 8 - 2, giving distances 6 to 9.
                    offBase = (int) (POSITION_BASE_TABLE[off] - MIN_MATCH_LENGTH + bitRead);
                } else {
                    offBase = 1;
                }
                r2 = r1;
                r1 = r0;
                r0 = offBase;
            } else if (off == 0) {
                offBase = (int) r0;
            } else { // swap r0 with r1 or r2
                offBase = (int) (1 == off ? r1 : r2);
                if (1 == off) r1 = r0;
                else r2 = r0;
                r0 = offBase;
            }
            if (offBase <= 0 || offBase > windowSize) {
                Logger.getInstance().log(1, "LZXBlock", "decompressVerbatim", "offset:" + offBase + " wSize:" + windowSize);
                return false;
            }
            int destPos = windowPosition;
            off = windowPosition - offBase;
            windowPosition += len;
            if (windowPosition > windowSize) {
                Logger.getInstance().log(1, "LZXBlock", "decompressVerbatim", "wPos:" + windowPosition + " > wSize:" + windowSize);
                return false;
            }
            n -= len;
            // a match starting before the window's beginning continues from the window's end
            while (off < 0) {
                if (len-- <= 0) {
                    break;
                }
                window[destPos++] = window[windowSize + off++];
            }
            while (len-- > 0) {
                window[destPos++] = window[off++];
            }
        }
        outputPosition = n;
        recentOffset0 = r0;
        recentOffset1 = r1;
        recentOffset2 = r2;
        return true;
    }

    /**
     * The array is reused: two calls to `decompress` later, with the same frame size, it receives
     * new output.
     */
    public byte[] getOutputBuffer() {
        return outputBuffer;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    /**
     * Resets all decoding state and allocates fresh tables. The window is kept if it is already
     * large enough. Always returns true.
     */
    public boolean initialize(int windowBits) {
        int bytes = 1 << windowBits;
        if (windowBits < 15 || windowBits > 21) windowBits = 16;
        if (this.window == null || this.window.length < bytes) {
            this.window = new byte[bytes];
        }
        this.windowSize = bytes;
        int posSlots = 0;
        // Slot count follows the window bits, e.g. 16 gives 32 slots and so `mainTreeEnd` is 256 +
        // 32 * 8 = 512.
        if (windowBits == 20) {
            posSlots = 42;
        } else if (windowBits == 21) {
            posSlots = 50;
        } else {
            posSlots = windowBits << 1;
        }
        this.recentOffset2 = 1L;
        this.recentOffset1 = 1L;
        this.recentOffset0 = 1L;
        this.mainTreeEnd = (NUM_CHARS + (posSlots << 3));
        this.headerRead = false;
        this.frameCount = 0L;
        this.blockRemaining = 0;
        this.blockType = 0;
        this.pendingBytes = 0L;
        this.hasE8Translation = false;
        this.windowPosition = 0;
        this.blockSize = 0;
        this.outputBuffer = null;
        this.frameIndex = -1;
        // Each table is its direct part plus two entries per symbol for tree nodes, e.g. main 4096
        // + 2 * 656 = 5408; each lengths array is its symbol count plus 64.
        this.pretreeTable = new int[104];
        this.pretreeLengths = new short[84];
        this.mainTreeTable = new int[5408];
        this.mainTreeLengths = new short[720];
        this.secondaryTreeTable = new int[4596];
        this.secondaryTreeLengths = new short[314];
        this.alignedTable = new int[144];
        this.alignedLengths = new short[72];
        return true;
    }

    /**
     * Reverses E8 translation. After each 0xE8 byte, the next four bytes hold a 32-bit value; if
     * the value lies in range, it is rewritten relative to that byte's offset in the whole stream.
     */
    public void undoE8Translation() {
        if (outputSize > 6 && hasE8Translation) {
            int outputSize = this.outputSize;
            // `fframe` tracks the stream offset of `outputBuffer[i]`; `pendingBytes` already moves
            // on to the next frame.
            long fframe = pendingBytes;
            pendingBytes += outputSize;
            int i = 0;
            // Stopping 10 bytes early keeps `i + 4` inside the buffer and leaves the last 10 bytes
            // untouched.
            while (i < this.outputSize - 10) {
                if ((outputBuffer[i] & 0xFF) != 232) {
                    i++;
                    fframe++;
                    continue;
                }
                // the four bytes are read little-endian as a signed value
                byte[] absbuf = new byte[4];
                absbuf[0] = outputBuffer[i + 4];
                absbuf[1] = outputBuffer[i + 3];
                absbuf[2] = outputBuffer[i + 2];
                absbuf[3] = outputBuffer[i + 1];
                long absolute_value = new BigInteger(absbuf).longValue();
                // Values outside the range from minus the offset up to the file size are left as
                // they are.
                if (absolute_value >= -fframe && absolute_value < e8FileSize) {
                    long relative_value = 0;
                    if (absolute_value >= 0) {
                        relative_value = absolute_value - fframe;
                    } else {
                        relative_value = absolute_value + e8FileSize;
                    }
                    outputBuffer[i + 1] = (byte) relative_value;
                    outputBuffer[i + 2] = (byte) (relative_value >>> 8);
                    outputBuffer[i + 3] = (byte) (relative_value >>> 16);
                    outputBuffer[i + 4] = (byte) (relative_value >>> 24);
                }
                // Skips the operand too, so its bytes are never taken for an 0xE8 opcode.
                i += 5;
                fframe += 5;
            }
        } else {
            pendingBytes += outputSize;
        }
    }

    /**
     * Reads twenty 4-bit pretree lengths, builds the pretree, then decodes lengths for indices
     * `firstTable` up to `lastTable`, exclusive. Symbols 0 to 16 replace the old length with (old
     * - symbol) mod 17, e.g. old 3 and symbol 5 give 15. Symbol 17 writes 4 to 19 zeros, and
     * symbol 18 writes 20 to 51 zeros.
     */
    protected boolean readCodeLengths(short[] tableBit, int firstTable, int lastTable) {
        for (int i = 0; i < PRETREE_SYMBOL_COUNT; i++) {
            pretreeLengths[i] = (short) bitStream.readBits(4);
        }
        if (!buildDecodeTable(PRETREE_SYMBOL_COUNT, PRETREE_TABLE_BITS, pretreeLengths, pretreeTable)) {
            return false;
        }
        int index = firstTable;
        while (index < lastTable) {
            int key = bitStream.readHuffmanSymbol(pretreeTable, pretreeLengths, PRETREE_TABLE_BITS, PRETREE_SYMBOL_COUNT);
            if (17 == key) {
                int tree001 = bitStream.readBits(4);
                tree001 += 4;
                while (tree001-- > 0) {
                    tableBit[index++] = 0;
                }
            } else if (18 == key) {
                int tree001 = bitStream.readBits(5);
                tree001 += 20;
                while (tree001-- > 0) {
                    tableBit[index++] = 0;
                }
            } else if (19 == key) {
                // Symbol 19 writes 4 or 5 copies of one delta-decoded length, computed from the
                // old value at the run start.
                int tree001 = bitStream.readBits(1);
                tree001 += 4;
                key = bitStream.readHuffmanSymbol(pretreeTable, pretreeLengths, PRETREE_TABLE_BITS, PRETREE_SYMBOL_COUNT);
                int code = tableBit[index] - key;
                if (code < 0) code += 17;
                while (tree001-- > 0) {
                    tableBit[index++] = (short) code;
                }
            } else {
                int code = tableBit[index] - key;
                if (code < 0) code += 17;
                tableBit[index++] = (short) code;
            }
        }
        return true;
    }

    /**
     * Clears decoding state for a fresh stream while keeping the window size, the table arrays and
     * the window bytes. The main and secondary lengths are zeroed so the next deltas start from
     * zero; the pretree and aligned lengths are always read in full before use.
     */
    public void reset(int frameIndex) {
        this.recentOffset2 = 1L;
        this.recentOffset1 = 1L;
        this.recentOffset0 = 1L;
        this.headerRead = false;
        this.frameCount = 0L;
        this.blockRemaining = 0;
        this.blockType = 0;
        this.pendingBytes = 0L;
        this.hasE8Translation = false;
        this.windowPosition = 0;
        // A null output makes the next `decompress` allocate a new output array.
        this.outputBuffer = null;
        this.outputPosition = 0;
        this.frameIndex = frameIndex;
        Arrays.fill(this.mainTreeLengths, (short) 0);
        Arrays.fill(this.secondaryTreeLengths, (short) 0);
        if (this.outputBuffer != null) {
            Arrays.fill(this.outputBuffer, (byte) 0);
        }
        if (this.previousOutput != null) {
            Arrays.fill(this.previousOutput, (byte) 0);
        }
    }
}
