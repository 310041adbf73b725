/*
 * Draws a bitmap scaled into the padded content box and fades it in over a centred placeholder.
 * setImage stores the bitmap and can start an AlphaFadeAnimator, which writes its progress into
 * the shared alpha field. onDraw reads alpha to fade a faint mask and the placeholder out while
 * the image fades in. onMeasure derives the height from the width and aspectRatio, and
 * onSizeChanged lays out the placeholder and image rectangles. The padding strips get edge-shadow
 * bitmaps, presses add a dark overlay and an optional shrink, and an optional radial vignette is
 * drawn last.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.animation.TimedAnimation;

/**
 * 淡入显示图片的imageview
 */
public class AnimImageView extends View {

    /**
     * Drives the fade: each progress step from the TimedAnimation base becomes the view's alpha,
     * and cancelling sets alpha back to 0 so the next draw shows the placeholder again.
     */
    private class AlphaFadeAnimator extends TimedAnimation {

        @Override
        protected void applyProgress(float progress) {
            super.applyProgress(progress);
            // Each step asks for a redraw so onDraw paints with the new alpha; postInvalidate may
            // be called from any thread.
            alpha = progress;
            postInvalidate();
        }

        @Override
        public void cancel() {
            super.cancel();
            alpha = 0f;
        }

        @Override
        public void begin() {
            super.begin();
        }

    }

    /**
     * Padding used by setPaddingEnabled, converted from dp once when the class loads, using the
     * application context rather than a view's.
     */
    public static final int PADDING_HORIZONTAL = Util.dipToPixel2(APP.getAppContext(), 4);//4
    public static final int PADDING_TOP = Util.dipToPixel2(APP.getAppContext(), 4);//4
    public static final int PADDING_BOTTOM = Util.dipToPixel2(APP.getAppContext(), 5);//5

    /**
     * Copy of the pressed state, set in setPressed and read by onDraw for the press overlay.
     */
    private boolean pressed;//按下
    private Rect placeholderRect;
    private Rect imageRect;
    private Bitmap image;
    private Bitmap placeholderBitmap;
    /**
     * Fade level from 0 (placeholder only) to 1 (image only); written by the animator,
     * cancelAnimation and onDraw.
     */
    private float alpha;
    /**
     * Content height divided by content width, read only by onMeasure.
     */
    private float aspectRatio = 0.5f;
    private Paint maskPaint;
    private Paint imagePaint;
    private AlphaFadeAnimator animation;
    private Paint pressOverlayPaint;
    private Bitmap leftShader;
    private Bitmap rightShader;
    private Bitmap topShader;
    private Bitmap bottomShader;
    /**
     * Padding-strip rectangles, built on the first draw from the size and padding at that moment
     * and not rebuilt afterwards.
     */
    private Rect yellow_left;
    private Rect yellow_right;
    private Rect yellow_top;
    private Rect yellow_bottom;
    private boolean showVignette = false;
    private float centerX;
    private float centerY;
    private int startColor;
    private int endColor;
    private float mRadius;
    private RadialGradient rg;
    private Paint pp;
    private boolean mShowPadding = false;

    /**
     * True when there is no bitmap or it has been recycled, so onDraw never draws a recycled
     * bitmap.
     */
    public boolean isImageEmpty() {
        if (image != null && !image.isRecycled()) {
            return false;
        }
        return true;
    }

    public AnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AnimImageView(Context context) {
        super(context);
        init();
    }

    /**
     * Setup shared by all constructors: the paints, plus the default placeholder and the four
     * edge-shadow bitmaps loaded through VolleyLoader.
     */
    private void init() {
        imageRect = new Rect();
        placeholderRect = new Rect();
        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        imagePaint.setStyle(Paint.Style.FILL);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        maskPaint.setColor(0x19222222);
        maskPaint.setStyle(Paint.Style.FILL);

        pressOverlayPaint = new Paint();
        pressOverlayPaint.setColor(0x28000000);
        placeholderBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.digest_list_default);

        pp = new Paint();
        startColor = 0x00000000;
        endColor = 0x1E000000;
        leftShader = VolleyLoader
                .getInstance()
                .get(getContext(), R.drawable.bookshelf_shader_left);
        rightShader = VolleyLoader.getInstance().get(getContext(), R.drawable.bookshelf_shader_right);
        topShader = VolleyLoader.getInstance().get(getContext(), R.drawable.bookshelf_shader_top);
        bottomShader = VolleyLoader
                .getInstance()
                .get(getContext(), R.drawable.bookshelf_shader_bottom);
    }

    /**
     * Stops any fade and resets alpha to 0; if an image is set and no animation remains, onDraw
     * raises alpha to 1 again on its next pass.
     */
    public void cancelAnimation() {
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
        alpha = 0;
    }

    /**
     * 占位图
     *
     * @param res
     */
    public void setPlaceholder(int res) {
        // Only the bitmap changes here; placeholderRect is sized in onSizeChanged, so a new
        // placeholder is drawn into the rectangle computed for the old one until the next size
        // change.
        placeholderBitmap = VolleyLoader.getInstance().get(getContext(), res);
    }

    /**
     * 比例
     *
     * @param aspectRatio
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * 加载图片
     *
     * @param bitmap
     * @param animated 是否加载动画
     */
    public void setImage(Bitmap bitmap, boolean animated) {
        // The bitmap is stored before the old fade is cancelled. With animated false the image
        // appears at full alpha on the next draw, because onDraw sets alpha to 1 when no animation
        // is pending.
        image = bitmap;
        cancelAnimation();
        if (animated) {
            animation = new AlphaFadeAnimator();
            animation.setDuration(300);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.start();
        }
        invalidate();
    }

    public void setPaddingEnabled(boolean enabled) {
        mShowPadding = enabled;
        if (mShowPadding) {
            // imageRect and placeholderRect are recomputed only in onSizeChanged, so new padding
            // reaches them only when that runs again.
            setPadding(PADDING_HORIZONTAL, PADDING_TOP, PADDING_HORIZONTAL, PADDING_BOTTOM);
        } else {
            setPadding(0, 0, 0, 0);
        }
    }

    public void setVignetteEnabled(boolean enabled) {
        showVignette = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (animation != null) {
            animation.animateView(this);
        }
        if (!isImageEmpty()) {
            // When an image is present and the animation is absent or finished, the image is fully
            // shown, so alpha is forced to 1.
            if (animation == null || animation.isEnded()) {

                alpha = 1;
            }
        }

        if (yellow_left == null) {

            yellow_left = new Rect(0, getPaddingTop(), getPaddingLeft(), getHeight()
                    - getPaddingBottom());

        }
        if (yellow_right == null) {
            yellow_right = new Rect(getWidth(), getPaddingTop(), getWidth(), getHeight()
                    - getPaddingBottom());
        }
        if (yellow_top == null) {
            yellow_top = new Rect(0, 0, getWidth(), getPaddingTop());

        }
        if (yellow_bottom == null) {
            yellow_bottom = new Rect(0, getHeight() - getPaddingBottom(), getWidth(), getHeight());

        }

        // The shadow bitmaps are stretched into the padding strips; with zero padding the left,
        // top and bottom strips have no area.
        canvas.drawBitmap(leftShader, null, yellow_left, null);

        canvas.drawBitmap(rightShader, null, yellow_right, null);

        canvas.drawBitmap(topShader, null, yellow_top, null);

        canvas.drawBitmap(bottomShader, null, yellow_bottom, null);

        // alpha 小于1 时处于淡入过程，显示过渡色块和占位图
        if (alpha < 1) {
            // Mask alpha falls from 25 at alpha 0 to 0 at alpha 1; at alpha 0.5 it is (int)(0.5 *
            // 25.5) = 12.
            maskPaint.setAlpha((int) ((1 - alpha) * 25.5f));
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), maskPaint);
            canvas.drawBitmap(placeholderBitmap, null, placeholderRect, null);
        }
        if (alpha > 0 && !isImageEmpty()) {
            // At alpha 0.5 the image paints with (int)(0.5 * 255) = 127.
            imagePaint.setAlpha((int) (alpha * 255));
            canvas.drawBitmap(image, null, imageRect, imagePaint);
        }
        //当按下的时候
        if (isClickable() && pressed) {
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), pressOverlayPaint);
        }
        if (showVignette) {
            drawVignette(canvas);
        }

    }

    /**
     * The gradient centre sits 30% of the width across and 27.5% of the width down, and the radius
     * reaches the bottom-right corner. For a 200x300 view the centre is (60, 55) and the radius is
     * sqrt(140² + 245²) ≈ 282. The gradient is built once and cached in rg, so later size changes
     * keep the first geometry.
     */
    private void drawVignette(Canvas canvas) {
        int canvasW = getWidth();
        int canvasH = getHeight();
        centerX = canvasW * 0.3f;
        centerY = canvasW * 0.275f;
        mRadius = (float) Math.sqrt((canvasW - centerX) * (canvasW - centerX) +
                (canvasH - centerY) * (canvasH - centerY));
        if (mRadius > 0) {
            if (rg == null) {
                rg = new RadialGradient(centerX, centerY, mRadius, startColor, endColor,
                        Shader.TileMode.CLAMP);
                pp.setShader(rg);
            }
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), pp);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = (int) ((width - getPaddingLeft() - getPaddingRight()) * aspectRatio) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int widthDiff = (width - placeholderBitmap.getWidth()) / 2;
        int heightDiff = (height - placeholderBitmap.getHeight()) / 2;
        int left = getPaddingLeft() + (widthDiff > 0 ? widthDiff : 0);
        int top = getPaddingTop() + (heightDiff > 0 ? heightDiff : 0);
        int right = getPaddingRight() + (widthDiff > 0 ? widthDiff : 0);
        int bottom = getPaddingBottom() + (heightDiff > 0 ? heightDiff : 0);
        placeholderRect.set(left, top, getWidth() - right, getHeight() - bottom);
        imageRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        this.pressed = pressed;
        if (scaleEnabled) {
            float scale = pressed ? 0.95f : 1f;
            animate().scaleX(scale).scaleY(scale).setDuration(100).start();
        }
        invalidate();
    }

    private boolean animEnabled = true;
    private boolean scaleEnabled;

    /** Whether setBitmap fades the picture in (on by default). */
    public void setAnimEnabled(boolean enabled) {
        animEnabled = enabled;
    }

    /** Whether a press shrinks the view slightly. */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** Same as setImage; the fade also needs {@link #setAnimEnabled(boolean)} on. */
    public void setBitmap(Bitmap bitmap, boolean animated) {
        setImage(bitmap, animated && animEnabled);
    }
}
