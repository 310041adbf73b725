package com.torbedor.iReader.read.TtsNew.listener;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

/**
 * What listening tells the reader screen: the sentence being spoken (to mark it on the page),
 * entering and leaving listening, and the player's state.
 */
public interface TTSEntryCallback {
    /**
     * startPoint and endPoint bound the spoken sentence; isCurrentPage tells whether it is on the
     * page shown.
     */
    void addTTSMark(String startPoint, String endPoint, boolean isCurrentPage);

    /** Marks the sentence, turning the page when it is not on the current one. */
    int addTTSMarkFlipPage(String startPoint, String endPoint, String currentPoint);

    /**
     * isSuccess false means listening could not start.
     */
    void onEnterTTS(boolean isSuccess);

    void onExitTTS();

    void onStateChange(TTSStatus status);
}
