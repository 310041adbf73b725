/*
 * A ReplacementSpan that draws and measures its text at an optional fixed size, scaled by the
 * paint's density, and centres the glyphs vertically between the line's top and bottom. draw and
 * getSize both copy the incoming paint into a TextPaint, so the shared paint stays unchanged. Both
 * apply the same size rule, so the width reported by getSize matches what draw paints.
 */
package com.miui.zeus.mimo.sdk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class TextSizeSpan extends ReplacementSpan {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * -1 means keep the paint's own size. Any other value is multiplied by density, so 14 on a
     * paint with density 3 gives 42 pixels.
     */
    private int textSize = -1;

    public TextSizeSpan() {
    }

    public TextSizeSpan(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, @NonNull Paint paint) {
        if (PatchProxy.proxy(new Object[]{canvas, text, new Integer(start), new Integer(end), new Float(x),
                        new Integer(top), new Integer(y), new Integer(bottom), paint}, this, changeQuickRedirect, false, 2490,
                new Class[]{Canvas.class, CharSequence.class, int.class, int.class, float.class, int.class, int.class,
                        int.class, Paint.class}, void.class).isSupported) {
            return;
        }
        TextPaint tempPaint = new TextPaint(paint);
        if (textSize != -1) {
            tempPaint.setTextSize(textSize * tempPaint.density);
        }

        // Shift the baseline so the text is vertically centered between top and bottom.
        Paint.FontMetricsInt fontMetrics = tempPaint.getFontMetricsInt();
        // transY is the distance from the line's centre to the text's centre, where the text's
        // centre is the baseline plus half of ascent plus descent. Example: with y=80, ascent=-30
        // and descent=10, the text centre is 70. With top=50 and bottom=100, the line centre is
        // 75. So transY=-5, and the text is drawn at baseline 85.
        int transY = (y + y + fontMetrics.ascent + fontMetrics.descent) / 2 - (top + bottom) / 2;
        canvas.drawText(text, start, end, x, y - transY, tempPaint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{paint, text, new Integer(start), new Integer(end), fm},
                this, changeQuickRedirect, false, 2489,
                new Class[]{Paint.class, CharSequence.class, int.class, int.class, Paint.FontMetricsInt.class}, int.class);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        TextPaint tempPaint = new TextPaint(paint);
        if (textSize != -1) {
            tempPaint.setTextSize(textSize * tempPaint.density);
        }
        // Measure the width of text.
        return (int) tempPaint.measureText(text, start, end);
    }

}
