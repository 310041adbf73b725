package com.torbedor.iReader.Plug.Tts;

/** Errors the TTS plugin reports. */
public enum ErrorCode {
    /**
     * Passed to ITtsPlayListener.onError so the host can tell the failure apart.
     */
    INIT_ERROR,
    SPEAK_ERROR,
    CRASH_ERROR
}
