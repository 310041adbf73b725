package device.monitor;

/**
 * A snapshot of the device's state (see EnvironmentMonitor.collectInfo): board platform, battery,
 * charging, thermal status (-1 unknown), power-save state (1 on, 0 off, -1 unknown) and screen.
 */
public class MonitorInfo {
    public String platform;
    public PowerStateMonitor.BatteryInfo batteryInfo;
    public PowerStateMonitor.ChargeInfo chargeInfo;
    /**
     * Starts at -1, so a snapshot without a thermal reading says unknown rather than 0
     * (THERMAL_STATUS_NONE).
     */
    public int thermalStatus = -1;
    public int powerSaveState = -1;
    public PowerStateMonitor.DeviceInfo deviceInfo;

    @Override
    public String toString() {
        // Parts that were never filled print as "null".
        return "MonitorInfo{platform=" + platform + ", battery=" + batteryInfo + ", charge=" + chargeInfo
                + ", thermal=" + thermalStatus + ", powerSave=" + powerSaveState + ", device=" + deviceInfo + "}";
    }
}
