package app.quantize;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ColorQuantizerTest {

    /** Pixels as B,G,R bytes: half pure red, half pure blue. */
    private static byte[] redAndBlue(int pixels) {
        // Three bytes per pixel. For example, 4000 pixels give 12000 bytes, 2000 red and 2000
        // blue.
        byte[] bytes = new byte[pixels * 3];
        for (int p = 0; p < pixels; p++) {
            boolean red = p % 2 == 0;
            // Byte order is B,G,R, so red is (0, 0, 255) and blue is (255, 0, 0).
            bytes[p * 3] = (byte) (red ? 0 : 255);
            bytes[p * 3 + 1] = 0;
            bytes[p * 3 + 2] = (byte) (red ? 255 : 0);
        }
        return bytes;
    }

    private static int distance(byte[] map, int index, int b, int g, int r) {
        // The distance is the sum of the three channel differences, each from 0 to 255.
        return Math.abs((map[index * 3] & 0xff) - b) + Math.abs((map[index * 3 + 1] & 0xff) - g)
                + Math.abs((map[index * 3 + 2] & 0xff) - r);
    }

    @Test
    public void paletteHoldsTheImageColoursAndPixelsMapToThem() {
        byte[] pixels = redAndBlue(4000);
        ColorQuantizer quantizer = new ColorQuantizer(pixels, pixels.length, 10);
        byte[] map = quantizer.process();

        // 768 bytes, that is 256 palette entries of 3 bytes each.
        assertTrue(map.length == 768);
        // searchBucket takes B,G,R, the same order as the pixel bytes.
        int red = quantizer.searchBucket(0, 0, 255);
        int blue = quantizer.searchBucket(255, 0, 0);
        assertTrue(red != blue);
        assertTrue(distance(map, red, 0, 0, 255) < 24);
        assertTrue(distance(map, blue, 255, 0, 0) < 24);
    }

    @Test
    public void smallImagesAreQuantizedToo() {
        byte[] pixels = redAndBlue(50);
        ColorQuantizer quantizer = new ColorQuantizer(pixels, pixels.length, 10);
        byte[] map = quantizer.process();
        // Only 50 pixels here, so the palette is allowed twice the distance.
        assertTrue(distance(map, quantizer.searchBucket(0, 0, 255), 0, 0, 255) < 48);
    }
}
