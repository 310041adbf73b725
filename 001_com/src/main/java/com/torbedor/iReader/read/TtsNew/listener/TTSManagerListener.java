package com.torbedor.iReader.read.TtsNew.listener;

/** Progress of the TTS manager: the chapter being listened to and how far into it. */
public interface TTSManagerListener {
    void onCatalogIndexChange(int curIndex);

    /**
     * When milliseconds is false, curDuration is not in milliseconds.
     */
    void onSpeakProgress(float percent, int offset, int curDuration, boolean milliseconds);
}
