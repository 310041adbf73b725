package com.dorbetor.store;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads protobuf wire format from a byte array.
 */
public final class CodedInputStream {
    static final int WIRETYPE_VARINT = 0;
    static final int WIRETYPE_FIXED64 = 1;
    static final int WIRETYPE_LENGTH_DELIMITED = 2;
    static final int WIRETYPE_START_GROUP = 3;
    static final int WIRETYPE_END_GROUP = 4;
    static final int WIRETYPE_FIXED32 = 5;
    private static final int RECURSION_LIMIT = 64;

    private final byte[] buffer;
    private int bufferSize;
    private int bufferPos;
    /**
     * MAX_VALUE means no message limit yet; only the array end bounds reads.
     */
    private int currentLimit = Integer.MAX_VALUE;
    private int lastTag;
    private int recursionDepth;

    private CodedInputStream(byte[] buffer, int off, int len) {
        this.buffer = buffer;
        this.bufferPos = off;
        // bufferSize is an end index (off + len), not a length.
        this.bufferSize = off + len;
    }

    public static CodedInputStream newInstance(byte[] buf, int off, int len) {
        return new CodedInputStream(buf, off, len);
    }

    /** The next field's tag, or 0 at the end of the input (or of the current message). */
    public int readTag() throws IOException {
        // The end of the input and the end of a nested message both give 0, which mergeFrom takes
        // as done.
        if (bufferPos == bufferSize || bufferPos == currentLimit) {
            lastTag = 0;
            return 0;
        }
        lastTag = readRawVarint32();
        // A real tag is never 0 since field numbers start at 1, so a 0 read from data is invalid.
        if (lastTag == 0) {
            throw InvalidProtocolBufferException.invalidTag();
        }
        return lastTag;
    }

    public void checkLastTagWas(int value) throws InvalidProtocolBufferException {
        if (lastTag != value) {
            throw new InvalidProtocolBufferException("Protocol message end-group tag did not match expected tag.");
        }
    }

    /** Skips the field whose tag was just read; false when it was an end-group tag. */
    public boolean skipField(int tag) throws IOException {
        // The low three bits of a tag are the wire type; the rest is the field number.
        switch (tag & 7) {
            case WIRETYPE_VARINT:
                readRawVarint64();
                return true;
            case WIRETYPE_FIXED64:
                skipRawBytes(8);
                return true;
            case WIRETYPE_LENGTH_DELIMITED:
                skipRawBytes(readRawVarint32());
                return true;
            case WIRETYPE_START_GROUP:
                skipMessage();
                // A group must close with the end-group tag of its own field: field 5 opens with
                // tag 43 and must end with 44.
                checkLastTagWas(((tag >>> 3) << 3) | WIRETYPE_END_GROUP);
                return true;
            case WIRETYPE_END_GROUP:
                return false;
            case WIRETYPE_FIXED32:
                skipRawBytes(4);
                return true;
            default:
                throw InvalidProtocolBufferException.invalidWireType();
        }
    }

    private void skipMessage() throws IOException {
        while (true) {
            int tag = readTag();
            if (tag == 0 || !skipField(tag)) {
                return;
            }
        }
    }

    public int readInt32() throws IOException {
        return readRawVarint32();
    }

    public long readInt64() throws IOException {
        return readRawVarint64();
    }

    public String readString() throws IOException {
        int size = readRawVarint32();
        if (size < 0) {
            throw InvalidProtocolBufferException.negativeSize();
        }
        // Checked against both the array end and the message limit, so a string cannot read into
        // what follows its message.
        if (size > bufferSize - bufferPos || size > currentLimit - bufferPos) {
            throw InvalidProtocolBufferException.truncatedMessage();
        }
        String result = new String(buffer, bufferPos, size, StandardCharsets.UTF_8);
        bufferPos += size;
        return result;
    }

    public void readMessage(ProtoMessage msg) throws IOException {
        int length = readRawVarint32();
        // More than 64 levels of nesting are refused, so deep input cannot overflow the stack.
        if (recursionDepth >= RECURSION_LIMIT) {
            throw new InvalidProtocolBufferException("Protocol message had too many levels of nesting.");
        }
        // The limit makes readTag stop at the nested message's end; the old limit is restored
        // after.
        int oldLimit = pushLimit(length);
        ++recursionDepth;
        msg.mergeFrom(this);
        // The nested message must end at its limit, not with an end-group tag.
        checkLastTagWas(0);
        --recursionDepth;
        currentLimit = oldLimit;
    }

    /** Current read position, from the start of the array. */
    public int getPosition() {
        return bufferPos;
    }

    /** Moves the read position back to {@code position} (one already read). */
    public void rewindToPosition(int position) {
        // Not checked: the position must be one already read.
        bufferPos = position;
    }

    private int pushLimit(int byteLimit) throws InvalidProtocolBufferException {
        if (byteLimit < 0) {
            throw InvalidProtocolBufferException.negativeSize();
        }
        int newLimit = bufferPos + byteLimit;
        // A nested limit may not reach past its parent's limit or the array's end.
        if (newLimit > currentLimit || newLimit > bufferSize) {
            throw InvalidProtocolBufferException.truncatedMessage();
        }
        int oldLimit = currentLimit;
        currentLimit = newLimit;
        return oldLimit;
    }

    private byte readRawByte() throws IOException {
        if (bufferPos == bufferSize || bufferPos == currentLimit) {
            throw InvalidProtocolBufferException.truncatedMessage();
        }
        return buffer[bufferPos++];
    }

    private void skipRawBytes(int size) throws IOException {
        if (size < 0) {
            throw InvalidProtocolBufferException.negativeSize();
        }
        if (size > bufferSize - bufferPos || size > currentLimit - bufferPos) {
            throw InvalidProtocolBufferException.truncatedMessage();
        }
        bufferPos += size;
    }

    int readRawVarint32() throws IOException {
        // Reads all 64 bits and keeps the low 32, so a negative int sent as ten bytes decodes
        // right.
        return (int) readRawVarint64();
    }

    long readRawVarint64() throws IOException {
        long result = 0;
        // At most ten bytes (shifts 0 to 63 by 7); example: bytes AC 02 give 0x2C + 2 * 128 = 300.
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = readRawByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw InvalidProtocolBufferException.malformedVarint();
    }
}
