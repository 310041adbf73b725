package device.monitor;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds the PowerManager whose thermal status (API 29+) EnvironmentMonitor reads.
 */
public class ThermalMonitor extends BaseMonitor {

    public final PowerManager powerManager;

    public ThermalMonitor(Context context, MonitorListener monitorListener) {
        super(context, monitorListener);
        // Null without a context or when the service is missing, so readers must check.
        this.powerManager = context == null ? null : (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }
}
