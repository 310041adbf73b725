/*
 * Holds a timestamp, a text label and an elapsed-millisecond count, and converts them to and from
 * the protocol buffer wire format. Parsing starts from cleared defaults and fills fields by tag.
 * Writing and size computation skip any field still at its default, so both must apply the same
 * checks.
 */
package com.dorbetor.store;

import java.io.IOException;

public final class TrackingRecord extends ProtoMessage {
    /**
     * A lazily created shared zero-length array; volatile so the double-checked lock publishes it
     * safely.
     */
    private static volatile TrackingRecord[] emptyArrayCache;
    public long timestamp;
    public String label;
    public long elapsedMillis;

    public TrackingRecord() {
        // Starts with defaults, so an empty input parses to zeros and an empty label, never null.
        clear();
    }

    public static TrackingRecord parseFrom(CodedInputStream input) throws IOException {
        return new TrackingRecord().mergeFrom(input);
    }

    public static TrackingRecord[] emptyArray() {
        if (emptyArrayCache == null) {
            synchronized (LockHolder.LAZY_INIT_LOCK) {
                if (emptyArrayCache == null) {
                    emptyArrayCache = new TrackingRecord[0];
                }
            }
        }
        return emptyArrayCache;
    }

    public static TrackingRecord parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return ProtoMessage.mergeFrom(new TrackingRecord(), data);
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (timestamp != 0L) {
            size += CodedOutputStream.computeInt64Size(1, timestamp);
        }
        // Must match the check in writeTo, or the computed size would differ from the bytes
        // written.
        if (!label.equals("")) {
            size += CodedOutputStream.computeStringSize(2, label);
        }
        if (elapsedMillis != 0L) {
            size += CodedOutputStream.computeInt64Size(3, elapsedMillis);
        }
        return size;
    }

    public TrackingRecord clear() {
        timestamp = 0L;
        label = "";
        elapsedMillis = 0L;
        // Fields changed, so any cached size is marked unknown.
        cachedSize = -1;
        return this;
    }

    @Override
    public TrackingRecord mergeFrom(CodedInputStream input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // A tag of 0 means the input has ended.
            if (tag == 0) {
                return this;
            }
            // Tag = (field number << 3) | wire type
            if (tag == 8) {
                // Tag 8 is field 1 varint; 18 is field 2 length-delimited (2<<3|2); 24 is field 3
                // varint.
                timestamp = input.readInt64();
            } else if (tag == 18) {
                label = input.readString();
            } else if (tag == 24) {
                elapsedMillis = input.readInt64();
            } else if (!UnknownFieldUtil.parseUnknownField(input, tag)) {
                // Unknown tags are skipped; stop, keeping fields already read, when skipping
                // fails.
                return this;
            }
        }
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (timestamp != 0L) {
            output.writeInt64(1, timestamp);
        }
        if (!label.equals("")) {
            output.writeString(2, label);
        }
        if (elapsedMillis != 0L) {
            output.writeInt64(3, elapsedMillis);
        }
        // Base content follows fields 1 to 3.
        super.writeTo(output);
    }
}
