package com.dorbetor.store;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The material list answer: MaterialResponse {1: int32 code, 2: map<string, string> materials}
 * (material id to its state); code 0 is success.
 */
public final class MaterialResponse extends ProtoMessage {
    public int code;
    public Map<String, String> materials;

    public static MaterialResponse parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return ProtoMessage.mergeFrom(new MaterialResponse(), bytes);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (code != 0) {
            // Code 0 is the default and is left off the wire; a parse then keeps 0.
            size += CodedOutputStream.computeInt32Size(1, code);
        }
        if (materials != null) {
            for (Map.Entry<String, String> e : materials.entrySet()) {
                // One Entry per pair; a null key or value becomes "" and is left out of the entry.
                size += CodedOutputStream.computeMessageSize(2, new Entry(e.getKey(), e.getValue()));
            }
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (code != 0) {
            output.writeInt32(1, code);
        }
        if (materials != null) {
            for (Map.Entry<String, String> e : materials.entrySet()) {
                Entry entry = new Entry(e.getKey(), e.getValue());
                // writeMessage writes the cached size, so it has to be computed here first or the
                // length prefix would not match the entry's bytes.
                entry.getSerializedSize();
                output.writeMessage(2, entry);
            }
        }
        super.writeTo(output);
    }

    @Override
    public MaterialResponse mergeFrom(CodedInputStream input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 8) {
                code = input.readInt32();
            } else if (tag == 18) {
                // A key or value missing from the entry reads as "".
                Entry entry = new Entry("", "");
                input.readMessage(entry);
                // Created only on the first entry, so materials stays null when the answer has
                // none.
                if (materials == null) {
                    materials = new HashMap<>();
                }
                // A repeated key keeps the value read last.
                materials.put(entry.key, entry.value);
            } else if (!UnknownFieldUtil.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    /** One map entry: {1: key, 2: value}. */
    private static final class Entry extends ProtoMessage {
        String key;
        String value;

        Entry(String key, String value) {
            this.key = key == null ? "" : key;
            this.value = value == null ? "" : value;
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            if (!key.isEmpty()) {
                size += CodedOutputStream.computeStringSize(1, key);
            }
            if (!value.isEmpty()) {
                size += CodedOutputStream.computeStringSize(2, value);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!key.isEmpty()) {
                output.writeString(1, key);
            }
            if (!value.isEmpty()) {
                output.writeString(2, value);
            }
        }

        @Override
        public Entry mergeFrom(CodedInputStream input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    key = input.readString();
                } else if (tag == 18) {
                    value = input.readString();
                } else if (!UnknownFieldUtil.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }
}
