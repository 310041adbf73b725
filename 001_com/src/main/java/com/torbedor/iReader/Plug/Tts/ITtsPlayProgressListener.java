package com.torbedor.iReader.Plug.Tts;

/** How far into a content the player has spoken (0 to 1). */
public interface ITtsPlayProgressListener {
    /**
     * Progress is a fraction. 0.5 means half of the content's text has been spoken.
     */
    void onSpeakProgress(TTSContent content, float progress);
}
