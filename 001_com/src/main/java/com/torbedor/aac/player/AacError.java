package com.torbedor.aac.player;

import com.torbedor.iReader.JNI.engine.ZLError;

/**
 * An error of the AAC player: its kind, the byte offset where it happened (to resume a download
 * from), the play fraction to resume from, and the engine's error when the DRM layer gave one.
 */
public class AacError {

    public EnumError mErrorType;
    /** Byte offset of the failing read. */
    public long mOffset;
    /** Fraction of the track (0..1) at which playback stopped. */
    public float mPercent;
    /** The engine's error, if the DRM layer reported one. */
    public ZLError mZLError;

    public AacError(EnumError type) {
        mErrorType = type;
    }

    public AacError(EnumError type, long offset) {
        mErrorType = type;
        mOffset = offset;
    }

    @Override
    public String toString() {
        return "AacError{" + mErrorType + ", offset=" + mOffset + ", percent=" + mPercent + "}";
    }
}
