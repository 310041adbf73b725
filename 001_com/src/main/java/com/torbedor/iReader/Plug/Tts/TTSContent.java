package com.torbedor.iReader.Plug.Tts;

/**
 * A piece of text handed to the TTS plugin to speak, with the position it comes from (mPos, an
 * object of the host) and an optional id.
 */
public class TTSContent {
    /**
     * Public, mutable fields. mId stays null with the two-argument constructor.
     */
    public Object mPos;
    public String mContent;
    public String mId;

    public TTSContent(Object pos, String content) {
        mPos = pos;
        mContent = content;
    }

    public TTSContent(Object pos, String content, String id) {
        this(pos, content);
        mId = id;
    }
}
