/*
 * Shows an emoticon in text as an image span whose getDrawable returns a DownloadStateHandler made
 * from the emoticon key, not the placeholder drawable given to the superclass. setAlignment
 * shrinks the handler's bounds to fit 24 dp, draw skips an emoticon that would run past the
 * canvas's right edge, and all three listener setters hand the listener to the handler.
 */
package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import ui.media.AlignedImageSpan;

public class EmotImageSpan extends AlignedImageSpan {
    private DownloadStateHandler emotDrawable;
    /**
     * One dp in pixels. The constructor uses it as the margin, and draw counts it twice in its
     * overflow check.
     */
    private static final int unitPx = Util.dipToPixel(APP.getAppContext(), 1);
    /**
     * Longest side of an emoticon in text, in pixels.
     */
    private static final int maxSize = Util.dipToPixel(APP.getAppContext(), 24);

    public EmotImageSpan(@NonNull String key) {
        super(ZyEditorHelper.getEmotColorDrawable(), key, 0);

        emotDrawable = new DownloadStateHandler(key);
        setMargins(unitPx, unitPx);
    }

    @Override
    public void setAlignment(int align) {
        super.setAlignment(align);
        // The handler is null only when this runs before the constructor assigns it, and the
        // rescale is then skipped.
        if (emotDrawable != null) {
            Rect rect = emotDrawable.getBounds();
            int bWidth = rect.width();
            int bHeight = rect.height();
            // A zero width skips the rescale, so neither ratio divides by zero. Bounds only ever
            // shrink: with maxSize 72 px, 144x96 becomes 72x48 and 40x30 stays as it is.
            if (bWidth != 0) {
                // 按比例缩放，最长边不超过最大尺寸
                if (bWidth >= bHeight) {
                    bWidth = Math.min(bWidth, maxSize);
                    bHeight = bWidth * rect.height() / rect.width();
                } else {
                    bHeight = Math.min(bHeight, maxSize);
                    bWidth = bHeight * rect.width() / rect.height();
                }
                emotDrawable.setBounds(0, 0, bWidth, bHeight);
            }

        }
    }

    public void setListener(EmotSpanListener listener) {
        setInvalidateCallback(listener);
    }

    public void setSpanListener(EmotSpanListener listener) {
        setInvalidateCallback(listener);
    }

    public void setInvalidateCallback(EmotSpanListener listener) {
        emotDrawable.setSpanListener(listener);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return super.getSize(paint, text, start, end, fm);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        int unitW = 0;
        Drawable drawable = getDrawable();
        if (drawable != null) {
            unitW = drawable.getBounds().width();
            float d = canvas.getWidth();
            // With a 1080 px canvas, a 72 px wide emoticon and unitPx 3, x 1000 draws (1078) but x
            // 1010 is skipped (1088).
            if (x > d || (unitW + x + unitPx * 2 > d)) {
                return;
            }
        }
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
    }

    @Override
    public Drawable getDrawable() {
        return emotDrawable;
    }

    public interface EmotSpanListener {
        void invalidateDrawable(@NonNull Drawable who);
    }
}
