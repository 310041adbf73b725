package com.torbedor.iReader.voice.media;

/**
 * A player that AudioFocusManager may pause when another app takes the audio focus.
 */
public interface IFocusPlayer {

    boolean isPlaying();

    void pause();
}
