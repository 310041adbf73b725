package com.torbedor.iReader.read.TtsNew.listener;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

/** Told when the TTS player's state changes, with the book being listened to. */
public interface ITTSStatusListener {
    /**
     * bookId names the book whose listening changed state.
     */
    void onStateChange(TTSStatus status, int bookId);
}
