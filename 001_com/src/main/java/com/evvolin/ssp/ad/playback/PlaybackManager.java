/*
 * Singleton that polls registered Playable items on the main thread every 500 ms, resuming each
 * one whose playable() is true and pausing the rest. add registers an item by hash code and, if
 * the manager was idle, starts the polling loop. remove drops it and marks the manager idle once
 * the map empties, which makes the next scheduled tick stop. The idle flag and the handler are
 * static and are shared through the single instance.
 */
package com.evvolin.ssp.ad.playback;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlaybackManager {
    public static synchronized PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return instance;
    }

    private LinkedHashMap<Integer, Playable> playables = new LinkedHashMap<>();
    /**
     * Starts true so the first add starts polling; it stays false while the loop runs.
     */
    private static boolean idle = true;
    private static PlaybackManager instance;
    private static Handler mainHandler;

    public void add(int hashCode, Playable playable) {
        synchronized (PlaybackManager.this) {
            // A duplicate hash code keeps the Playable registered first.
            if (!playables.containsKey(hashCode)) {
                playables.put(hashCode, playable);
            }
            if (playables.size() > 0 && idle) {
                idle = false;
                // Drops any tick still pending from an earlier loop, so re-adding right after the
                // map emptied does not start a second polling chain.
                mainHandler.removeCallbacksAndMessages(null);
                play(hashCode);
            }
        }

    }

    public void play(int mHashcode) {
        // Re-checks every 500 ms until all playables have been removed
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (idle){
                    return;
                }
                shouldPlay();
                play(mHashcode);
            }
        }, 500);
    }


    public void remove(int hashCode) {
        synchronized (PlaybackManager.this) {
            if (playables.containsKey(hashCode)) {
                playables.remove(hashCode);
            }
            if (playables.size() == 0) {
                idle = true;
            }
        }


    }

    public boolean shouldPlay() {
        try {
            // Iterates over a copied array of entries, because this runs on the main thread
            // without the lock while add and remove may change the map.
            Map.Entry<Integer, Playable>[] array = playables.entrySet().toArray(new Map.Entry[0]);

            for (Map.Entry<Integer, Playable> entry : array) {
                Playable playable = entry.getValue();
                if (playable != null)
                    if (playable.playable()) {
                        playable.playableResume();
                    } else {
                        playable.playablePause();
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
