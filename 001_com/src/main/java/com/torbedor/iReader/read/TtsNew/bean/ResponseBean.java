package com.torbedor.iReader.read.TtsNew.bean;

import java.util.ArrayList;

/** Whether a book supports TTS, by which scheme, and the voices offered for it. */
public class ResponseBean {
    /**
     * Until set, support is false and the scheme and voices are null, so an unfilled bean reads as
     * unsupported.
     */
    private boolean support;
    private String scheme;
    private ArrayList<ResponseVoiceBean> voices;

    public boolean isSupport() { return support; }
    public void setSupport(boolean support) { this.support = support; }
    public String getScheme() { return scheme; }
    public void setScheme(String scheme) { this.scheme = scheme; }
    public ArrayList<ResponseVoiceBean> getVoices() { return voices; }
    public void setVoices(ArrayList<ResponseVoiceBean> voices) { this.voices = voices; }
}
