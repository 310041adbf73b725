package com.torbedor.iReader.voice.exception;

import com.torbedor.aac.player.AacError;

/**
 * The chapter's audio could not be opened with its token (bad data, invalid token); the player
 * may fetch a new token and retry.
 */
public class DrmException extends MediaException {

    /**
     * Token and data faults get their own type, so callers can retry with a new token without
     * matching on the message.
     */
    public DrmException(String message, AacError error) {
        super(message, error);
    }
}
