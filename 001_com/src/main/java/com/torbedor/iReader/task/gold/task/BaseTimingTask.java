package com.torbedor.iReader.task.gold.task;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A timer behind a chain of timed gold tasks. It counts time in ticks of one second while it is
 * enabled, active and running, reports the ring's progress (0..360) and calls onTaskCompleted
 * when the current task's time is reached. Subclasses load the task for their key and decide
 * what follows a completed round. Progress goes to the listener set here, or to every listener
 * of TimingProgressManager when none is set.
 */
public abstract class BaseTimingTask {

    /** Every timer made, so that one key can keep one timer. */
    protected static final List<BaseTimingTask> timingTasks = new CopyOnWriteArrayList<>();

    /** Milliseconds per unit of a task's duration. */
    protected static final long timeUnit = 1000L;

    private static final long TICK = 1000L;

    protected String taskKey = "";
    protected GoldTask curTask;
    /** Milliseconds counted in the current round. */
    protected long elapsedTime;
    /** Minutes counted when the last round ended. */
    protected int taskState;
    protected ITimingProgress timingProgress = TimingProgressManager.getInstance();

    private long totalTime;
    private boolean enabled;
    private boolean active = true;
    private boolean running;
    private boolean repeat;
    private int bookId;
    private GoldTaskParam taskParam;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    protected BaseTimingTask() {
        // Every instance joins the list here and stays in it until release.
        timingTasks.add(this);
    }

    protected abstract void loadTask();

    protected abstract void onTaskCompleted();

    /**
     * Subclasses load their task here and then call startTiming.
     */
    public void start() {
        // The base start only stops the timer. A subclass that never calls startTiming leaves it
        // stopped.
        setRunning(false);
    }

    protected void startTiming() {
        // Counting needs the timer enabled, active and not already running, so no second tick
        // chain starts. totalTime must also be set above 0 beforehand, or nothing starts.
        if (!enabled || !active || running || totalTime <= 0) {
            return;
        }
        running = true;
        // The first second is counted a full second after the start.
        handler.postDelayed(tick, TICK);
    }

    private void onTick() {
        // A tick already queued when the timer stopped does nothing.
        if (!running) {
            return;
        }
        elapsedTime += TICK;
        if (curTask != null) {
            curTask.setElapsedTime(elapsedTime);
        }
        if (timingProgress != null) {
            // The share of 360: 30 s of 120 s gives 90. It is capped at 360 once the count passes
            // the total.
            timingProgress.onProgressChange((int) Math.min(360, elapsedTime * 360 / totalTime));
        }
        if (elapsedTime >= totalTime) {
            // running is cleared before onTaskCompleted, so a subclass can call startTiming from
            // it to begin the next round.
            running = false;
            // Whole minutes counted: 90000 ms gives 1.
            taskState = (int) (elapsedTime / 60000L);
            onTaskCompleted();
        } else {
            // Each tick posts the next one, so only one chain runs at a time.
            handler.postDelayed(tick, TICK);
        }
    }

    public void pause() {
        // The counted time is kept, and the next startTiming goes on from it.
        setRunning(false);
    }

    public void stop() {
        setRunning(false);
    }

    /**
     * Stops the timer and drops the time counted in this round.
     */
    public void cancel() {
        setRunning(false);
        resetProgress();
    }

    /**
     * Stops the timer for good: it forgets its listener and leaves the list of timers.
     */
    public void release() {
        setRunning(false);
        // Drops a listener set through setProgressListener, so the timer no longer holds it.
        timingProgress = TimingProgressManager.getInstance();
        timingTasks.remove(this);
    }

    protected void setRunning(boolean running) {
        this.running = running;
        if (!running) {
            // Removing the queued tick stops a stopped timer from counting one more second.
            handler.removeCallbacks(tick);
        }
    }

    public boolean isRunning() {
        return running;
    }

    protected void resetProgress() {
        elapsedTime = 0;
        if (curTask != null) {
            curTask.setElapsedTime(0);
        }
        if (timingProgress != null) {
            timingProgress.onProgressChange(0);
        }
    }

    protected void setTotalTime(long totalTime) {
        // In milliseconds. A value of 0 or less keeps startTiming from starting.
        this.totalTime = totalTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            setRunning(false);
        }
    }

    /**
     * An inactive timer does not count (e.g. while nothing is being read or played).
     */
    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            setRunning(false);
        }
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getBookId() {
        return bookId;
    }

    public void setTaskParam(GoldTaskParam param) {
        this.taskParam = param;
    }

    public void setParam(GoldTaskParam param) {
        setTaskParam(param);
    }

    public GoldTaskParam getTaskParam() {
        return taskParam;
    }

    /**
     * The listener of this timer; null hands progress back to TimingProgressManager.
     */
    public void setProgressListener(ITimingProgress listener) {
        timingProgress = listener == null ? TimingProgressManager.getInstance() : listener;
    }
}
