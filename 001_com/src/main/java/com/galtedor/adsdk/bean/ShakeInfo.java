package com.galtedor.adsdk.bean;

import org.json.JSONObject;

/** How hard and how long the phone must be shaken to count as a tap on the ad, as the server sets it. */
public class ShakeInfo {
    /** Acceleration the shake must reach; 0 means the SDK's default. */
    public int speed;
    /** How long the shake must last, in milliseconds; 0 means the SDK's default. */
    public int durationTime;
    /** When set, shakes are not listened to at all. */
    public boolean blockShakeEvent;

    /**
     * Returns null for a null object; a missing key reads as 0 or false, which the fields take as
     * the SDK's default or as shakes being listened to.
     */
    public static ShakeInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        ShakeInfo info = new ShakeInfo();
        info.speed = json.optInt("speed");
        info.durationTime = json.optInt("duration_time");
        info.blockShakeEvent = json.optBoolean("block_shake_event");
        return info;
    }
}
