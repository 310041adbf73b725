/*
 * Builds and owns the device monitors for power state, thermal state, CPU stats and
 * abnormal-process detection, each given the application context and this object as its listener.
 * On request it puts together a MonitorInfo snapshot from them. collectInfo reads the board
 * platform once through a cached reflective system-property lookup, refreshes the power monitor
 * before reading each of its three fields, and reads the thermal and power-save state through
 * PowerManager, using -1 when that is not available. isAbnormalProcess depends on the detector's
 * sample-environment check and on the configured CPU speed.
 */
package device.monitor;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import app.cpustat.CpuStatMonitor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EnvironmentMonitor implements MonitorListener {

    public static volatile EnvironmentMonitor instance;

    public Context context;

    public MonitorConfig config;

    public PowerStateMonitor powerStateMonitor;

    public ThermalMonitor thermalMonitor;

    public CpuStatMonitor cpuMonitor;

    public AbnormalProcessDetector abnormalDetector;

    public EnvironmentMonitor(Context context, MonitorConfig monitorConfig) {
        // Uses the application context so the monitors keep no activity context alive. A null
        // config falls back to MonitorConfig.DEFAULT.
        this.context = context.getApplicationContext();
        if (monitorConfig == null) {
            monitorConfig = MonitorConfig.DEFAULT;
        }
        this.config = monitorConfig;
        this.powerStateMonitor = new PowerStateMonitor(this.context, this);
        this.thermalMonitor = new ThermalMonitor(this.context, this);
        this.cpuMonitor = new CpuStatMonitor(this.context, this);
        this.abnormalDetector = new AbnormalProcessDetector(this);
    }

    public MonitorInfo collectInfo() {
        MonitorInfo monitorInfo = new MonitorInfo();
        // The platform string is cached in BoardPlatformCache after the first lookup. A missing
        // reflective method or any invocation failure caches an empty string, which is non-null,
        // so the lookup is never tried again.
        String platform = BoardPlatformCache.platform;
        if (platform == null) {
            Method method = SystemPropertyReader.getMethod;
            if (method != null) {
                try {
                    platform = (String) method.invoke(null, "ro.board.platform", "");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    platform = "";
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    platform = "";
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    platform = "";
                }
            } else {
                platform = "";
            }
            BoardPlatformCache.platform = platform;
        }
        monitorInfo.platform = platform;
        PowerStateMonitor powerStateMonitor = this.powerStateMonitor;
        // refresh runs before each read, so the battery, charge and device info each come from
        // their own refresh, not one shared snapshot.
        powerStateMonitor.refresh();
        monitorInfo.batteryInfo = powerStateMonitor.batteryInfo;
        PowerStateMonitor powerStateMonitor2 = this.powerStateMonitor;
        powerStateMonitor2.refresh();
        monitorInfo.chargeInfo = powerStateMonitor2.chargeInfo;
        ThermalMonitor thermalMonitor = this.thermalMonitor;
        thermalMonitor.getClass();
        PowerManager powerManager;
        // getCurrentThermalStatus needs API 29, so older devices or a null PowerManager give -1.
        monitorInfo.thermalStatus = (Build.VERSION.SDK_INT < 29 || (powerManager = thermalMonitor.powerManager) == null) ? -1 : powerManager.getCurrentThermalStatus();
        monitorInfo.powerSaveState = getPowerSaveState();
        PowerStateMonitor powerStateMonitor3 = this.powerStateMonitor;
        powerStateMonitor3.refresh();
        monitorInfo.deviceInfo = powerStateMonitor3.deviceInfo;
        MonitorConfig monitorConfig = ((EnvironmentMonitor) this.cpuMonitor.monitor).config;
        monitorConfig.getClass();
        return monitorInfo;
    }

    public boolean isAbnormalProcess(float f) {
        AbnormalProcessDetector abnormalProcessDetector = this.abnormalDetector;
        // Outside a sample environment the result is false whatever the speed.
        if (!abnormalProcessDetector.isSampleEnvironment()) {
            // the debug message is built and the debug flag read, but nothing is logged
            String message = "isAbnormalProcess false, cpuSpeed " + f + ", not sample environment";
            boolean debug = DebugFlags.enabled;
        } else {
            EnvironmentMonitor environmentMonitor = (EnvironmentMonitor) abnormalProcessDetector.monitor;
            // With no cpuSpeedConfig the process is reported as abnormal.
            if (environmentMonitor.config.cpuSpeedConfig == null) {
                String message = "isAbnormalProcess true, cpuSpeed " + f + ", configSpeed:null";
                boolean debug = DebugFlags.enabled;
                return true;
            }
            // Any non-negative speed returns true, e.g. f = 0.0 or 2.5 gives true. A negative f
            // such as -1 falls through to false.
            if (f >= 0.0f) {
                if (0.0f > 0.0) {
                    ((EnvironmentMonitor) environmentMonitor.cpuMonitor.monitor).config.getClass();
                }
                String message = "isAbnormalProcess true, cpuSpeed " + f + ", configSpeed:" + 0.0f;
                boolean debug = DebugFlags.enabled;
                return true;
            }
        }
        return false;
    }

    public int getPowerSaveState() {
        PowerStateMonitor powerStateMonitor = this.powerStateMonitor;
        powerStateMonitor.getClass();
        // isPowerSaveMode needs API 21. The result is 1 when power saving is on, 0 when it is off,
        // and -1 when the API level is too low or the PowerManager is null.
        if (Build.VERSION.SDK_INT < 21) {
            return -1;
        }
        PowerManager powerManager = powerStateMonitor.powerManager;
        return powerManager != null ? powerManager.isPowerSaveMode() ? 1 : 0 : -1;
    }
}
