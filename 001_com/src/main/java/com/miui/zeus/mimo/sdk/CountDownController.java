/*
 * Wraps Android's CountDownTimer so that a countdown can pause and resume: each tick saves the
 * remaining time, and resume starts a fresh timer from that saved value, forwarding ticks and the
 * finish to a CountDownCallback.
 */
package com.miui.zeus.mimo.sdk;

import android.os.CountDownTimer;

public class CountDownController {

    public interface CountDownCallback {
        void onTick2(long millisUntilFinished);

        void onFinish2();
    }

    private CountDownTimer timer;
    private long initialMillis;
    private long tickIntervalMillis;
    /**
     * Only as fresh as the last tick. For example, 5000 ms with 1000 ms ticks paused at 3400 ms
     * elapsed saved 2000 at the last tick, so about 400 ms run again after resume.
     */
    private long remainingMillis;
    private boolean paused = false;
    private final CountDownCallback listener;

    public CountDownController(long initialMillis, long tickIntervalMillis, CountDownCallback listener) {
        this.initialMillis = initialMillis;
        this.tickIntervalMillis = tickIntervalMillis;
        this.remainingMillis = initialMillis;
        this.listener = listener;
    }

    public void startTimer() {
        // Does nothing once finished or when built with zero or negative time.
        if (remainingMillis <= 0) {
            return;
        }
        timer = new CountDownTimer(remainingMillis, tickIntervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                // A tick can still arrive after pause; it cancels the timer and is not passed on.
                if (paused) {
                    cancel();
                } else if (listener != null) {
                    listener.onTick2(remainingMillis);
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after pause is ignored, so the saved remaining time is not
                // zeroed.
                if (paused) {
                    return;
                }
                remainingMillis = 0;
                if (listener != null) {
                    listener.onFinish2();
                }
            }
        }.start();
    }

    public void resume() {
        if (paused) {
            paused = false;
            startTimer();
        }
    }

    public void pause() {
        if (!paused) {
            paused = true;
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /**
     * Rewinds without restarting; startTimer has to be called again.
     */
    public void reset() {
        if (timer != null) {
            timer.cancel();
        }
        remainingMillis = initialMillis;
        paused = false;
    }

    /**
     * Leaves the remaining time and paused flag as they are, so resume does nothing afterwards and
     * only startTimer continues from the last tick.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
