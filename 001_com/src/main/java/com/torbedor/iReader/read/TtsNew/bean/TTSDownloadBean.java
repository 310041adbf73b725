package com.torbedor.iReader.read.TtsNew.bean;

/**
 * State of the TTS plugin's download: the status (1 downloading, 5 installing, 6 done, ...) and the
 * progress in percent, as text.
 */
public class TTSDownloadBean {
    private int status;
    /**
     * Starts at "0" so a progress text exists before the first update. status is 0 until set.
     */
    private String progress = "0";

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
