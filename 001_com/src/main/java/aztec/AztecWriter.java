/*
 * Turns text into an Aztec barcode bitmap at least as large as the requested size. The public
 * encode methods read optional hints for character set, error-correction percentage and layer
 * count, with defaults of ISO-8859-1, 33 and 0. encodeToMatrix checks the format, converts the
 * text to bytes and has the library Encoder build the code. renderScaled then enlarges the code's
 * matrix and centres it in the output.
 */
package aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;

import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Renders an Aztec code as a {@link BitMatrix}.
 */
public final class AztecWriter implements Writer {

  /**
   * Default charset when no CHARACTER_SET hint is given; getBytes replaces characters it cannot
   * represent.
   */
  private static final Charset LATIN1_CHARSET = Charset.forName("ISO-8859-1");

  @Override
  public BitMatrix encode(String contents,
                              BarcodeFormat format,
                              int width,
                              int height) {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents,
                              BarcodeFormat format,
                              int width,
                              int height,
                              Map<EncodeHintType,?> hints) {
    Charset charset = LATIN1_CHARSET;
    int eccPercent = 33;
    int layers = 0;
    if (hints != null) {
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        // Hint values are read through toString, so either a Charset object or its name works; an
        // unknown name throws.
        charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        // A non-numeric value here, or for the layer hint, throws NumberFormatException.
        eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
        layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
      }
    }
    return encodeToMatrix(contents, format, width, height, charset, eccPercent, layers);
  }

  private static BitMatrix encodeToMatrix(String contents, BarcodeFormat format,
      int width, int height, Charset charset, int eccPercent, int layers) {
    // Only AZTEC is accepted; any other format, including null, throws IllegalArgumentException.
    if (format != BarcodeFormat.AZTEC) {
      throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
    }

    AztecCode aztec = Encoder.encode(contents.getBytes(charset), eccPercent, layers);
    return renderScaled(aztec, width, height);
  }

  private static BitMatrix renderScaled(AztecCode aztec, int width, int height) {
    BitMatrix matrix = aztec.getMatrix();
    if (matrix == null) {
      throw new IllegalStateException();
    }
    int matrixWidth = matrix.getWidth();
    int matrixHeight = matrix.getHeight();
    // A requested size smaller than the code is raised to the code's own size, so the scale below
    // is at least 1.
    int outputWidth = Math.max(width, matrixWidth);
    int outputHeight = Math.max(height, matrixHeight);

    // Uses the smaller integer ratio so square modules fit in both directions. For example, a
    // 23x23 code in 100x80 gives min(4, 3) = 3, which draws a 69x69 image.
    int scale = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);

    // Spare space is split evenly between the two sides. In the example, (100-69)/2 = 15 on the
    // left and (80-69)/2 = 5 on top, and the odd pixel goes to the right or bottom.
    int leftPadding = (outputWidth - (matrixWidth * scale)) / 2;
    int topPadding = (outputHeight - (matrixHeight * scale)) / 2;
    BitMatrix output = new BitMatrix(outputWidth, outputHeight);

    for (int inputY = 0, outputY = topPadding; inputY < matrixHeight; inputY++, outputY += scale) {
      for (int inputX = 0, outputX = leftPadding; inputX < matrixWidth; inputX++, outputX += scale) {
        if (matrix.get(inputX, inputY)) {
          // Each set module becomes a black square of scale by scale pixels; unset modules stay
          // clear.
          output.setRegion(outputX, outputY, scale, scale);
        }
      }
    }

    return output;
  }

}
