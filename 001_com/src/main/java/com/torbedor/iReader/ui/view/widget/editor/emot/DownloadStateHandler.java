package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

import java.io.File;

/**
 * 表情图的 Drawable。key 的格式是 name_packId_emotId_width_height
 * （见 {@link ZyEditorHelper#getEmotSaveFormat(String)}）。
 * 先按 key 里的宽高（dp）占位，再在后台从表情目录读出图片，读好后通知
 * {@link EmotImageSpan.EmotSpanListener} 重绘。
 */
public class DownloadStateHandler extends Drawable {

    private static final int DEFAULT_SIZE_DP = 20;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String mKey;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private volatile Bitmap mBitmap;
    private EmotImageSpan.EmotSpanListener mSpanListener;
    private boolean mLoading;

    /**
     * Bounds are set before loading so the span reserves its space at once. A key without a usable
     * size gets a 20dp square.
     */
    public DownloadStateHandler(String key) {
        mKey = key;
        ZyEditorHelper.EmotSaveFormat format = ZyEditorHelper.getEmotSaveFormat(key);
        int w = Util.dipToPixel(APP.getAppContext(), DEFAULT_SIZE_DP);
        int h = w;
        if (format != null && format.width > 0 && format.height > 0) {
            w = Util.dipToPixel(APP.getAppContext(), format.width);
            h = Util.dipToPixel(APP.getAppContext(), format.height);
        }
        setBounds(0, 0, w, h);
        load(format);
    }

    public String getKey() {
        return mKey;
    }

    /**
     * If the bitmap loaded before the listener was set, the listener is notified now so the span
     * still redraws.
     */
    public void setSpanListener(EmotImageSpan.EmotSpanListener listener) {
        mSpanListener = listener;
        if (mBitmap != null && listener != null) {
            listener.invalidateDrawable(this);
        }
    }

    public boolean isReady() {
        return mBitmap != null;
    }

    private void load(final ZyEditorHelper.EmotSaveFormat format) {
        // mLoading keeps a second decode from starting while one is running.
        if (format == null || mLoading) {
            return;
        }
        final String path = ZyEditorHelper.getEmotIconPath(format.emotId);
        // Without a local file nothing is loaded, and the drawable stays an empty placeholder of
        // the key's size.
        if (path == null || !new File(path).exists()) {
            return;
        }
        mLoading = true;
        // Decoding runs off the main thread. mBitmap is set and the listener called on the main
        // thread through MAIN.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeFile(path);
                } catch (Throwable e) {
                    return;
                } finally {
                    mLoading = false;
                }
                // If the image cannot be decoded, the placeholder stays empty.
                if (bitmap == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        mBitmap = bitmap;
                        invalidateSelf();
                        if (mSpanListener != null) {
                            mSpanListener.invalidateDrawable(DownloadStateHandler.this);
                        }
                    }
                });
            }
        }, "emot-load").start();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Bitmap bitmap = mBitmap;
        // Draws nothing before loading finishes or after the bitmap is recycled, leaving blank
        // space of the bounds' size.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Rect bounds = getBounds();
        // The bitmap is scaled to the bounds, so the size in the key decides the drawn size, not
        // the image's pixels.
        canvas.drawBitmap(bitmap, null, bounds, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the bounds, which come from the key rather than from the bitmap.
        return getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because nothing is drawn until loading finishes, and emoticon images may
        // have transparency.
        return PixelFormat.TRANSLUCENT;
    }
}
