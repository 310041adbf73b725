/*
 * Base for monitors. It keeps the context and the listener to report to, both public and not
 * checked for null.
 */
package device.monitor;

import android.content.Context;

public abstract class BaseMonitor {
    public Context context;
    public MonitorListener monitor;

    public BaseMonitor(Context context, MonitorListener monitorListener) {
        this.context = context;
        this.monitor = monitorListener;
    }
}
