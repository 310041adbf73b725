package com.torbedor.iReader.read.TtsNew.bean;

import org.json.JSONObject;

/** Listening config of the user for a book: coins earned by listening today and listening time (s). */
public class SoundConfigBean {
    private int todayCoin;
    private long ttsTime;

    public static SoundConfigBean parse(JSONObject body) {
        SoundConfigBean bean = new SoundConfigBean();
        // A null body gives zeros. Missing or non-numeric keys also read as 0 through the opt
        // getters.
        if (body != null) {
            bean.todayCoin = body.optInt("todayCoin");
            bean.ttsTime = body.optLong("ttsTime");
        }
        return bean;
    }

    public int getTodayCoin() { return todayCoin; }
    public void setTodayCoin(int todayCoin) { this.todayCoin = todayCoin; }
    public long getTtsTime() { return ttsTime; }
    public void setTtsTime(long ttsTime) { this.ttsTime = ttsTime; }
}
