package com.dorbetor.store;

import java.io.IOException;

/** Request of the material list: BlistRequest {1: string appId, 2: string sdkVersion}. */
public final class BlistRequest extends ProtoMessage {
    public String appId = "";
    public String sdkVersion = "";

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Empty strings are neither sized nor written; size and write must test the same fields or
        // the length is wrong.
        if (appId != null && !appId.isEmpty()) {
            size += CodedOutputStream.computeStringSize(1, appId);
        }
        if (sdkVersion != null && !sdkVersion.isEmpty()) {
            size += CodedOutputStream.computeStringSize(2, sdkVersion);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (appId != null && !appId.isEmpty()) {
            output.writeString(1, appId);
        }
        if (sdkVersion != null && !sdkVersion.isEmpty()) {
            output.writeString(2, sdkVersion);
        }
        super.writeTo(output);
    }

    @Override
    public BlistRequest mergeFrom(CodedInputStream input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 10) {
                appId = input.readString();
            } else if (tag == 18) {
                sdkVersion = input.readString();
            } else if (!UnknownFieldUtil.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }
}
