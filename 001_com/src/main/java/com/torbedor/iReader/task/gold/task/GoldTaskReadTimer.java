package com.torbedor.iReader.task.gold.task;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The reading timer of a pushed book's gold task: it counts reading time up to the task's
 * duration (seconds) and then reports the task done. Time counts only while pages are being
 * turned: after IDLE_LIMIT without a page change the count waits for the next one.
 */
public class GoldTaskReadTimer {

    private static final long TICK = 1000L;
    private static final long IDLE_LIMIT = 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    private ITimingProgress timingProgress;
    private String taskId;
    private long durationMs;
    private int reward;
    private long elapsedMs;
    private long lastPageChange;
    private boolean running;
    private boolean completed;

    public void setTimingProgress(ITimingProgress timingProgress) {
        this.timingProgress = timingProgress;
    }

    public void init(String taskId, int durationSeconds, int reward) {
        this.taskId = taskId;
        this.durationMs = durationSeconds * 1000L;
        this.reward = reward;
        this.elapsedMs = 0;
        this.completed = false;
    }

    public String getTaskId() {
        return taskId;
    }

    public void start() {
        if (running || completed || durationMs <= 0) {
            return;
        }
        running = true;
        lastPageChange = SystemClock.elapsedRealtime();
        if (timingProgress != null) {
            timingProgress.onStartTiming();
        }
        handler.postDelayed(tick, TICK);
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        start();
    }

    public void cancel() {
        pause();
        elapsedMs = 0;
    }

    public void release() {
        cancel();
        timingProgress = null;
        durationMs = 0;
    }

    public void onPageChanged() {
        lastPageChange = SystemClock.elapsedRealtime();
    }

    private void onTick() {
        if (!running) {
            return;
        }
        if (SystemClock.elapsedRealtime() - lastPageChange <= IDLE_LIMIT) {
            elapsedMs += TICK;
            if (timingProgress != null) {
                timingProgress.onProgressChange((int) Math.min(360, elapsedMs * 360 / durationMs));
            }
        }
        if (elapsedMs >= durationMs) {
            running = false;
            completed = true;
            if (timingProgress != null) {
                timingProgress.onCompleteSingleTiming(String.valueOf(reward), reward);
                timingProgress.onCompleteAllTiming();
            }
            return;
        }
        handler.postDelayed(tick, TICK);
    }
}
