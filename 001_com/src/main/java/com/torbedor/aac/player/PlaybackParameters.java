package com.torbedor.aac.player;

/**
 * Playback speed and pitch (1 is normal).
 */
public class PlaybackParameters {

    /**
     * Both values are final, so a change means a new object, which AudioTrack applies whole.
     */
    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
