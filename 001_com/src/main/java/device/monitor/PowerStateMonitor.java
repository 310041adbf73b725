package device.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

/**
 * Battery, charging and screen state, read again on every refresh() (from the sticky battery
 * broadcast and PowerManager).
 */
public class PowerStateMonitor extends BaseMonitor {

    public static class BatteryInfo {
        /** Percent, -1 unknown. */
        public int level = -1;
        /** Tenths of a degree Celsius, -1 unknown. */
        public int temperature = -1;

        @Override
        public String toString() {
            return "level=" + level + ", temperature=" + temperature;
        }
    }

    public static class ChargeInfo {
        public boolean charging;
        /** BatteryManager.BATTERY_PLUGGED_*, 0 on battery. */
        public int plugged;

        @Override
        public String toString() {
            return "charging=" + charging + ", plugged=" + plugged;
        }
    }

    public static class DeviceInfo {
        public boolean interactive;
        public boolean idle;

        @Override
        public String toString() {
            return "interactive=" + interactive + ", idle=" + idle;
        }
    }

    public final PowerManager powerManager;
    public BatteryInfo batteryInfo = new BatteryInfo();
    public ChargeInfo chargeInfo = new ChargeInfo();
    public DeviceInfo deviceInfo = new DeviceInfo();

    public PowerStateMonitor(Context context, MonitorListener monitorListener) {
        super(context, monitorListener);
        this.powerManager = context == null ? null : (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * synchronized, so two refreshes cannot interleave their swaps.
     */
    public synchronized void refresh() {
        // Filled into new objects and swapped in at the end, so readers of the public fields never
        // see half a refresh.
        BatteryInfo battery = new BatteryInfo();
        ChargeInfo charge = new ChargeInfo();
        // A failed read leaves battery and charge at their unknown defaults.
        try {
            // A null receiver only reads the last sticky battery broadcast. Nothing is registered,
            // so nothing needs unregistering.
            Intent status = context == null ? null
                    : context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (status != null) {
                int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Scaled to percent: level 150 of scale 200 gives 75. A missing level or a scale
                // of 0 gives -1.
                battery.level = level >= 0 && scale > 0 ? level * 100 / scale : -1;
                battery.temperature = status.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                int s = status.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A full battery still counts as charging.
                charge.charging = s == BatteryManager.BATTERY_STATUS_CHARGING || s == BatteryManager.BATTERY_STATUS_FULL;
                // 0 both when unplugged and when the extra is absent.
                charge.plugged = status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            }
        } catch (Exception ignored) {
        }
        DeviceInfo device = new DeviceInfo();
        // Without a PowerManager, interactive and idle both stay false.
        if (powerManager != null) {
            device.interactive = powerManager.isInteractive();
            // Doze idle mode exists from API 23. Before that, idle stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                device.idle = powerManager.isDeviceIdleMode();
            }
        }
        batteryInfo = battery;
        chargeInfo = charge;
        deviceInfo = device;
    }
}
