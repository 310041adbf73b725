package com.dorbetor.store;

/**
 * The states of an ad video view, with the int codes that {@link GzipUtil#state} and the
 * auto-play manager compare.
 */
public enum PlayState {
    ERROR(-1),
    IDLE(0),
    PREPARING(1),
    COMPLETED(2),
    PREPARED(3),
    PLAYING(4),
    PAUSED(5);

    public final int code;

    PlayState(int code) {
        this.code = code;
    }

    /**
     * An unknown code maps to IDLE, never to null, so callers need no null check.
     */
    public static PlayState of(int code) {
        for (PlayState s : values()) {
            if (s.code == code) {
                return s;
            }
        }
        return IDLE;
    }
}
