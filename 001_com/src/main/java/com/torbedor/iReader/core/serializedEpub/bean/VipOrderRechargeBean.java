package com.torbedor.iReader.core.serializedEpub.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/** One way to pay a vip offer of a lock (e.g. once, or renewed), of which one is selected. */
public class VipOrderRechargeBean implements Serializable {
    @JSONField(name = "title")
    public String title;
    /** Sent with the vip order as the chosen way to pay. */
    @JSONField(name = "type")
    public String type;
    /** 1: selected. */
    @JSONField(name = "selected")
    public int selectedStatus;

    /**
     * Any value other than 1 counts as not selected, including 0 when the JSON has no "selected".
     */
    public boolean isSelected() {
        return selectedStatus == 1;
    }

    public void setSelectedStatus(int selectedStatus) {
        this.selectedStatus = selectedStatus;
    }
}
