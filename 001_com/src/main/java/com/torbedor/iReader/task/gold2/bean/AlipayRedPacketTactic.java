package com.torbedor.iReader.task.gold2.bean;

import org.json.JSONObject;

/**
 * The Alipay small-cash red packet, from the ad tactic "VIDEO_ALIPAY_RED_PACKET": tactic id,
 * videos to watch (count), claims allowed (num), the show switch and the interval in minutes
 * between claims.
 */
public class AlipayRedPacketTactic extends RedEnvelopesTask {

    public String id = "";
    public int count;
    public int num;
    /**
     * 1 turns the packet on, and any other value hides it.
     */
    public int show;
    public int interval;

    public boolean isShow() {
        return show == 1;
    }

    /**
     * A null json leaves every field as it was. Missing numbers read as 0 and a missing id as
     * empty. showName and content keep their current values when absent.
     */
    public void parseTactic(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optString("id", "");
        count = json.optInt("count");
        num = json.optInt("num");
        show = json.optInt("show");
        interval = json.optInt("interval");
        setShowName(json.optString("showName", getShowName()));
        setContent(json.optString("content", getContent()));
    }

    /**
     * A copy, so a caller can change it without touching the cached tactic; null for null.
     */
    public static AlipayRedPacketTactic copyData(AlipayRedPacketTactic source) {
        if (source == null) {
            return null;
        }
        AlipayRedPacketTactic copy = new AlipayRedPacketTactic();
        copy.id = source.id;
        copy.count = source.count;
        copy.num = source.num;
        copy.show = source.show;
        copy.interval = source.interval;
        // The completion flag is copied too, so a completed tactic's copy is also not valid.
        copy.isCompleted = source.isCompleted;
        copy.setShowName(source.getShowName());
        copy.setContent(source.getContent());
        copy.setExtension(source.getExtension());
        // setStatus is overloaded. This call copies the SStatus object, and the last call copies
        // the int status.
        copy.setStatus(source.getSStatus());
        copy.setGroupId(source.getGroupId());
        copy.setType(source.getType());
        copy.setTotalCount(source.getTotalCount());
        copy.setRemainCount(source.getRemainCount());
        copy.setCliShowNum(source.getCliShowNum());
        copy.setStatus(source.getStatus());
        return copy;
    }

    /**
     * Claims are limited by the tactic, not by a task count.
     */
    @Override
    public boolean isValid() {
        // Ignores remainCount and the int status that the base class checks.
        return !isCompleted && isShow();
    }
}
