package com.torbedor.iReader.read.TtsNew;

import android.os.CountDownTimer;

import com.torbedor.iReader.read.TtsNew.listener.AudioReadTimeoutListener;

/**
 * The sleep timer of TTS listening: {@link #setTimeout(int)} starts a countdown (ms) after which
 * playback pauses; a value of 0 or less turns it off. Also keeps whether audio goes to a TWS
 * headset, in which case media-button events are left to the headset.
 */
public final class AudioReadManager {

    /** Remaining time of the running countdown in ms, 0 when none runs. */
    public static long sMillisUntilFinished;

    private static CountDownTimer sTimer;
    private static AudioReadTimeoutListener sListener;
    private static boolean sTwsMode;

    private AudioReadManager() {
    }

    public static void setAudioReadTimeoutListener(AudioReadTimeoutListener listener) {
        sListener = listener;
    }

    public static synchronized void setTimeout(int millis) {
        // Cancels any running countdown first, so at most one timer exists.
        cancelClock();
        if (millis <= 0) {
            sMillisUntilFinished = 0;
            return;
        }
        // For example, 1800000 gives a 30-minute timer.
        sMillisUntilFinished = millis;
        startClock();
    }

    /** Starts (or resumes) the countdown from {@link #sMillisUntilFinished}. */
    public static synchronized void startClock() {
        // cancelClock keeps sMillisUntilFinished, so this resumes from the last tick, to within a
        // second.
        cancelClock();
        if (sMillisUntilFinished <= 0) {
            return;
        }
        sTimer = new CountDownTimer(sMillisUntilFinished, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                sMillisUntilFinished = millisUntilFinished;
                // Read once into a local, so a listener cleared between the check and the call is
                // not used.
                AudioReadTimeoutListener l = sListener;
                if (l != null) {
                    l.onClockTimer(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                sMillisUntilFinished = 0;
                // Cleared before pausing, so listeners see no timer running.
                sTimer = null;
                TTSEntryUtils.pauseTTS();
                AudioReadTimeoutListener l = sListener;
                if (l != null) {
                    l.onClockTimerFinish();
                }
            }
        };
        sTimer.start();
    }

    /**
     * Keeps the remaining time, so startClock can resume from it.
     */
    public static synchronized void cancelClock() {
        if (sTimer != null) {
            sTimer.cancel();
            sTimer = null;
        }
    }

    public static boolean isTwsMode() {
        return sTwsMode;
    }

    public static void setTwsMode(boolean twsMode) {
        sTwsMode = twsMode;
    }
}
