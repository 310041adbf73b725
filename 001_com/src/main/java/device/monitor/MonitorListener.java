package device.monitor;

/**
 * The owner of the device monitors (EnvironmentMonitor): the monitors keep it to reach its
 * configuration and the other monitors.
 */
public interface MonitorListener {
}
