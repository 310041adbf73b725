package com.torbedor.iReader.Plug.Tts;

import java.util.List;

/**
 * The TTS player the plugin (plugin_tts) provides: it speaks the contents pushed to it and reports
 * through the listeners.
 */
public interface ITtsPlay {
    /**
     * Call first. The listener given here hears when initialisation completes and which settings
     * the supplier allows.
     */
    void init(ITtsPlayListener listener);

    void setPlayProgressListener(ITtsPlayProgressListener listener);

    TTSStatus getStatus();

    /** Flags of the supplier's abilities (0x10 speed, 2 voice, 1 volume, ...). */
    int getSupplier();

    /**
     * Each content keeps its host position in mPos, so callbacks can be traced back to the text.
     */
    void pushContent(List<TTSContent> contents);

    void play();

    void pause();

    void resume();

    void stop();

    /** Drops the pushed contents; with needCallback the listener is told. */
    void cancel(boolean needCallback);

    void nextSentence();

    void preSentence();

    /** Online (true) or local voices. */
    void setTTSMode(boolean online);

    void setSpeed(int speed);

    void setVoice(String voiceId);

    void setVolume(int volume);
}
