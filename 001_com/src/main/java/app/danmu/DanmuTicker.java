/*
 * Uses a linear animator with the longest possible duration as a clock, handing each frame's
 * elapsed play time to one TickListener; the animated value itself is unused.
 */
package app.danmu;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import ui.media.CompatValueAnimator;

class DanmuTicker {

    /**
     * Integer.MAX_VALUE milliseconds, about 24.8 days of play time.
     */
    private static final long MAX_DURATION = 2147483647L;

    private CompatValueAnimator animator;
    private TickListener listener;
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (listener != null) {
                listener.onTick(animation.getCurrentPlayTime());
            }
        }
    };

    DanmuTicker(long delay) {
        this.animator = CompatValueAnimator.createFloat(0.0f, 1.0f);
        this.animator.setDuration(MAX_DURATION);
        this.animator.setStartDelay(delay);
        this.animator.setInterpolator(new LinearInterpolator());
        this.animator.addUpdateListener(updateListener);
    }

    public void cancel() {
        this.animator.cancel();
    }

    public boolean isPaused() {
        return this.animator.isPaused();
    }

    public boolean isRunning() {
        return this.animator.isRunning();
    }

    /**
     * Pausing or stopping drops the listener, so the next start or restart must pass one in; those
     * two set it only when none is held.
     */
    public void pause() {
        if (!this.animator.isPaused()) {
            this.animator.pause();
            this.listener = null;
        }
    }

    public void stop() {
        this.animator.cancel();
        this.listener = null;
    }

    public void restart(TickListener listener) {
        this.animator.cancel();
        // Clears the constructor's delay for good, so this start and every later one begin at
        // once.
        this.animator.setStartDelay(0);
        if (this.listener == null) {
            this.listener = listener;
        }
        this.animator.start();
    }

    public void start(TickListener listener) {
        if (this.listener == null) {
            this.listener = listener;
        }
        // A paused clock resumes where it stopped, and one already started keeps running.
        if (this.animator.isPaused()) {
            this.animator.resume();
        } else if (!this.animator.isStarted()) {
            this.animator.start();
        }
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public interface TickListener {

        void onOffsetChanged(float offset);

        void onScaleChanged(float scale);

        void onTick(long deltaTime);
    }
}
