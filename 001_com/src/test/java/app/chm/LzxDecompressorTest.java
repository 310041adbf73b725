package app.chm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LzxDecompressorTest {

    @Test
    public void translateE8TurnsAbsoluteCallTargetsBackIntoRelativeOnes() {
        LzxDecompressor lzx = new LzxDecompressor();
        // A call opcode at position 2 whose stored (absolute) target is 100, little-endian.
        byte[] frame = new byte[16];
        frame[2] = (byte) 0xE8;
        frame[3] = 100;
        lzx.frameBuffer = frame;
        lzx.frameLength = frame.length;
        lzx.e8FileSize = 1 << 20;
        lzx.e8Enabled = true;

        lzx.translateE8();

        // The call at position 2 jumps 98 bytes ahead of itself; the opcode stays as it was.
        assertEquals((byte) 0xE8, frame[2]);
        assertEquals(98, frame[3]);
        assertEquals(0, frame[4]);
        assertEquals(0, frame[5]);
        assertEquals(0, frame[6]);
    }
}
