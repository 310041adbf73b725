/*
 * Parses a TrueType Collection header from a DataInput. It checks the 'ttcf' tag, accepts only
 * versions 1.0 and 2.0, and reads the font count followed by one offset per font. For version 2.0
 * it also reads the three DSIG fields. The offsets array is kept between calls and is only grown.
 */
package com.torbedor.iReader.read.Font;

import java.io.DataInput;
import java.io.IOException;

public final class TtcHeader {
    int numFonts;
    long[] offsets;
    long dsigOffset;
    long dsigLength;
    long dsigTag;
    int version;
    byte[] tag = new byte[4];

    public final boolean isTtcTag() throws IOException {
        return (this.tag[0] == 't' || this.tag[0] == 'T') && (this.tag[1] == 't' || this.tag[1] == 'T') && ((this.tag[2] == 'c' || this.tag[2] == 'C') && (this.tag[3] == 'f' || this.tag[3] == 'F'));
    }

    public boolean readHeader(DataInput in) throws IOException, FontException {
        // Clears the first tag byte, so a read that throws cannot leave a 'ttcf' match from an
        // earlier header.
        this.tag[0] = 0;
        in.readFully(this.tag);
        if (!isTtcTag()) {
            throw new FontException(FontException.ERR_TTC_TAG_EXCEPTION, 0);
        }
        this.version = in.readInt();
        // 65536 is 0x00010000, version 1.0, and 131072 is 0x00020000, version 2.0.
        if (this.version == 65536 || this.version == 131072) {
            this.numFonts = in.readInt();
            // The array may be longer than numFonts, so callers must bound their loops by
            // numFonts.
            if (this.offsets == null || this.offsets.length < this.numFonts) {
                this.offsets = new long[this.numFonts];
            }
            for (int i = 0; i < this.numFonts; i++) {
                // Masking the sign bit keeps each offset non-negative; a raw -1 becomes
                // 0x7fffffff.
                this.offsets[i] = in.readInt() & 0x7fffffff;
            }
            if (this.version == 131072) {
                this.dsigTag = in.readInt() & 0x7fffffff;
                this.dsigLength = in.readInt() & 0x7fffffff;
                this.dsigOffset = in.readInt() & 0x7fffffff;
            }
            return true;
        }
        // Any other version is rejected, with the version value passed along as detail.
        throw new FontException(FontException.ERR_VERSION_NOT_SUPPORT, this.version);
    }
}
