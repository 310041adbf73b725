package com.torbedor.iReader.setting.model;

/**
 * One push-notification switch: its type and status (1 on, 0 off). Sent back to the server as
 * JSON (fastjson uses the getters), so the property names stay "type" and "status".
 */
public class NotificationStatusBean {

    private String type;
    private int status;

    public NotificationStatusBean() {
    }

    public NotificationStatusBean(String type, int status) {
        this.type = type;
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Only 1 counts as on; any other status, not just 0, reads as off.
     */
    public boolean isOn() {
        return status == 1;
    }

    @Override
    public String toString() {
        // Used in logs only; the JSON sent to the server comes from the getters.
        return "{type=" + type + ", status=" + status + "}";
    }
}
