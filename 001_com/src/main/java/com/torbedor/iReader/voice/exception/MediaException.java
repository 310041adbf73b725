package com.torbedor.iReader.voice.exception;

import com.torbedor.aac.player.AacError;

/**
 * A playback failure of the audio player, with the player's error.
 */
public class MediaException extends Exception {

    private final AacError error;

    /**
     * The message is for showing to the user; the AacError keeps the player's error type for
     * callers.
     */
    public MediaException(String message, AacError error) {
        super(message);
        this.error = error;
    }

    public AacError getError() {
        return error;
    }
}
