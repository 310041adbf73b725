package com.torbedor.iReader.task.gold2.bean;

import org.json.JSONObject;

/**
 * The "status" object of a task config: the last draw time and whether today's draw is done.
 */
public class SStatus {

    private long drawTime;
    private int status;

    /**
     * Null for a null object. Missing drawTime and status read as 0.
     */
    public static SStatus parseJSON(JSONObject object) {
        if (object == null) {
            return null;
        }
        SStatus sStatus = new SStatus();
        sStatus.drawTime = object.optLong("drawTime");
        sStatus.status = object.optInt("status");
        return sStatus;
    }

    public long getDrawTime() {
        return drawTime;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "SStatus{drawTime=" + drawTime + ", status=" + status + '}';
    }
}
