package com.torbedor.iReader.read.ui.bean;

import android.text.TextUtils;

import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;

/**
 * The cash red envelope shown in the reader (on the detail page, -101, or at a chapter's end,
 * -102): how often it shows, how many clicks it allows, and the page it opens to withdraw.
 */
public class ReadRedEnvelopeTask extends RedEnvelopesTask {
    private int showInterval;
    /**
     * Starts at -1, no limit, until the server sets a count.
     */
    private int cliShowNum = -1;
    private String jumpUrl;

    public int getShowInterval() {
        return showInterval;
    }

    public void setShowInterval(int showInterval) {
        this.showInterval = showInterval;
    }

    /** How many times it shows before a click is needed; -1 without limit. */
    public int getCliShowNum() {
        return cliShowNum;
    }

    public void setCliShowNum(int cliShowNum) {
        this.cliShowNum = cliShowNum;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    /** The page where the envelope's cash is withdrawn. */
    public String getWithdrawUrl() {
        return jumpUrl;
    }

    /** The server turned the envelope on: it has a page to open. */
    public boolean isSwitchOn() {
        return !TextUtils.isEmpty(jumpUrl);
    }
}
