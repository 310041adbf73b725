/*
 * Computes scroll positions over time. startScroll sets up a timed move eased by viscousFluid or a
 * supplied Interpolator. fling instead derives duration and end point from velocity under constant
 * deceleration, clamped to bounds. Callers poll computeScrollOffset each frame and then read
 * getCurrX and getCurrY; polling returns false once finished. All timing is measured from the
 * startTime set by startScroll or fling.
 */
package com.dorvadex.ddRead.scroll;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class FlingScroller {
    private static final int DEFAULT_DURATION = 250;
    private static final int MODE_FLING = 1;
    private static final int MODE_SCROLL = 0;
    /**
     * Scale factor that makes viscousFluid(1) equal 1; the static block sets it.
     */
    private static float viscousNormalize = 1.0f;
    private static float viscousScale = 8.0f;
    private float coeffX;
    private float coeffY;
    private final float deceleration;
    private float deltaX;
    private float deltaY;
    private int duration;
    private float durationReciprocal;
    private int finalX;
    private int finalY;
    private boolean finished;
    private Interpolator interpolator;
    private int mode;
    private float distance;
    private int startX;
    private int startY;
    private long startTime;
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;
    private int currX;
    private int currY;

    static {
        // While this call runs, viscousNormalize is still 1, so the raw value at 1 is computed and
        // its reciprocal stored.
        viscousNormalize = 1.0f / viscousFluid(1.0f);
    }

    public FlingScroller(Context context) {
        this(context, null);
    }

    public FlingScroller(Context context, Interpolator interpolator) {
        this.coeffX = 0.0f;
        this.coeffY = 1.0f;
        this.finished = true;
        this.interpolator = interpolator;
        // Deceleration in pixels per second squared: density times 160 gives pixels per inch,
        // 386.0878 is Earth's gravity in inches per second squared, and the platform friction
        // scales the result.
        deceleration = context.getResources().getDisplayMetrics().density * 160.0f * 386.0878f
                * ViewConfiguration.getScrollFriction();
    }

    /**
     * Maps normalized time 0..1 to progress. Below 1/8 it applies an exponential ease-in; beyond
     * that an exponential approach to 1 takes over, scaled so the two pieces join at 1/e.
     */
    static float viscousFluid(float x) {
        x *= viscousScale;
        if (x < 1.0f) {
            x -= (1.0f - ((float) Math.exp(-x)));
        } else {
            x = 1.0f
                    - ((float) Math.exp(1.0f - x));
            x = 0.36787945f + (0.63212055f * x);
        }
        return x * viscousNormalize;
    }

    public final int getDuration() {
        return duration;
    }

    public void abortAnimation() {
        currX = finalX;
        currY = finalY;
        finished = true;
    }

    public boolean computeScrollOffset() {
        if (finished) {
            return false;
        }
        // Milliseconds since start; this can reach duration before the target is hit, and the else
        // branch then snaps to the final position.
        int currentTime = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
        if (currentTime < duration) {
            switch (mode) {
                case MODE_SCROLL:
                    float sc = ((float) currentTime) * durationReciprocal;
                    if (interpolator == null) {
                        sc = viscousFluid(sc);
                    } else {
                        sc = interpolator.getInterpolation(sc);
                    }
                    currX = startX + Math.round(deltaX * sc);
                    currY = startY + Math.round(deltaY * sc);

                    break;
                case MODE_FLING:
                    float time = ((float) currentTime) / 1000.0f;
                    // Position under constant deceleration, v·t − a·t²/2, where distance holds the
                    // initial speed.
                    float offset = (distance * time) - (((deceleration * time) * time) / 2.0f);
                    currX = Math.min(startX + Math.round(coeffX * offset), maxX);
                    currX = Math.max(currX, minX);
                    currY = Math.min(startY + Math.round(coeffY * offset), maxY);
                    currY = Math.max(currY, minY);
                    // Ends early once clamping pins both axes at their final values.
                    if (currX == finalX && currY == finalY) {
                        finished = true;
                    }
                    break;
            }
        } else {
            currX = finalX;
            currY = finalY;
            finished = true;
        }
        // Returns true even on the frame that sets finished, so the caller receives the last
        // position.
        return true;
    }

    public void extendDuration(int extend) {
        // Duration is counted from startTime, so extend is added to the time already elapsed.
        duration = timePassed() + extend;
        durationReciprocal = 1.0f / ((float) duration);
        finished = false;
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int
            maxX, int minY, int maxY) {
        mode = MODE_FLING;
        finished = false;
        float velocity = (float) Math.hypot((double) velocityX, (double) velocityY);
        // Holds the initial speed in px/s, not a distance.
        distance = velocity;
        // Example: with speed 1000 and deceleration 2000, duration is 500 ms and totalDistance is
        // 250, matching offset 1000·0.5 − 2000·0.25/2 = 250.
        duration = (int) (1000.0f * velocity / deceleration);
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        // At zero velocity both coefficients are 1 while duration and distance are 0, so the first
        // poll snaps to the clamped start.
        this.coeffX = velocity == 0.0f ? 1.0f : ((float) velocityX) / velocity;
        this.coeffY = velocity != 0.0f ? ((float) velocityY) / velocity : 1.0f;
        int totalDistance = (int) (velocity * velocity / (deceleration * 2.0f));
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        finalX = Math.min(startX + Math.round(coeffX * ((float) totalDistance)), maxX);
        finalX = Math.max(finalX, minX);
        finalY = Math.min(startY + Math.round(coeffY * ((float) totalDistance)), maxY);
        finalY = Math.max(finalY, minY);
    }

    public float getCurrVelocity() {
        // Initial speed minus deceleration times milliseconds over 2000, i.e. a·t/2 with t in
        // seconds.
        return distance - ((deceleration * ((float) timePassed())) / 2000.0f);
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final int getCurrX() {
        return currX;
    }

    public final int getCurrY() {
        return currY;
    }

    public final int getFinalX() {
        return finalX;
    }

    public final int getFinalY() {
        return finalY;
    }

    public final int getStartX() {
        return startX;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final int getStartY() {
        return startY;
    }

    /**
     * Retargets a running scroll: delta is recomputed from the original start, and finished is
     * cleared so polling resumes.
     */
    public void setFinalX(int newX) {
        finalX = newX;
        this.deltaX = (float) (finalX - startX);
        finished = false;
    }

    public void setFinalY(int newY) {
        finalY = newY;
        this.deltaY = (float) (finalY - startY);
        finished = false;
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mode = MODE_SCROLL;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        finalX = startX + dx;
        finalY = startY + dy;
        deltaX = (float) dx;
        deltaY = (float) dy;
        // A duration of 0 makes this infinite, but computeScrollOffset then jumps straight to the
        // final position.
        durationReciprocal = 1.0f / ((float) this.duration);
    }

    public void startScroll(int startX, int startY, int dx, int dy) {
        // Uses the 250 ms default.
        startScroll(startX, startY, dx, dy, DEFAULT_DURATION);
    }

    public int timePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
    }
}
