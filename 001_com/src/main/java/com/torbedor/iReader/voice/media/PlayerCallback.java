package com.torbedor.iReader.voice.media;

/**
 * What TingMediaPlayer reports to its owner (VoicePlayer): state, progress, buffering, the duration
 * once prepared, errors and the end of a chapter.
 */
public interface PlayerCallback {

    void onStateChanged(int state);

    /**
     * percent is 0..100, worked out from position and duration, and 0 when the duration is 0.
     */
    void onProgressChanged(int percent, int position, int duration);

    void onBufferingUpdate(int percent);

    void onPrepared(int duration);

    void onError(Exception ex);

    /**
     * playNext is false when a finishing guide-mode player is no longer the current player's mode.
     */
    void onCompletion(boolean playNext);
}
