package aztec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AztecCodeTest {

    /**
     * Set modules become opaque black and clear ones white. The reader then sees the code the way
     * it sees a camera image, through HybridBinarizer.
     */
    private static BinaryBitmap image(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
    }

    @Test
    public void writtenCodeReadsBackWithItsTextAndPoints() throws Exception {
        BitMatrix code = new AztecWriter().encode("Chapter 12: The Road", BarcodeFormat.AZTEC, 120, 120);
        final List<ResultPoint> seen = new ArrayList<>();
        ResultPointCallback callback = new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                seen.add(point);
            }
        };

        Result result = new AztecReader().decode(image(code),
                Collections.singletonMap(DecodeHintType.NEED_RESULT_POINT_CALLBACK, callback));

        assertEquals("Chapter 12: The Road", result.getText());
        assertEquals(BarcodeFormat.AZTEC, result.getBarcodeFormat());
        // The callback fires once for every point the result reports, no more.
        assertEquals(result.getResultPoints().length, seen.size());
    }

    @Test
    public void writerRejectsOtherFormatsAndReaderReportsMissingCode() throws Exception {
        try {
            new AztecWriter().encode("x", BarcodeFormat.QR_CODE, 50, 50);
            fail("QR_CODE accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A blank 60 x 60 image holds no symbol, so the reader throws NotFoundException rather
            // than returning null.
            new AztecReader().decode(image(new BitMatrix(60, 60)));
            fail("blank image decoded");
        } catch (NotFoundException expected) {
        }
    }

    @Test
    public void writerNeverDrawsSmallerThanTheSymbolAndCentresIt() {
        // Asking for a 1 x 1 image still gives at least the symbol's own size, so the code is
        // never scaled below one pixel per module.
        BitMatrix tiny = new AztecWriter().encode("A", BarcodeFormat.AZTEC, 1, 1);
        assertTrue(tiny.getWidth() >= 15);
        BitMatrix big = new AztecWriter().encode("A", BarcodeFormat.AZTEC, 100, 100);
        // The array is {left, top, width, height}. For example, left 10 and width 79 give right
        // padding 100 - 89 = 11, a difference of 1, which passes.
        int[] box = big.getEnclosingRectangle();
        // left padding equals right padding within one pixel
        int right = 100 - (box[0] + box[2]);
        assertTrue(Math.abs(box[0] - right) <= 1);
    }
}
