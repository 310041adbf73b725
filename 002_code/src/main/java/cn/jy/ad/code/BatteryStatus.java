package cn.jy.ad.code;

/**
 * Plain holder; plugged starts at 0, which reads as on battery.
 */
public final class BatteryStatus {
    /** BatteryManager's plugged value: 0 on battery, -1 unknown. */
    public int plugged;
}
