package com.dorbetor.store;

import java.io.IOException;

/**
 * Base of the SDK's protobuf messages (wire format). A subclass adds its fields' sizes to
 * {@link #computeSerializedSize()}, writes them in {@link #writeTo}, and reads them in
 * {@link #mergeFrom(CodedInputStream)}.
 */
public abstract class ProtoMessage {
    /** Size of the last serialization; -1 while it is stale. */
    protected volatile int cachedSize = -1;

    /** Bytes of the fields this class knows; the base has none. */
    protected int computeSerializedSize() {
        return 0;
    }

    /**
     * Always recomputes and refreshes cachedSize. encode sizes its array from this call.
     */
    public int getSerializedSize() {
        int size = computeSerializedSize();
        cachedSize = size;
        return size;
    }

    /**
     * Computes only while cachedSize is negative. A message changed later keeps the old size here
     * until getSerializedSize runs again.
     */
    public int getCachedSize() {
        if (cachedSize < 0) {
            getSerializedSize();
        }
        return cachedSize;
    }

    /** Writes the fields; the base has none (unknown fields are not kept). */
    public void writeTo(CodedOutputStream output) throws IOException {
    }

    public abstract ProtoMessage mergeFrom(CodedInputStream input) throws IOException;

    /** The message's bytes. */
    public static byte[] encode(ProtoMessage msg) {
        // The array is exactly the computed size. checkNoSpaceLeft fails if writeTo wrote fewer
        // bytes than computed.
        byte[] result = new byte[msg.getSerializedSize()];
        try {
            CodedOutputStream output = CodedOutputStream.newInstance(result);
            msg.writeTo(output);
            output.checkNoSpaceLeft();
        } catch (IOException e) {
            throw new RuntimeException("Serializing to a byte array threw an IOException (should never happen).", e);
        }
        return result;
    }

    /** Reads {@code data} into {@code msg} and returns it. */
    public static <T extends ProtoMessage> T mergeFrom(T msg, byte[] data) throws InvalidProtocolBufferException {
        try {
            CodedInputStream input = CodedInputStream.newInstance(data, 0, data.length);
            msg.mergeFrom(input);
            // A message read to the end of the input has last tag 0. One that stopped on an
            // end-group tag is rejected here.
            input.checkLastTagWas(0);
            return msg;
        } catch (InvalidProtocolBufferException e) {
            // Parse errors pass through as checked exceptions, and any other IOException is
            // wrapped as unchecked.
            throw e;
        } catch (IOException e) {
            throw new RuntimeException("Reading from a byte array threw an IOException (should never happen).", e);
        }
    }
}
