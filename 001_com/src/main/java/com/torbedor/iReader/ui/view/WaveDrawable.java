/*
 * Draws two filled, sideways-scrolling wave shapes in one colour: a solid wave and a translucent
 * one shifted along from it. onBoundsChange lays out the control points for both waves from the
 * bounds. The nested animator then moves those points by a fixed speed each step and rebuilds both
 * paths from them. draw paints whichever paths exist and then passes the drawable to the animator.
 */
package com.torbedor.iReader.ui.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.animation.TimedAnimation;

import java.util.ArrayList;
import java.util.List;

public class WaveDrawable extends Drawable {
    /**
     * Default wave amplitude in dp; the one-argument constructor converts it to pixels.
     */
    private static final int WAVE_HEIGHT_DP = 14;
    private static final int STYLE_SMALL = 1;
    private static final int STYLE_MEDIUM = 3;
    private static final int STYLE_LARGE = 5;
    private static final int ANIMATION_DURATION = 2000;
    private static final int DEFAULT_COLOR = Color.parseColor("#ffddebe5");

    private Paint fillPaint;
    private Paint overlayPaint;
    private Path topPath;
    private Path bottomPath;

    /**
     * Amplitude in pixels: the crest and trough points sit this far below and above baseline.
     */
    private int offset;
    private int color;
    private int width;
    private int height;
    /**
     * Length of one full wave, one and a half times the width; scrolling wraps after this many
     * pixels.
     */
    private float waveLength;
    private float baseline;
    private float scrollX;
    private float scrollDistance;
    /**
     * Pixels every point moves right per animation step, chosen from the style.
     */
    private float speed;
    private boolean animating;
    private List<WavePoint> topPoints;
    private List<WavePoint> bottomPoints;
    private WaveAnimator animator;

    public WaveDrawable() {
        this(DEFAULT_COLOR);
    }

    public WaveDrawable(int color) {
        this(true, color, Util.dipToPixel2(APP.getAppContext(), WAVE_HEIGHT_DP), STYLE_LARGE);
    }

    public WaveDrawable(boolean animating, int color, int offset, int style) {
        this.animating = animating;
        this.color = color;
        this.offset = offset;
        // The large style moves a fixed 2 px per step and any unknown style 1 px; the other two
        // convert a dp amount through Util.
        switch (style) {
            case STYLE_SMALL:
                this.speed = Util.dipToPixel(APP.getAppContext(), 5);
                break;
            case STYLE_MEDIUM:
                this.speed = Util.dipToPixel(APP.getAppContext(), STYLE_SMALL);
                break;
            case STYLE_LARGE:
                this.speed = 2;
                break;
            default:
                this.speed = 1;
                break;
        }
        init();
    }

    /**
     * Rebuilds the path in place as a chain of quadratic curves, each using an odd-indexed point
     * as control and the next even-indexed point as end. It then runs to y = 0 and back to scrollX
     * and closes, so the fill spans the wave and the top. Returns null while there are no points.
     * With 9 points the loop runs for i = 0, 2, 4, 6 and stops with i = 8, the last point.
     */
    private Path buildWavePath(Path path, List<WavePoint> points) {
        if (points == null || points.size() == 0 || topPath == null || bottomPath == null) {
            return null;
        }
        path.reset();
        path.moveTo(points.get(0).getX(), points.get(0).getY());

        int i = 0;
        for (i = 0; i < points.size() - 2; i += 2) {
            path.quadTo(points.get(i + 1).getX(), points.get(i + 1).getY(),
                    points.get(i + 2).getX(), points.get(i + 2).getY());
        }

        path.lineTo(points.get(i).getX(), height - height);
        path.lineTo(scrollX, height - height);
        path.close();
        return path;
    }

    private void init() {
        this.topPoints = new ArrayList<>();
        this.bottomPoints = new ArrayList<>();

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);

        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
        overlayPaint.setColor(color);
        // 76 of 255 makes the second wave roughly 30% opaque, so the first shows through it.
        overlayPaint.setAlpha(76);

        topPath = new Path();
        bottomPath = new Path();

        animator = new WaveAnimator();
        animator.setDuration(ANIMATION_DURATION);
    }

    /**
     * Called once a full wavelength has scrolled. The y pattern repeats every four points, i.e.
     * every waveLength, so the top wave looks the same after its points jump back.
     */
    private void resetPoints() {
        scrollX = -waveLength;

        for (int i = 0; i < topPoints.size(); i++) {
            WavePoint point = topPoints.get(i);
            point.setX(i * waveLength / 4 - waveLength);
        }
        for (int i = 0; i < bottomPoints.size(); i++) {
            WavePoint point = bottomPoints.get(i);
            point.setX(i * waveLength / 4 - waveLength);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (topPath != null && bottomPath != null) {
            canvas.drawPath(topPath, fillPaint);
            canvas.drawPath(bottomPath, overlayPaint);
        }
        animator.animateDrawable(this);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        width = Math.abs(bounds.width());
        height = Math.abs(bounds.height());
        // The baseline sits offset above the bottom edge, so the lowest points, at baseline +
        // offset, lie exactly on it.
        baseline = height - offset;
        // Integer arithmetic: width 400 gives 600, and width 401 gives 601 (1203 / 2).
        waveLength = 3 * width / 2;
        scrollX = -waveLength;
        // For width 400 this gives round(0.667 + 0.5) = 1, so each loop below creates 1 * 4 + 5 =
        // 9 points, from x = -600 to 600 in steps of 150.
        int repeatCount = (int) Math.round(width / waveLength + 0.5);
        topPoints.clear();
        bottomPoints.clear();
        float x, y;
        for (int i = 0; i < repeatCount * 4 + 5; i++) {
            x = i * waveLength / 4 - waveLength;
            // Four points per wave: on the baseline, offset below it, on it again, then offset
            // above it (canvas y grows downwards).
            switch (i % 4) {
                case 0:
                    y = baseline;
                    break;
                case 1:
                    y = baseline + offset;
                    break;
                case 2:
                    y = baseline;
                    break;
                case 3:
                    y = baseline - offset;
                    break;
                default:
                    y = 0;
                    break;
            }
            topPoints.add(new WavePoint(x, y));
        }
        for (int i = 0; i < repeatCount * 4 + 5; i++) {
            // The second wave starts a third of a wavelength further left and swaps the order of
            // below and above.
            x = i * waveLength / 4 - waveLength - waveLength / 3;
            switch (i % 4) {
                case 0:
                    y = baseline;
                    break;
                case 1:
                    y = baseline - offset;
                    break;
                case 2:
                    y = baseline;
                    break;
                case 3:
                    y = baseline + offset;
                    break;
                default:
                    y = 0;
                    break;
            }
            bottomPoints.add(new WavePoint(x, y));
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Overrides both paints, including the overlay's fixed 76, until setColor restores that
        // value.
        fillPaint.setAlpha(alpha);
        overlayPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // The overlay is partly transparent and the area outside the waves is left unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    public int getColor() {
        return this.color;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setColor(int color) {
        this.color = color;
        fillPaint.setColor(color);
        overlayPaint.setColor(color);
        // Paint.setColor also replaces alpha with the colour's own, so the overlay transparency
        // has to be applied again.
        overlayPaint.setAlpha(76);
        invalidateSelf();
    }

    public void setOffset(int offset) {
        this.offset = offset;
        invalidateSelf();
    }

    public void start() {
        // Cancels any running animation first, so a second call restarts it instead of
        // overlapping. When animating is false, this only cancels.
        if (!animator.isDone()) {
            animator.cancel();
        }
        if (animating) {
            animator.start();
            invalidateSelf();
        }
    }

    /**
     * Mutable, so the animator can shift x in place each step without allocating new points.
     */
    class WavePoint {
        private float x;
        private float y;

        public WavePoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    private class WaveAnimator extends TimedAnimation {
        @Override
        protected void applyProgress(float progress) {
            // Ignores progress and advances by a constant speed, so the scroll rate depends on how
            // often this is called.
            if (animating) {
                scrollDistance += speed;
                // Keeps the baseline at or below y = 0 when offset exceeds the height.
                if (baseline < 0) {
                    baseline = 0;
                }

                scrollX += speed;

                for (int i = 0; i < topPoints.size(); i++) {
                    topPoints.get(i).setX(topPoints.get(i).getX() + speed);
                }
                for (int i = 0; i < bottomPoints.size(); i++) {
                    // Each bottom point is placed from the top point at the same index, already
                    // moved, plus a quarter wavelength. Both lists always have the same size.
                    bottomPoints.get(i).setX(topPoints.get(i).getX() + speed + waveLength / 4);
                }
                if (scrollDistance >= waveLength) {
                    scrollDistance = 0;
                    resetPoints();
                }

                // buildWavePath returns null while no points exist, e.g. before bounds are set, so
                // the paths are recreated here before rebuilding.
                if (topPath == null) {
                    topPath = new Path();
                    bottomPath = new Path();
                }

                topPath = buildWavePath(topPath, topPoints);
                bottomPath = buildWavePath(bottomPath, bottomPoints);
            }

        }
    }
}
