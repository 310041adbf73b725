package com.torbedor.iReader.Plug.Tts;

/**
 * What the TTS plugin tells the host while it speaks.
 */
public interface ITtsPlayListener {
    /** Initialisation finished; playerFlag tells what can be set (speed, voice, volume). */
    void onInitComplete(boolean isInited, int playerFlag, String[] voiceIdsLocal, String[] voiceNamesLocal,
                        String[] voiceIdsOnline, String[] voiceNamesOnline);

    /**
     * Carries a TTSStatus value, the same one getStatus returns.
     */
    void onStatusChange(TTSStatus status);

    /** The player starts speaking the content. */
    void onContentChange(TTSContent content);

    /**
     * Told after the content is spoken. onContentChange marks its start.
     */
    void onContentComplete(TTSContent content);

    /** The player needs more text in the direction, next to the content. */
    void onNeedMoreContent(LoadDirction direction, TTSContent content);

    /**
     * The kind of failure comes as an ErrorCode.
     */
    void onError(ErrorCode code);
}
