package com.torbedor.iReader.local.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The icon of a row of the local picture browser: a fixed icon (a folder), or a small copy of the
 * picture file, decoded off the main thread. A recycled row shows only its latest picture.
 */
public class LocalIconImageView extends ImageView {

    /**
     * One thread is shared by all views, so decodes run one at a time in the order asked.
     */
    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor();
    /** Longest side of the decoded copy, in pixels. */
    private static final int THUMB_SIZE = 160;

    private String filePath;

    public LocalIconImageView(Context context) {
        super(context);
    }

    public LocalIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalIconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIconResource(int resId) {
        // Clearing filePath makes a pending decode drop its result.
        filePath = null;
        setImageResource(resId);
    }

    public void setFilePath(final String path) {
        filePath = path;
        // The old picture is cleared so a recycled row does not show it while the new one decodes.
        setImageBitmap(null);
        if (path == null) {
            return;
        }
        DECODER.execute(new Runnable() {
            @Override
            public void run() {
                // The decode is skipped if the row moved to another file before the task ran.
                if (!path.equals(filePath)) {
                    return;
                }
                final Bitmap bitmap = decode(path);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // filePath is checked again on the main thread. It may have changed while
                        // decoding.
                        if (bitmap != null && path.equals(filePath)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only pass reads the size without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while both sides stay at least 160 after halving. For 1280×960 the
        // sample is 4, giving 320×240. An unreadable file keeps the sample at 1, and the decode
        // returns null, so nothing is shown.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
