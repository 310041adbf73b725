package com.telrono.advlib.__remote__.framework.videoplayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The play-state listeners of a video player; listeners may remove themselves while being told.
 */
public class PlayerListenerHolder {
    /** state 1 is playing, 2 paused, 3 completed, 4 error; position in milliseconds. */
    public interface StateChangeListener {
        void onVideoStateChanged(int state, long position);
    }

    /**
     * Listeners receive these numbers. Keep them in step with the interface's doc.
     */
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_ERROR = 4;

    /**
     * Copy-on-write: notify walks a snapshot, so a listener may remove itself or others while it
     * is being told.
     */
    private final List<StateChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void add(StateChangeListener l) {
        // Duplicates are skipped, so each listener is told once per change.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void remove(StateChangeListener l) {
        listeners.remove(l);
    }

    public void notifyState(int state, long position) {
        for (StateChangeListener l : listeners) {
            l.onVideoStateChanged(state, position);
        }
    }
}
