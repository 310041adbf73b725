package com.torbedor.iReader.read.TtsNew.floatView;

/**
 * The book the floating listen/read button stands for: which book, what the button offers
 * (floatType 1 TTS listening, 2 human-voice audio, 3 reading), the player's state, and the page the
 * button is on.
 */
public class FloatBookInfo {
    public static final int FLOAT_TYPE_TTS = 1;
    public static final int FLOAT_TYPE_VOICE = 2;
    public static final int FLOAT_TYPE_READ = 3;

    public int bookId;
    public String bookName;
    public int bookType;
    public String filePath;
    public int floatType;
    public int playStatus;
    /** The page the button is shown on. */
    public String page;
    public boolean hasExposed;

    /** True when the button offers listening (TTS or audio) rather than reading. */
    public boolean isVoiceStyle() {
        // Reading (3), or any other value, gives false.
        return floatType == FLOAT_TYPE_TTS || floatType == FLOAT_TYPE_VOICE;
    }

    @Override
    public String toString() {
        // Leaves out filePath and hasExposed.
        return "FloatBookInfo{bookId=" + bookId + ", bookName=" + bookName + ", bookType=" + bookType
                + ", floatType=" + floatType + ", playStatus=" + playStatus + ", page=" + page + "}";
    }
}
