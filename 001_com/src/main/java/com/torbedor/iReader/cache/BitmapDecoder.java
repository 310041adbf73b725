package com.torbedor.iReader.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images at a requested size: the sample size is the largest power of two that keeps the
 * image at least as big as asked (0 means full size).
 */
public class BitmapDecoder {

    public Bitmap decodeFile(String path, Bitmap.Config config, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass runs only when a size is asked; otherwise the image is decoded at full
        // size.
        if (reqWidth > 0 || reqHeight > 0) {
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
        }
        options.inPreferredConfig = config;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            // Running out of memory gives null, just like a file that cannot be decoded.
            return null;
        }
    }

    /** The stream is read whole and closed. */
    public Bitmap decodeStream(InputStream in, Bitmap.Config config, int reqWidth, int reqHeight) {
        if (in == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config;
            // Without a size, the stream is decoded directly, with no buffering.
            if (reqWidth <= 0 && reqHeight <= 0) {
                return BitmapFactory.decodeStream(in, null, options);
            }
            // A stream can be read only once, so its bytes are buffered to be decoded twice:
            // bounds, then pixels.
            byte[] data = readAll(in);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException | OutOfMemoryError e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * At least one of reqWidth and reqHeight must be positive; both callers call it only then. A
     * side of 0 or less does not limit.
     */
    static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int sample = 1;
        // Unknown dimensions, e.g. data that is not an image, keep full size.
        if (width <= 0 || height <= 0) {
            return sample;
        }
        // E.g. 4000x3000 asked at 1000x700: 2 gives 2000x1500 and 4 gives 1000x750, both large
        // enough; 8 gives 500 wide, so the sample is 4.
        while ((reqWidth <= 0 || width / (sample * 2) >= reqWidth)
                && (reqHeight <= 0 || height / (sample * 2) >= reqHeight)) {
            sample *= 2;
        }
        return sample;
    }
}
