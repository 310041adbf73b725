package com.dorbetor.store;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes protobuf wire format into a byte array of the message's exact size.
 */
public final class CodedOutputStream {
    private final byte[] buffer;
    private final int limit;
    private int position;

    /**
     * limit is one past the last writable index; writes must stay below it.
     */
    private CodedOutputStream(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.position = offset;
        this.limit = offset + length;
    }

    public static CodedOutputStream newInstance(byte[] flatArray) {
        // Covers the whole array, which must be exactly the message's size for checkNoSpaceLeft to
        // pass.
        return new CodedOutputStream(flatArray, 0, flatArray.length);
    }

    public void writeInt32(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, CodedInputStream.WIRETYPE_VARINT);
        // A negative int32 is sign-extended to 64 bits, so it always takes 10 bytes (-1 gives ten
        // bytes); computeInt32Size counts the same 10.
        if (value >= 0) {
            writeRawVarint64(value);
        } else {
            writeRawVarint64((long) value);
        }
    }

    public void writeInt64(int fieldNumber, long value) throws IOException {
        writeTag(fieldNumber, CodedInputStream.WIRETYPE_VARINT);
        writeRawVarint64(value);
    }

    public void writeString(int fieldNumber, String value) throws IOException {
        writeTag(fieldNumber, CodedInputStream.WIRETYPE_LENGTH_DELIMITED);
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The length prefix counts UTF-8 bytes, not chars: "é" is one char but 2 bytes.
        writeRawVarint64(bytes.length);
        writeRawBytes(bytes);
    }

    public void writeMessage(int fieldNumber, ProtoMessage value) throws IOException {
        writeTag(fieldNumber, CodedInputStream.WIRETYPE_LENGTH_DELIMITED);
        // Uses the cached size, so value.getSerializedSize must have run first or the prefix may
        // not match the bytes written.
        writeRawVarint64(value.getCachedSize());
        value.writeTo(this);
    }

    public static int computeInt32Size(int fieldNumber, int value) {
        return computeTagSize(fieldNumber) + (value >= 0 ? computeRawVarint64Size(value) : 10);
    }

    public static int computeInt64Size(int fieldNumber, long value) {
        return computeTagSize(fieldNumber) + computeRawVarint64Size(value);
    }

    public static int computeStringSize(int fieldNumber, String value) {
        int length = value.getBytes(StandardCharsets.UTF_8).length;
        return computeTagSize(fieldNumber) + computeRawVarint64Size(length) + length;
    }

    public static int computeMessageSize(int fieldNumber, ProtoMessage value) {
        int size = value.getSerializedSize();
        return computeTagSize(fieldNumber) + computeRawVarint64Size(size) + size;
    }

    public void checkNoSpaceLeft() {
        // The array is sized to the message, so any space left means computed sizes and written
        // bytes disagree.
        if (position != limit) {
            throw new IllegalStateException("Did not write as much data as expected.");
        }
    }

    private static int computeTagSize(int fieldNumber) {
        // A tag is fieldNumber << 3 plus a 3-bit wire type, so its size depends only on the field:
        // fields 1 to 15 take 1 byte, field 16 (128) takes 2.
        return computeRawVarint64Size((long) fieldNumber << 3);
    }

    private static int computeRawVarint64Size(long value) {
        int size = 1;
        // Seven value bits per byte: 127 needs 1 byte, 128 and 300 need 2.
        while ((value & ~0x7FL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    private void writeTag(int fieldNumber, int wireType) throws IOException {
        writeRawVarint64(((long) fieldNumber << 3) | wireType);
    }

    private void writeRawVarint64(long value) throws IOException {
        while (true) {
            // The unsigned shift below makes negative values end after 10 bytes instead of
            // looping.
            if ((value & ~0x7FL) == 0) {
                writeRawByte((int) value);
                return;
            }
            // Low 7 bits go first with the high bit set while more follow: 300 is written as 0xAC
            // 0x02.
            writeRawByte(((int) value & 0x7F) | 0x80);
            value >>>= 7;
        }
    }

    private void writeRawByte(int value) throws IOException {
        // The array never grows; running out of room is an error.
        if (position == limit) {
            throw new IOException("CodedOutputStream was writing to a flat byte array and ran out of space.");
        }
        buffer[position++] = (byte) value;
    }

    private void writeRawBytes(byte[] value) throws IOException {
        // Checked before copying, so a string that does not fit writes no part of itself.
        if (limit - position < value.length) {
            throw new IOException("CodedOutputStream was writing to a flat byte array and ran out of space.");
        }
        System.arraycopy(value, 0, buffer, position, value.length);
        position += value.length;
    }
}
