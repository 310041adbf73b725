package com.torbedor.iReader.tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import java.io.OutputStream;

/** Pictures of a screen's content, saved to the phone's pictures. */
public final class ScreenshotUtil {

    private static final String TAG = "ScreenshotUtil";

    private ScreenshotUtil() {
    }

    /**
     * The whole content of the view: for a scrolling view the full height of its child, not only
     * the visible part. Null when the view has no size yet.
     */
    public static Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        // With a single child, as in a scroll view, the child's full height is taken so the
        // content below the fold is captured too.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 1) {
            height = Math.max(height, ((ViewGroup) view).getChildAt(0).getHeight());
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        // 4 bytes per pixel: a 1080 x 5000 capture takes about 21.6 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG has no alpha, so transparent parts are filled white here instead of coming out
        // black.
        canvas.drawColor(Color.WHITE);
        // The child draws at its own origin, so the parent's scroll position has no effect; the
        // width is still the parent's.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 1) {
            ((ViewGroup) view).getChildAt(0).draw(canvas);
        } else {
            view.draw(canvas);
        }
        return bitmap;
    }

    /** Saves the picture (jpeg) into the phone's pictures; false when it could not be written. */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The time in milliseconds keeps the names of successive saves apart.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "screenshot_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        OutputStream out = null;
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            out = resolver.openOutputStream(uri);
            // Quality 90. The result is false when no stream opens or compression fails.
            return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            LOG.E(TAG, "save screenshot failed", e);
            return false;
        } finally {
            // Runs on every return, including the early one when insert gives no uri.
            Util.close(out);
        }
    }
}
