package com.torbedor.iReader.voice.media;

/**
 * A player that AudioFocusManager may pause when another app takes the audio focus, and that can
 * be started and stopped.
 */
public interface IFocusPlayer {

    /**
     * What counts as playing is left to the implementation; TingMediaPlayer answers from its
     * reported state.
     */
    boolean isPlaying();

    void pause();

    void start();

    void stop();
}
