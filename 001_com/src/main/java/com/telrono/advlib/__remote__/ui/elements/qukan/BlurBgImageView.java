package com.telrono.advlib.__remote__.ui.elements.qukan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that shows its image whole (fit center) over a blurred copy of it, so the space
 * the image leaves is filled with its own colors.
 */
public class BlurBgImageView extends AppCompatImageView {
    /** The blurred copy is made from the image scaled down by this factor. */
    private static final int SCALE_DOWN = 8;
    private static final int BLUR_RADIUS = 6;

    public BlurBgImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // recycleOri is false because the view still shows the original bitmap.
            Bitmap blurred = blur(((BitmapDrawable) drawable).getBitmap(), BLUR_RADIUS, false);
            if (blurred != null) {
                // The small blurred copy is stretched to the view's size behind the fit-center
                // image, which softens it further.
                setBackground(new BitmapDrawable(getResources(), blurred));
            }
        }
    }

    /**
     * A blurred copy of the bitmap (a box blur of the given radius on a scaled-down copy). With
     * recycleOri the source bitmap is recycled afterwards.
     */
    public Bitmap blur(Bitmap bitmap, int blurRadius, boolean recycleOri) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // 800x600 becomes 100x75; the floor of 1 keeps images under 8px wide or tall from scaling
        // to a zero size, which createScaledBitmap rejects.
        int w = Math.max(1, bitmap.getWidth() / SCALE_DOWN);
        int h = Math.max(1, bitmap.getHeight() / SCALE_DOWN);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        // createScaledBitmap returns the source itself when the size is unchanged (a 1x1 image
        // here); that bitmap must not be recycled.
        if (recycleOri && small != bitmap) {
            bitmap.recycle();
        }
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // A radius below 1 is raised to 1, so some blur is always applied.
        int r = Math.max(1, blurRadius);
        // A horizontal pass then a vertical one equals a square box blur: radius 6 averages a
        // 13x13 area.
        int[] pass = boxBlur(pixels, w, h, r, true);
        int[] result = boxBlur(pass, w, h, r, false);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(result, 0, w, 0, 0, w, h);
        // The scaled copy is only scratch once its pixels are read.
        if (small != bitmap && small != out) {
            small.recycle();
        }
        return out;
    }

    /** One pass of a box blur along the rows (horizontal) or the columns. */
    private static int[] boxBlur(int[] src, int w, int h, int r, boolean horizontal) {
        int[] dst = new int[src.length];
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                // The window is clipped at the edges, and n counts only the pixels summed, so edge
                // pixels average fewer neighbours instead of darkening.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = horizontal ? src[line * w + k] : src[k * w + line];
                    // Unsigned shift so an opaque alpha (top bit set) doesn't carry the sign into
                    // the sum.
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                    n++;
                }
                int index = horizontal ? line * w + i : i * w + line;
                dst[index] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | (blue / n);
            }
        }
        return dst;
    }
}
