package com.torbedor.iReader.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws a QR code image (with an optional logo in the middle) and saves it as PNG.
 */
public final class QrCodeGenerator {

    private QrCodeGenerator() {
    }

    /**
     * @param backgroundColor colour of the light modules (e.g. -1 for white)
     * @param color           colour of the dark modules
     * @param logo            drawn over the centre at a fifth of the width, or null
     * @return whether the PNG was written to filePath
     */
    public static boolean generate(String content, int width, int height, int backgroundColor, int color,
                                   Bitmap logo, String filePath) {
        // Empty content or path, or a size of zero or less, answers false before any work.
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0 || TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // High correction keeps the code readable under a logo.
            hints.put(EncodeHintType.ERROR_CORRECTION, logo != null ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.M);
            // A blank border of one module, instead of ZXing's default of four, so the code fills
            // more of the image.
            hints.put(EncodeHintType.MARGIN, 1);
            // ZXing scales the matrix to width by height, so it can be read pixel by pixel.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // One int per pixel: a 500 by 500 image takes 250,000 ints, about 1 MB.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index, the layout setPixels expects with a stride of width.
                    pixels[y * width + x] = matrix.get(x, y) ? color : backgroundColor;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                drawLogo(bitmap, logo);
            }
            File file = new File(filePath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closed in finally so the file is released even if compress throws.
                out.close();
            }
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    private static void drawLogo(Bitmap qr, Bitmap logo) {
        int w = qr.getWidth();
        int h = qr.getHeight();
        // A fifth of the shorter side: a 500-pixel code gets a 100-pixel logo with its corner at
        // 200, 200.
        int size = Math.min(w, h) / 5;
        int left = (w - size) / 2;
        int top = (h - size) / 2;
        Canvas canvas = new Canvas(qr);
        // The null source rectangle scales the whole logo into the square, whatever its own size.
        canvas.drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
    }
}
