/*
 * Holds one strategy entry of seven fields and converts it to and from a tagged binary format,
 * with field numbers 1 to 7 given in the order slotId, name, version, url, type, config, extra.
 * clear puts every field at its default of empty string or zero. Both computeSerializedSize and
 * writeTo skip fields still at that default, so the two must test the same fields with the same
 * numbers to agree on the size. Parsing starts from a freshly cleared instance and merges tags
 * until the input ends.
 */
package com.dorbetor.store;

import java.io.IOException;

public final class StrategyConfig extends ProtoMessage {
    /**
     * This zero-length array is shared and built once by emptyArray. It is volatile so that a
     * thread reading it outside the lock sees the fully created array.
     */
    private static volatile StrategyConfig[] instances;
    public String config;
    public String extra;
    public String name;
    public String slotId;
    public String type;
    public String url;
    public int version;

    public StrategyConfig() {
        // The string fields are null until clear runs, and the size and write methods call equals
        // on them, so this call must stay.
        clear();
    }

    public static StrategyConfig parseFrom(CodedInputStream codedInputStream) throws IOException {
        // A new instance is used so that fields absent from the input keep their cleared defaults.
        return new StrategyConfig().mergeFrom(codedInputStream);
    }

    public static StrategyConfig[] emptyArray() {
        if (instances == null) {
            synchronized (LockHolder.LAZY_INIT_LOCK) {
                // This second check, inside the lock, stops two threads that both saw null from
                // each creating an array.
                if (instances == null) {
                    instances = new StrategyConfig[0];
                }
            }
        }
        return instances;
    }

    @Override
    public int computeSerializedSize() {
        // The count starts from the base class's own size, matching the super.writeTo call that
        // ends writeTo.
        int serializedSize = super.computeSerializedSize();
        if (!this.slotId.equals("")) {
            serializedSize += CodedOutputStream.computeStringSize(1, this.slotId);
        }
        if (!this.name.equals("")) {
            serializedSize += CodedOutputStream.computeStringSize(2, this.name);
        }
        int i = this.version;
        if (i != 0) {
            serializedSize += CodedOutputStream.computeInt32Size(3, i);
        }
        if (!this.url.equals("")) {
            serializedSize += CodedOutputStream.computeStringSize(4, this.url);
        }
        if (!this.type.equals("")) {
            serializedSize += CodedOutputStream.computeStringSize(5, this.type);
        }
        if (!this.config.equals("")) {
            serializedSize += CodedOutputStream.computeStringSize(6, this.config);
        }
        // When every field is at its default, the result is just the base count.
        return !this.extra.equals("") ? serializedSize + CodedOutputStream.computeStringSize(7, this.extra) : serializedSize;
    }

    public StrategyConfig clear() {
        this.slotId = "";
        this.name = "";
        this.version = 0;
        this.url = "";
        this.type = "";
        this.config = "";
        this.extra = "";
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        if (!this.slotId.equals("")) {
            codedOutputStream.writeString(1, this.slotId);
        }
        if (!this.name.equals("")) {
            codedOutputStream.writeString(2, this.name);
        }
        int i = this.version;
        if (i != 0) {
            codedOutputStream.writeInt32(3, i);
        }
        if (!this.url.equals("")) {
            codedOutputStream.writeString(4, this.url);
        }
        if (!this.type.equals("")) {
            codedOutputStream.writeString(5, this.type);
        }
        if (!this.config.equals("")) {
            codedOutputStream.writeString(6, this.config);
        }
        if (!this.extra.equals("")) {
            codedOutputStream.writeString(7, this.extra);
        }
        // Base-class output is written after the seven fields, which the size computation also
        // counts.
        super.writeTo(codedOutputStream);
    }

    public static StrategyConfig parseFrom(byte[] data) throws InvalidProtocolBufferException {
        // This is the byte-array counterpart of the stream parseFrom, and it also starts from a
        // new, cleared instance.
        return ProtoMessage.mergeFrom(new StrategyConfig(), data);
    }

    @Override
    public StrategyConfig mergeFrom(CodedInputStream codedInputStream) throws IOException {
        while (true) {
            // tag = (field number << 3) | wire type; 0 marks end of input
            int tag = codedInputStream.readTag();
            if (tag != 0) {
                // Tag 10 is (1 << 3) | 2, which is field 1 as a length-delimited string. In the
                // same way, 18, 34, 42, 50 and 58 are fields 2, 4, 5, 6 and 7.
                if (tag != 10) {
                    if (tag != 18) {
                        // Tag 24 is (3 << 3) | 0, which is field 3 read as a varint int32.
                        if (tag == 24) {
                            // A field seen twice keeps the last value read. Fields not in the
                            // input keep their current values, since this method does not reset
                            // them.
                            this.version = codedInputStream.readInt32();
                        } else if (tag != 34) {
                            if (tag != 42) {
                                if (tag != 50) {
                                    if (tag != 58) {
                                        // Any other tag goes to UnknownFieldUtil. When it returns
                                        // false, parsing stops and the fields read so far are
                                        // kept.
                                        if (!UnknownFieldUtil.parseUnknownField(codedInputStream, tag)) {
                                            return this;
                                        }
                                    } else {
                                        this.extra = codedInputStream.readString();
                                    }
                                } else {
                                    this.config = codedInputStream.readString();
                                }
                            } else {
                                this.type = codedInputStream.readString();
                            }
                        } else {
                            this.url = codedInputStream.readString();
                        }
                    } else {
                        this.name = codedInputStream.readString();
                    }
                } else {
                    this.slotId = codedInputStream.readString();
                }
            } else {
                return this;
            }
        }
    }
}
