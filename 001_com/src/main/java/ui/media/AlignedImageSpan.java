/*
 * Draws an image span centred on the text line, with extra horizontal margins. getSize runs during
 * layout: it widens the span by both margins, reshapes the line metrics around the image and
 * caches the paint's font metrics. draw then reuses that cache to place the image, and falls back
 * to ImageSpan when there is no drawable.
 */
package ui.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

import androidx.annotation.DrawableRes;

public class AlignedImageSpan extends ImageSpan {

    /**
     * Both margins add to the width from getSize, but only leftMargin shifts the image in draw.
     */
    protected int leftMargin, rightMargin;

    /**
     * Cached by the last getSize call, or by the first draw if no getSize came earlier; draw never
     * refreshes it.
     */
    protected Paint.FontMetricsInt fontMetrics;

    protected int alignment = 0;

    public AlignedImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public void setMargins(int leftMargin, int rightMargin) {
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        if (b == null) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
            return;
        }

        if (fontMetrics == null) {
            fontMetrics = paint.getFontMetricsInt();
        }
        // Baseline plus descent is the text bottom; subtracting half the text height gives its
        // centre, and subtracting half the image height centres the image on it. With y 100,
        // ascent -28, descent 7 and a 20 px image: 100 + 7 - 17 - 10 = 80.
        int transY = y + fontMetrics.descent - (fontMetrics.descent - fontMetrics.ascent) / 2 - b.getBounds().bottom / 2;
        if (transY < top) {
            transY = top;
        }
        // Baseline alignment then moves the image up by the current paint's descent.
        if (this.mVerticalAlignment == ImageSpan.ALIGN_BASELINE) {
            transY = transY - paint.getFontMetricsInt().descent;
        }
        canvas.save();
        canvas.translate(x + leftMargin, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable b = getDrawable();

        Rect rect = b != null ? b.getBounds() : null;
        // fm is non-null only when the layout asks for line metrics. With a 40 px image and a 32
        // px font, height is 20 and the quarter is 8, so ascent is -28 and descent 12: a 40 px
        // line box with 28 px above the baseline and 12 below.
        if (fm != null && rect != null) {
            fontMetrics = paint.getFontMetricsInt();
            int fontHeight = fontMetrics.bottom - fontMetrics.top;
            int height = (rect.bottom - rect.top) / 2;
            int centerY = fontHeight / 4;
            fm.ascent = -(height + centerY);
            fm.top = fm.ascent;
            fm.bottom = height - centerY;
            fm.descent = fm.bottom;
        }
        // rect is null when there is no drawable; then only the margins take space.
        return (rect != null ? rect.right : 0) + leftMargin + rightMargin;
    }


    public AlignedImageSpan(Context context, Bitmap bitmap, int verticalAlignment) {
        super(context, bitmap, verticalAlignment);
    }

    public AlignedImageSpan(Drawable d) {
        super(d);
    }

    public AlignedImageSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    public AlignedImageSpan(Drawable d, String source) {
        super(d, source);
    }

    public AlignedImageSpan(Drawable d, String source, int verticalAlignment) {
        super(d, source, verticalAlignment);
    }

    public AlignedImageSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public AlignedImageSpan(Context context, Uri uri, int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    public AlignedImageSpan(Context context, @DrawableRes int resourceId) {
        super(context, resourceId);
    }

    public AlignedImageSpan(Context context, @DrawableRes int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }
}
