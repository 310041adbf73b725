package com.torbedor.iReader.Plug.Tts;

/** State of the TTS player. */
public enum TTSStatus {
    /**
     * Starts at Uninit. getStatus reports one of these values.
     */
    Uninit,
    Inited,
    Play,
    Pause,
    Stop
}
