package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The dimming layer of a guide: it covers its parent with a colour, leaves a hole (a rectangle or
 * a circle) over the target, and places the guide's views beside the target as their params say.
 */
public class GuideLayerView extends DynamicLayout {
    /**
     * targetRect is the target as given; holeRect is the target grown by all paddings, and
     * children are placed against it.
     */
    private final RectF targetRect = new RectF();
    private final RectF holeRect = new RectF();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int fillColor = Color.BLACK;
    private int fillAlpha = 255;
    private final int[] targetPadding = new int[4];
    private int padding;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int corner;
    private int graphStyle;
    private boolean overlayTarget;
    private boolean interceptClickEvent;

    public GuideLayerView(Context context) {
        super(context);
        setWillNotDraw(false);
        // The hole is cut with CLEAR, which needs the view drawn into its own layer so it erases
        // only this view's fill. BlurMaskFilter also relies on this software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Only the colour's RGB shows; the alpha set through setFullingAlpha replaces the colour's own
     * alpha when drawn.
     */
    public void setFullingColor(int color) {
        fillColor = color;
        invalidate();
    }

    public void setFullingAlpha(int alpha) {
        fillAlpha = alpha;
        invalidate();
    }

    public void setHighTargetBorderBlurMask(boolean blur) {
        // The hole's edge is softened by a 15 px blur.
        holePaint.setMaskFilter(blur ? new BlurMaskFilter(15, BlurMaskFilter.Blur.SOLID) : null);
        invalidate();
    }

    /**
     * Room left around the target, per side, before the hole's edge.
     */
    public void setTargetPadding(int left, int top, int right, int bottom) {
        targetPadding[0] = left;
        targetPadding[1] = top;
        targetPadding[2] = right;
        targetPadding[3] = bottom;
        updateHole();
    }

    public void setPadding(int padding) {
        this.padding = padding;
        updateHole();
    }

    public void setPaddingLeft(int padding) {
        this.paddingLeft = padding;
        updateHole();
    }

    public void setPaddingTop(int padding) {
        this.paddingTop = padding;
        updateHole();
    }

    public void setPaddingRight(int padding) {
        this.paddingRight = padding;
        updateHole();
    }

    public void setPaddingBottom(int padding) {
        this.paddingBottom = padding;
        updateHole();
    }

    /**
     * Rounding of the rectangular hole.
     */
    public void setHighTargetCorner(int corner) {
        // Negative corners are treated as 0.
        this.corner = Math.max(0, corner);
        invalidate();
    }

    /**
     * 0 a rectangle, 1 a circle.
     */
    public void setHighTargetGraphStyle(int style) {
        // Any value other than 1 draws a rectangle.
        this.graphStyle = style;
        invalidate();
    }

    /**
     * When true, the target stays covered: no hole is cut.
     */
    public void setOverlayTarget(boolean overlay) {
        this.overlayTarget = overlay;
        invalidate();
    }

    /**
     * When true, the layer takes every touch, so nothing under it can be tapped.
     */
    public void setInterceptClickEvent(boolean intercept) {
        this.interceptClickEvent = intercept;
    }

    /**
     * Until this is called the target is an empty rect at 0,0, so paddings alone can still open a
     * hole at the top-left corner.
     */
    public void setTargetRect(Rect rect) {
        targetRect.set(rect);
        updateHole();
    }

    private void updateHole() {
        // Each side grows by targetPadding, padding and that side's own padding. Example: target
        // left 100, targetPadding 4, padding 8, paddingLeft 2 give hole left 86.
        holeRect.set(targetRect.left - targetPadding[0] - padding - paddingLeft,
                targetRect.top - targetPadding[1] - padding - paddingTop,
                targetRect.right + targetPadding[2] + padding + paddingRight,
                targetRect.bottom + targetPadding[3] + padding + paddingBottom);
        // Layout is requested because children are placed against holeRect.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Defaults apply to params without the four values; any side other than 1 to 4 falls
            // into the over-the-target case.
            int anchor = GuideComponent.ANCHOR_OVER;
            int fit = GuideComponent.FIT_START;
            int dx = 0;
            int dy = 0;
            if (child.getLayoutParams() instanceof DynamicLayout.LayoutParams) {
                DynamicLayout.LayoutParams lp = (DynamicLayout.LayoutParams) child.getLayoutParams();
                dx = lp.left;
                dy = lp.top;
                anchor = lp.right;
                fit = lp.bottom;
            }
            float x;
            float y;
            switch (anchor) {
                case GuideComponent.ANCHOR_LEFT:
                    // The child's right edge meets the hole's left edge; the other sides mirror
                    // this.
                    x = holeRect.left - w;
                    y = fitAlong(holeRect.top, holeRect.bottom, h, fit);
                    break;
                case GuideComponent.ANCHOR_TOP:
                    x = fitAlong(holeRect.left, holeRect.right, w, fit);
                    y = holeRect.top - h;
                    break;
                case GuideComponent.ANCHOR_RIGHT:
                    x = holeRect.right;
                    y = fitAlong(holeRect.top, holeRect.bottom, h, fit);
                    break;
                case GuideComponent.ANCHOR_BOTTOM:
                    x = fitAlong(holeRect.left, holeRect.right, w, fit);
                    y = holeRect.bottom;
                    break;
                default:
                    x = fitAlong(holeRect.left, holeRect.right, w, fit);
                    y = fitAlong(holeRect.top, holeRect.bottom, h, fit);
                    break;
            }
            // Offsets are added after the position is cast to int, so a fractional centred
            // position is cut down: 117.5 becomes 117.
            int left = (int) x + dx;
            int top = (int) y + dy;
            child.layout(left, top, left + w, top + h);
        }
    }

    private static float fitAlong(float start, float end, int size, int fit) {
        if (fit == GuideComponent.FIT_END) {
            return end - size;
        }
        if (fit == GuideComponent.FIT_CENTER) {
            // Centres the child on the span. Example: start 86, end 286, size 51 give 160.5.
            return (start + end - size) / 2f;
        }
        return start;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // setColor also sets the paint's alpha from the colour, so fillAlpha must be applied after
        // it to take effect.
        fillPaint.setColor(fillColor);
        fillPaint.setAlpha(fillAlpha);
        canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        // An empty hole draws no cut, leaving the whole layer dimmed.
        if (!overlayTarget && !holeRect.isEmpty()) {
            if (graphStyle == 1) {
                // The radius is half the longer side, so the circle covers the whole hole rect and
                // spills past its shorter sides.
                canvas.drawCircle(holeRect.centerX(), holeRect.centerY(),
                        Math.max(holeRect.width(), holeRect.height()) / 2f, holePaint);
            } else {
                canvas.drawRoundRect(holeRect, corner, corner, holePaint);
            }
        }
        // Children are drawn after the fill and hole, so they stay visible on top of the dimming.
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With interception on, every touch reaching the layer is consumed, including touches over
        // the hole.
        return interceptClickEvent || super.onTouchEvent(event);
    }
}
