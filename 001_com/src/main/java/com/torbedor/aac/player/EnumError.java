package com.torbedor.aac.player;

/**
 * Kinds of failure the AAC player reports through {@link AacError}.
 */
public enum EnumError {
    /** The audio data could not be decoded. */
    DATA_BAD,
    /** The local file is missing. */
    FILE_NOT_FOUND,
    /** No connection could be made to fetch the stream. */
    NET_CONNECT_FAIL,
    /** The download broke off. */
    NET_INTERRUPTION,
    /** The DRM token could not open the data. */
    DRM_INVALID,
    /** A read was cancelled. */
    READ_AT_CANCEL,
    /** The decoder or the audio track could not be set up. */
    PLAYER_INIT_FAIL,
    /** Playback reached data that has not been downloaded yet. */
    WAIT_NET_DATA
}
