package com.torbedor.iReader.task.gold.task;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the progress of gold timers that have no listener of their own to every registered
 * listener (e.g. the player page).
 */
public class TimingProgressManager implements BookBrowserITimingProgress {

    /**
     * One manager for the app. Timers without a listener of their own fall back to it.
     */
    private static final TimingProgressManager INSTANCE = new TimingProgressManager();

    /**
     * The list is copy-on-write, so a listener may add or remove listeners during a call. Each
     * loop sees the list as it was when the loop began.
     */
    private final CopyOnWriteArrayList<ITimingProgress> mListeners = new CopyOnWriteArrayList<>();

    private TimingProgressManager() {
    }

    public static TimingProgressManager getInstance() {
        return INSTANCE;
    }

    public void addListener(ITimingProgress listener) {
        // Null and repeated listeners are dropped, so each listener gets every call once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(ITimingProgress listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onStartTiming() {
        for (ITimingProgress l : mListeners) {
            l.onStartTiming();
        }
    }

    @Override
    public void onProgressChange(int progress) {
        for (ITimingProgress l : mListeners) {
            l.onProgressChange(progress);
        }
    }

    @Override
    public void onCompleteSingleTiming(String message, int coinCount) {
        for (ITimingProgress l : mListeners) {
            l.onCompleteSingleTiming(message, coinCount);
        }
    }

    @Override
    public void onCompleteAllTiming() {
        for (ITimingProgress l : mListeners) {
            l.onCompleteAllTiming();
        }
    }

    @Override
    public void onStartSingleTask(int coinCount) {
        for (ITimingProgress l : mListeners) {
            // Only listeners that take a round's coins get this call; the others skip it.
            if (l instanceof BookBrowserITimingProgress) {
                ((BookBrowserITimingProgress) l).onStartSingleTask(coinCount);
            }
        }
    }
}
