// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): a countdown that can be cancelled and resumed
// (resume goes on from the time that was left).
package com.alimm.tanx.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public abstract class TanxCountDownTimer {
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long remaining;
    private long stopAt;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long left = stopAt - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                remaining = 0;
                onFinish();
            } else {
                onTick(left);
                handler.postDelayed(this, Math.min(interval, left));
            }
        }
    };

    public TanxCountDownTimer(long millisInFuture, long countDownInterval) {
        this.remaining = millisInFuture;
        this.interval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized void start() {
        if (remaining <= 0) {
            onFinish();
            return;
        }
        running = true;
        stopAt = SystemClock.elapsedRealtime() + remaining;
        handler.post(tick);
    }

    public synchronized void cancel() {
        if (running) {
            remaining = Math.max(0, stopAt - SystemClock.elapsedRealtime());
        }
        running = false;
        handler.removeCallbacks(tick);
    }

    public synchronized void resume() {
        if (!running) {
            start();
        }
    }
}
