package com.torbedor.iReader.welfare.widget.model;

import org.json.JSONObject;

/**
 * One task shown on the welfare desktop widget. parse reads one entry of the server's
 * "taskList"; cashAmount and isLogin are filled in afterwards by the widget provider.
 */
public class WelfareTaskInfo {

    /** Priority / id of the task. */
    public String id;
    /** Key of the task page (ref name). */
    public String refName;
    public String taskName;
    /** Server task type, e.g. "1006", "1007". */
    public String taskType;
    /** Coins the task gives. */
    public int amount;
    /** Show "最高+amount" instead of "+amount". */
    public boolean isShowHigh;
    /** 1 when the task is done. */
    public int doneStatus;
    public double cashAmount;
    public boolean isLogin;

    /**
     * Any doneStatus other than 1 counts as unfinished.
     */
    public boolean isTaskFinish() {
        return doneStatus == 1;
    }

    /** Null for a null entry. */
    public static WelfareTaskInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        WelfareTaskInfo info = new WelfareTaskInfo();
        // optString gives "" for a missing key, so these fields are never null.
        info.id = json.optString("id");
        info.refName = json.optString("refName");
        info.taskName = json.optString("taskName");
        info.taskType = json.optString("taskType");
        info.amount = json.optInt("amount");
        // Takes a JSON boolean or "true"/"false"; otherwise 1 means true and anything else false.
        info.isShowHigh = json.optBoolean("isShowHigh", json.optInt("isShowHigh", 0) == 1);
        info.doneStatus = json.optInt("doneStatus");
        return info;
    }
}
