package com.telrono.advlib.__remote__.ui.incite.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Gives a view a rounded background with a soft shadow around it.
 */
public final class ShadowHelper {
    private ShadowHelper() {
    }

    /**
     * Sets the background: a round rect of bgColor (corner radius in px) with a shadow of
     * shadowColor, blurred by shadowRadius and offset by dx, dy. The view draws in software, which
     * shadows need.
     */
    public static void applyShadow(View view, int bgColor, int radius, int shadowColor, int shadowRadius, int dx, int dy) {
        // A paint's shadow layer on shapes is drawn only in software, so hardware drawing would
        // lose the shadow.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setBackground(new ShadowDrawable(bgColor, radius, shadowColor, shadowRadius, dx, dy));
    }

    private static final class ShadowDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private final int radius;
        private final int inset;
        private final int dx;
        private final int dy;

        ShadowDrawable(int bgColor, int radius, int shadowColor, int shadowRadius, int dx, int dy) {
            this.radius = radius;
            this.inset = shadowRadius;
            this.dx = dx;
            this.dy = dy;
            paint.setColor(bgColor);
            paint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // Inset by the shadow radius on every side, and further on the side the offset points
            // to, so the shadow stays in bounds: bounds 0..100, radius 8, dx 4 give 8..88, and the
            // shadow reaches 88+4+8 = 100.
            rect.set(b.left + inset - Math.min(dx, 0), b.top + inset - Math.min(dy, 0),
                    b.right - inset - Math.max(dx, 0), b.bottom - inset - Math.max(dy, 0));
            canvas.drawRoundRect(rect, radius, radius, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because the rounded corners and the soft shadow leave pixels uncovered.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
