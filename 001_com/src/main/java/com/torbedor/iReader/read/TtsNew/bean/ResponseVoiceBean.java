package com.torbedor.iReader.read.TtsNew.bean;

/** A voice the server offers for a book's TTS. */
public class ResponseVoiceBean {
    /**
     * The fields stay null, and type 0, until the setters fill them.
     */
    private String name;
    private String offline;
    private String voice;
    private int type;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /** Id of the offline (local) counterpart of the voice. */
    public String getOffline() { return offline; }
    public void setOffline(String offline) { this.offline = offline; }
    public String getVoice() { return voice; }
    public void setVoice(String voice) { this.voice = voice; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
