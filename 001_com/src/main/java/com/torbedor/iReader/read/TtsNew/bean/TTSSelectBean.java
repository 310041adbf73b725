package com.torbedor.iReader.read.TtsNew.bean;

/**
 * One choice of the speed or timer list of the listen player: the label and its value (the
 * engine speed for speeds; for timers the time in ms, -1 off, -2 "at the end of the chapter").
 */
public class TTSSelectBean {
    public String content;
    public int duration;
    /**
     * Marks the ticked entry of the list; both constructors leave it false.
     */
    public boolean selected;

    public TTSSelectBean() {
    }

    public TTSSelectBean(String content, int duration) {
        this.content = content;
        this.duration = duration;
    }
}
