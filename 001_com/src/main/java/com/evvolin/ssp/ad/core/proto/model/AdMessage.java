package com.evvolin.ssp.ad.core.proto.model;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ad as the server sends it, in protobuf wire format. Only the creative is read:
 * AdMessage {1: Creative ubixCreative}; Creative {1: string id, 2: repeated Tracking tracking};
 * Tracking {1: int32 type, 2: repeated string url}. Unknown fields are skipped.
 */
public class AdMessage {
    public Creative ubixCreative;

    public static AdMessage parseFrom(byte[] data) throws IOException {
        AdMessage message = new AdMessage();
        Reader reader = new Reader(data, 0, data.length);
        while (reader.hasMore()) {
            int tag = reader.readVarint32();
            if ((tag >>> 3) == 1 && (tag & 7) == 2) {
                message.ubixCreative = Creative.parse(reader.readMessage());
            } else {
                reader.skip(tag & 7);
            }
        }
        return message;
    }

    /** The shown creative and its tracking links. */
    public static class Creative {
        public String id = "";
        public final List<Tracking> tracking = new ArrayList<>();

        static Creative parse(Reader reader) throws IOException {
            Creative creative = new Creative();
            while (reader.hasMore()) {
                int tag = reader.readVarint32();
                int field = tag >>> 3;
                if (field == 1 && (tag & 7) == 2) {
                    creative.id = reader.readString();
                } else if (field == 2 && (tag & 7) == 2) {
                    creative.tracking.add(Tracking.parse(reader.readMessage()));
                } else {
                    reader.skip(tag & 7);
                }
            }
            return creative;
        }

        /** The links to call for an event type; empty when there are none. */
        public List<String> getTrackingUrls(int type) {
            for (Tracking t : tracking) {
                if (t.type == type) {
                    return t.url;
                }
            }
            return Collections.emptyList();
        }
    }

    /** Links to call when an event of {@link #type} happens (show, click, ...). */
    public static class Tracking {
        public int type;
        public final List<String> url = new ArrayList<>();

        static Tracking parse(Reader reader) throws IOException {
            Tracking tracking = new Tracking();
            while (reader.hasMore()) {
                int tag = reader.readVarint32();
                int field = tag >>> 3;
                if (field == 1 && (tag & 7) == 0) {
                    tracking.type = reader.readVarint32();
                } else if (field == 2 && (tag & 7) == 2) {
                    tracking.url.add(reader.readString());
                } else {
                    reader.skip(tag & 7);
                }
            }
            return tracking;
        }
    }

    /** Reads protobuf wire format from a byte range. */
    static final class Reader {
        private final byte[] data;
        private int pos;
        private final int end;

        Reader(byte[] data, int offset, int end) {
            this.data = data;
            this.pos = offset;
            this.end = end;
        }

        boolean hasMore() {
            return pos < end;
        }

        long readVarint64() throws IOException {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= end) {
                    throw new IOException("truncated varint");
                }
                byte b = data[pos++];
                result |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new IOException("malformed varint");
        }

        int readVarint32() throws IOException {
            return (int) readVarint64();
        }

        private int readLength() throws IOException {
            int length = readVarint32();
            if (length < 0 || length > end - pos) {
                throw new IOException("bad length " + length);
            }
            return length;
        }

        String readString() throws IOException {
            int length = readLength();
            String s = new String(data, pos, length, StandardCharsets.UTF_8);
            pos += length;
            return s;
        }

        Reader readMessage() throws IOException {
            int length = readLength();
            Reader sub = new Reader(data, pos, pos + length);
            pos += length;
            return sub;
        }

        void skip(int wireType) throws IOException {
            switch (wireType) {
                case 0:
                    readVarint64();
                    break;
                case 1:
                    advance(8);
                    break;
                case 2:
                    advance(readLength());
                    break;
                case 5:
                    advance(4);
                    break;
                default:
                    throw new IOException("unsupported wire type " + wireType);
            }
        }

        private void advance(int n) throws IOException {
            if (n > end - pos) {
                throw new IOException("truncated message");
            }
            pos += n;
        }
    }
}
