package barcode.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

import java.lang.reflect.Field;

import org.junit.Test;

public class MaxiCodeDecodeTest {

    /**
     * This is the filler in every codeword the text does not reach.
     */
    private static final int PAD = 33;

    /** Code set A value of an upper-case letter, digit or space. */
    private static int setA(char c) {
        // Only space, digits and A to Z are valid here: A is 1, Z is 26 and '0' is 48. Other
        // characters give values outside code set A.
        if (c == ' ') return 32;
        if (c >= '0' && c <= '9') return 48 + (c - '0');
        return c - 'A' + 1;
    }

    /**
     * The data codewords are read from start + offset, stepping by step, and check words over
     * GF(64) are appended. The check words are then written back into the following slots of the
     * same stride. With start 20, step 2 and offset 1, data sits at 21..103 and check words at
     * 105..143.
     */
    private static void encodeBlock(int[] codewords, int start, int dataCount, int ecCount, int step, int offset) {
        int[] block = new int[dataCount + ecCount];
        for (int i = 0; i < dataCount; i++) {
            block[i] = codewords[start + offset + i * step];
        }
        new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64).encode(block, ecCount);
        for (int i = dataCount; i < block.length; i++) {
            codewords[start + offset + i * step] = block[i];
        }
    }

    /** A mode-4 symbol (30 x 33 modules) carrying text, with its error correction. */
    private static BitMatrix mode4Symbol(String text, int mode) throws Exception {
        // The symbol has 144 codewords of 6 bits each.
        int[] cw = new int[144];
        java.util.Arrays.fill(cw, PAD);
        cw[0] = mode;
        // data: codewords 1..9 then the secondary data from 20 on
        for (int i = 0; i < text.length(); i++) {
            int pos = i < 9 ? 1 + i : 20 + (i - 9);
            cw[pos] = setA(text.charAt(i));
        }
        // The primary block is codewords 0 to 9 with check words 10 to 19. The mode in codeword 0
        // is covered by these checks.
        encodeBlock(cw, 0, 10, 10, 1, 0);
        // Two interleaved secondary blocks take the even and the odd positions from 20. Each has
        // 42 data and 20 check words, so 20 + 2 * 62 = 144.
        encodeBlock(cw, 20, 42, 20, 2, 0);
        encodeBlock(cw, 20, 42, 20, 2, 1);

        // The parser's own module map is read, so the test places bits exactly where decoding
        // reads them. Negative entries carry no codeword bit.
        Field f = BitMatrixParser.class.getDeclaredField("BITNR");
        f.setAccessible(true);
        int[][] bitnr = (int[][]) f.get(null);
        BitMatrix matrix = new BitMatrix(30, 33);
        for (int y = 0; y < 33; y++) {
            for (int x = 0; x < 30; x++) {
                int bit = bitnr[y][x];
                // bit / 6 picks the codeword, and 5 - bit % 6 takes its most significant bit
                // first. For example, bit 7 is codeword 1 under mask 1 << 4.
                if (bit >= 0 && (cw[bit / 6] & (1 << (5 - bit % 6))) != 0) {
                    matrix.set(x, y);
                }
            }
        }
        return matrix;
    }

    @Test
    public void decodesTheTextOfAStandardSymbolEvenWithDamagedModules() throws Exception {
        String text = "ISBN 9787020002207 CHAPTER 3";
        BitMatrix symbol = mode4Symbol(text, 4);
        assertEquals(text, new MatrixDecoder().decode(symbol).getText());

        // a few flipped modules are corrected
        symbol.flip(0, 0);
        symbol.flip(5, 10);
        symbol.flip(12, 20);
        assertEquals(text, new MatrixDecoder().decode(symbol).getText());
    }

    @Test
    public void unknownModeIsAFormatError() throws Exception {
        try {
            // Codeword 0 is 7 and the check words are valid for it. The failure therefore comes
            // from the unknown mode, not from a checksum.
            new MatrixDecoder().decode(mode4Symbol("ABC", 7));
            fail("mode 7 decoded");
        } catch (FormatException expected) {
        }
    }
}
