/*
 * Draws a voice cover bitmap and, while animating, five white rounded bars whose heights swing on
 * a sine wave. onBoundsChange must run before draw, because it creates drawBounds and places each
 * bar. start sets animating and runs an endless 500 ms animator; each update recomputes the bar
 * rectangles and invalidates the held view. stop clears the flag, after which draw shows only the
 * static cover.
 */
package com.dorvadex.ddRead.voice;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.dorvadex.ddRead.R;
import com.torbedor.iReader.cache.VolleyLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VoiceWaveDrawable extends Drawable {
    /**
     * Held weakly so the drawable does not keep the view alive; start and draw do nothing once the
     * view is gone.
     */
    private WeakReference<View> targetView;
    private Paint barPaint;
    private List<Bar> bars;
    private Rect drawBounds;
    private Bitmap voiceBitmap;
    private Bitmap voiceBackground;
    private int maxBarHeight = 0;
    private float barWidth = (float) 0.0;
    private float phase = (float) 0.0;
    private boolean animating;
    private ValueAnimator animator;
    private boolean hideCover;

    public VoiceWaveDrawable(View view, float gap) {
        targetView = new WeakReference<>(view);
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(0xffffffff);

        bars = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Bar bar = new Bar();
            bar.rect = new RectF();
            // Casting to int truncates a value in [0, 2π), so each bar's phase is a whole number
            // from 0 to 6.
            bar.phase = (int) (Math.PI * 2 * Math.random());
            bars.add(bar);
        }

        voiceBackground = VolleyLoader.getInstance().get(view.getContext(), R.drawable.cover_voice_bg);
        voiceBitmap = VolleyLoader.getInstance().get(view.getContext(), R.drawable.cover_voice);


        // The value runs from 0 to 1 over 500 ms and restarts, so one full sine cycle passes every
        // half second.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!animating) {
                    return;
                }
                phase = (float) animation.getAnimatedValue();
                for (int i = 0; i < bars.size(); i++) {
                    Bar bar = bars.get(i);
                    // The offset stays within plus or minus the maxBarHeight field, so a bar's
                    // total height swings around its baseHeight.
                    int offset = computeBarOffset((float) (2 * Math.PI * phase), (int) bar.phase);
                    // When barWidth is 0 (bounds narrower than 20 px), the right edge is forced to
                    // centerX + 1 so the bar keeps some width.
                    bar.rect.set(bar.centerX - barWidth / 2, bar.centerY - (bar.baseHeight + offset) / 2, barWidth / 2 == 0 ? bar.centerX + 1 : bar.centerX + barWidth / 2, bar.centerY + (bar.baseHeight + offset) / 2);
                }
                if (targetView != null && targetView.get() != null) {
                    targetView.get().invalidate();
                }
            }
        });
    }

    /**
     * Repeats the animator's per-frame update, using the Animation's interpolatedTime as the
     * phase.
     */
    private class WaveAnimation extends Animation {


        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            if (!animating) {
                return;
            }

            phase = interpolatedTime;
            for (int i = 0; i < bars.size(); i++) {
                Bar bar = bars.get(i);
                int offset = computeBarOffset((float) (2 * Math.PI * phase), (int) bar.phase);
                bar.rect.set(bar.centerX - barWidth / 2, bar.centerY - (bar.baseHeight + offset) / 2, barWidth / 2 == 0 ? bar.centerX + 1 : bar.centerX + barWidth / 2, bar.centerY + (bar.baseHeight + offset) / 2);
            }
            if (targetView != null && targetView.get() != null) {
                targetView.get().invalidate();
            }

        }


    }

    private void drawBars(Canvas canvas) {
        for (int i = 0; i < bars.size(); i++) {
            Bar bar = bars.get(i);
            canvas.drawRoundRect(bar.rect, bar.radiusX, bar.centerY, barPaint);
        }
    }

    private void drawCover(Canvas canvas, boolean animation) {
        // While animating, the background bitmap is drawn under the bars; otherwise the plain
        // voice cover is drawn, stretched into drawBounds.
        Bitmap toDraw = animation ? voiceBackground : voiceBitmap;
        canvas.drawBitmap(toDraw, null, drawBounds, null);

    }

    /**
     * With maxBarHeight 80, the indices 0 to 4 get 24, 40, 56, 40 and 24, a symmetric peak in the
     * middle.
     */
    private int computeBarHeight(int index, int maxBarHeight) {
        switch (index) {
            case 0:
            case 4:
                return (int) (maxBarHeight * 0.3);
            case 1:
            case 3:
                return maxBarHeight / 2;
            case 2:
                return (int) (maxBarHeight * 0.7);
        }
        return 0;
    }

    private int computeBarOffset(float phase, int barPhase) {

        return (int) ((double) maxBarHeight * Math.sin(phase + barPhase));
    }

    /**
     * Clears the flag and cancels the animator whether or not the view still exists.
     */
    public void stop() {
        if (targetView == null || targetView.get() == null) {
            animating = false;
            animator.cancel();
            return;
        }
        animating = false;
        animator.cancel();
    }


    public void start() {
        if (targetView == null || targetView.get() == null) {
            return;
        }
        // A second start while running is ignored, so the animator is not restarted.
        if (animating) {
            return;
        }
        animating = true;
        animator.start();
    }

    public void setHideCover(boolean hide) {
        this.hideCover = hide;
    }

    @Override
    public void draw(Canvas canvas) {
        if (targetView == null || targetView.get() == null) {
            return;
        }
        if (targetView.get().getVisibility() != View.VISIBLE) {
            return;
        }
        // A zero-height bounds leaves nothing to draw.
        if (drawBounds.height() == 0) {
            return;
        }
        if (!hideCover) {
            drawCover(canvas, animating);
        }

        if (animating) {
            drawBars(canvas);
        }

    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // drawBounds is anchored at 0,0 with the bounds' size, so drawing starts at the canvas
        // origin rather than at bounds.left and bounds.top.
        int width = bounds.right - bounds.left;
        int height = bounds.bottom - bounds.top;
        drawBounds = new Rect(0, 0, width, height);

        int maxBarWidth = (int) ((float) width * 0.8f);
        int maxBarHeight = (int) ((float) height * 0.8f);
        // For a 100×100 bounds: maxBarWidth is 80, so barWidth is 5, from integer division before
        // the float store.
        barWidth = maxBarWidth / 16;

        // The local maxBarHeight (80 in the example) sets each bar's baseHeight, while this field
        // (80 / 5 = 16) is the sine amplitude.
        this.maxBarHeight = maxBarHeight / 5;

        if (maxBarWidth > 0 && maxBarHeight > 0) {
            // Example: gap 80 / 6 = 13, and the offset starts at 50 - 40 = 10, so the bar centers
            // are 23, 36, 49, 62 and 75, with centerY 50.
            int gap = maxBarWidth / (bars.size() + 1);
            int offset = drawBounds.centerX() - (maxBarWidth / 2);
            for (int i = 0; i < bars.size(); i++) {
                offset += gap;
                Bar bar = bars.get(i);
                bar.baseHeight = computeBarHeight(i, maxBarHeight);
                bar.centerX = offset;
                bar.radiusX = offset;
                bar.centerY = height / 2;

            }
        }
    }


    @Override
    public void setAlpha(int alpha) {

    }


    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }


    /**
     * Per-bar geometry: onBoundsChange fills in the center and baseHeight, and each frame rewrites
     * rect from them.
     */
    private class Bar {
        private float radiusX;
        private float centerX;
        private float centerY;
        private RectF rect;
        private  int baseHeight;
        private  float phase;
    }

}
