package com.dorbetor.store;

import java.io.IOException;

/**
 * The server's start-up answer: InitResponse {1: int32 statusCode, 2: string data}, where 0 is
 * success and data is the app's config (JSON).
 */
public final class InitResponse extends ProtoMessage {
    public int statusCode;
    public String data = "";

    public static InitResponse parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return ProtoMessage.mergeFrom(new InitResponse(), bytes);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // 0 and "" are the defaults and are left off the wire; a parse of such bytes keeps them.
        if (statusCode != 0) {
            size += CodedOutputStream.computeInt32Size(1, statusCode);
        }
        if (!data.isEmpty()) {
            size += CodedOutputStream.computeStringSize(2, data);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (statusCode != 0) {
            output.writeInt32(1, statusCode);
        }
        if (!data.isEmpty()) {
            output.writeString(2, data);
        }
        super.writeTo(output);
    }

    @Override
    public InitResponse mergeFrom(CodedInputStream input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 8) {
                statusCode = input.readInt32();
            } else if (tag == 18) {
                data = input.readString();
            } else if (!UnknownFieldUtil.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }
}
