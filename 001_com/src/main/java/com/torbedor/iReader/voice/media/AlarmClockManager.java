package com.torbedor.iReader.voice.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The sleep timer of the audio player: counts a time down on the main thread, tells its listeners
 * the time left every second and once more when it ran out.
 */
public class AlarmClockManager {

    private static final long TICK = 1000L;

    private static final AlarmClockManager INSTANCE = new AlarmClockManager();

    /** Set by the player page while it starts a timer, so it can restore its state. */
    public boolean startClockStatus;

    /**
     * The handler is bound to the main looper, so ticks and listener calls always run on the main
     * thread, whatever thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener can register while a tick walks the list.
     */
    private final CopyOnWriteArrayList<ClockTimerListener> listeners = new CopyOnWriteArrayList<>();
    /** Uptime at which the count ends, 0 when no count runs. */
    private long endUptime;

    /**
     * The count runs toward a fixed uptime end. Each tick reads what is left instead of
     * subtracting TICK, so late ticks do not make the timer drift.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = getClockingTime();
            // endUptime is cleared before listeners are told. A listener that calls start() from
            // clockTimerFinish begins a fresh count, and this run does not undo it.
            if (left <= 0) {
                endUptime = 0;
                for (ClockTimerListener listener : listeners) {
                    listener.clockTimerFinish();
                }
                return;
            }
            for (ClockTimerListener listener : listeners) {
                listener.clockTimer(left);
            }
            // The last wait is cut to what is left. For example, 2500 ms reports 2500, 1500 and
            // 500 left, then finishes 500 ms later.
            handler.postDelayed(this, Math.min(TICK, left));
        }
    };

    public interface ClockTimerListener {
        /** Milliseconds left. */
        void clockTimer(long leftTime);

        void clockTimerFinish();
    }

    private AlarmClockManager() {
    }

    public static AlarmClockManager getInstance() {
        return INSTANCE;
    }

    public void registerListener(ClockTimerListener listener) {
        // null is ignored and the same listener is added only once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Starts (or restarts) the count with this many milliseconds. */
    public void start(long leftTime) {
        // Removing first keeps a restart from leaving two ticks posted.
        handler.removeCallbacks(tick);
        setClockingTime(leftTime);
        handler.post(tick);
    }

    /** Sets the time left without starting or stopping the count. */
    public void setClockingTime(long leftTime) {
        // A time of 0 or less makes isContinue false at once. A tick already posted still runs,
        // finds 0 and notifies the finish once.
        endUptime = leftTime > 0 ? SystemClock.uptimeMillis() + leftTime : 0;
    }

    /** Milliseconds left, 0 when no count runs. */
    public long getClockingTime() {
        if (endUptime == 0) {
            return 0;
        }
        // Clamped, so a read after the end gives 0, never a negative time.
        return Math.max(0, endUptime - SystemClock.uptimeMillis());
    }

    /** True while a count runs. */
    public boolean isContinue() {
        return endUptime != 0;
    }

    public void cancel() {
        // No listener is told; clockTimerFinish comes only when the time runs out.
        handler.removeCallbacks(tick);
        endUptime = 0;
        startClockStatus = false;
    }
}
