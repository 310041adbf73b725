package barcode.decoder;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

public final class MatrixDecoder {

  private final ReedSolomonDecoder decoder;

  public MatrixDecoder() {
    this.decoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
  }

  public DecoderResult decode(BitMatrix bits) throws ChecksumException, FormatException {
    return decode(bits, null);
  }

  public DecoderResult decode(BitMatrix bits, Map<DecodeHintType,?> hints)
      throws FormatException, ChecksumException {
    BitMatrixParser parser = new BitMatrixParser(bits);
    byte[] codewords = parser.readCodewords();
    // The first 20 codewords, 10 data and 10 error correction, must be corrected before byte 0 can
    // be read.
    correctErrors(codewords, 0, 10, 10, allBytes);
    // Only the low four bits pick the layout, and only 2 to 5 are accepted.
    int symbolSize = codewords[0] & 0x0F;
    byte[] correctedData;
    switch (symbolSize) {
      case 2:
      case 3:
      case 4:
        // 124 codewords from 20 are split into two interleaved halves of 42 data and 20 error
        // correction each.
        correctErrors(codewords, 20, 84, 40, evenBytes);
        correctErrors(codewords, 20, 84, 40, oddBytes);
        // 94 is 10 primary data bytes plus 84 secondary data bytes.
        correctedData = new byte[94];
        break;
      case 5:
        // Each half holds 34 data and 28 error correction codewords.
        correctErrors(codewords, 20, 68, 56, evenBytes);
        correctErrors(codewords, 20, 68, 56, oddBytes);
        correctedData = new byte[78];
        break;
      default:
        throw FormatException.getFormatInstance();
    }

    System.arraycopy(codewords, 0, correctedData, 0, 10);
    // The primary error correction bytes at 10 to 19 are skipped.
    System.arraycopy(codewords, 20, correctedData, 10, correctedData.length - 10);

    return BitStreamParser.decode(correctedData, symbolSize);
  }

  /**
   * <p>Given data and error-correction codewords received, possibly corrupted by errors, attempts to
   * correct the errors in-place.</p>
   *
   * @param codewordBytes data and error correction codewords
   * @param start start position
   * @param dataCodewords number of codewords that are data bytes
   * @param ecCodewords number of codewords that are error correction bytes
   * @param mode which bytes to correct: all, or only every other one
   * @throws ChecksumException if error correction fails
   */
  private void correctErrors(byte[] codewordBytes,
                             int start,
                             int dataCodewords,
                             int ecCodewords,
                             int mode) throws ChecksumException {
    int codewords = dataCodewords + ecCodewords;

    // evenBytes takes indices 0, 2, 4 and so on, and oddBytes takes 1, 3, 5. Each pass works on
    // half the codewords.
    int divisor = mode == allBytes ? 1 : 2;

    int[] codewordsInts = new int[codewords / divisor];
    for (int i = 0; i < codewords; i++) {
      if (mode == allBytes || i % 2 == mode - 1) {
        codewordsInts[i / divisor] = codewordBytes[i + start] & 0xFF;
      }
    }

    try {
      decoder.decode(codewordsInts, ecCodewords / divisor);
    } catch (ReedSolomonException ignored) {
      throw ChecksumException.getChecksumInstance();
    }

    // Only data positions are written back, so the error correction bytes keep their received
    // values.
    for (int i = 0; i < dataCodewords; i++) {
      if (mode == allBytes || i % 2 == mode - 1) {
        codewordBytes[i + start] = (byte) codewordsInts[i / divisor];
      }
    }
  }

  private static final int allBytes = 0;
  private static final int evenBytes = 1;
  private static final int oddBytes = 2;

}
