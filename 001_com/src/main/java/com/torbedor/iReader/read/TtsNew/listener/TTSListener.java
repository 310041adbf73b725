package com.torbedor.iReader.read.TtsNew.listener;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

/**
 * What the TTS manager tells the listening entry: state, entering and leaving, the voices and mode
 * of the player, and the end of the book.
 */
public interface TTSListener {
    void onStateChange(TTSStatus status);

    void onEnterTTS();

    /**
     * state tells how listening ended.
     */
    void onExitTTS(int state);

    void onChangeTTSMode(int mode);

    void setTtsSource(String source);

    void setTtsMode(int mode);

    /**
     * Names and ids go in pairs at the same index; the getters return what was cached here.
     */
    void cacheVoicesOnline(String[] voiceNames, String[] voiceIds);

    String[] getVoiceNamesOnline();

    String[] getVoiceIdsOnline();

    void onTingPlayStateChange(int playState);

    /**
     * Listening reached the end of the book.
     */
    void onArrivedBookEnd();
}
