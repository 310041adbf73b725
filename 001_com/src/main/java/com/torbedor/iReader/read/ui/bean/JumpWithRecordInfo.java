package com.torbedor.iReader.read.ui.bean;

/** A link to open from the reading page after recording the chapter being read (message 910055). */
public class JumpWithRecordInfo {
    private String url;

    /**
     * Leaves url null until setUrl is called.
     */
    public JumpWithRecordInfo() {
    }

    public JumpWithRecordInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
