package com.torbedor.iReader.task.gold2.bean;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Task types 30 (book detail) and 31 (chapter end): a red envelope with its name, text,
 * extension and status. The time of the last completion of each type is kept in preferences.
 */
public class RedEnvelopesTask extends GoldTasknd {

    /**
     * The task type is appended, so each type keeps its own time; type 31 and type 30 never share
     * a key.
     */
    private static final String KEY_COMPLETE_TIME = "key_red_envelopes_complete_time_";

    /**
     * Set by callers and held in memory only. Only the completion time goes to preferences.
     */
    public boolean isCompleted;

    private String showName = "";
    private String content = "";
    private Extension extension;
    private SStatus sStatus;

    public static void updateCompleteTaskTimeStamp(int type, long timeStamp) {
        SPHelper.getInstance().setLong(KEY_COMPLETE_TIME + type, timeStamp);
    }

    public static long getCompleteTaskTimeStamp(int type) {
        // 0 when no completion time was stored for that type.
        return SPHelper.getInstance().getLong(KEY_COMPLETE_TIME + type, 0L);
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Extension getExtension() {
        return extension;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

    public SStatus getSStatus() {
        return sStatus;
    }

    /**
     * Takes an SStatus, so it overloads the base setStatus(int) rather than replacing it.
     */
    public void setStatus(SStatus status) {
        this.sStatus = status;
    }

    /**
     * Valid while not completed here and the task still has runs left.
     */
    @Override
    public boolean isValid() {
        // Also requires the base conditions: active status and remainCount above 0.
        return !isCompleted && super.isValid();
    }
}
