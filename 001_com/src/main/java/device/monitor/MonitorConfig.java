package device.monitor;

/**
 * Settings of EnvironmentMonitor. cpuSpeedConfig: the CPU speed below which a process counts as
 * abnormal (null: no limit).
 */
public class MonitorConfig {

    /**
     * No CPU speed limit.
     */
    public static final MonitorConfig DEFAULT = new MonitorConfig(null);

    /**
     * Boxed so that null can mean no limit.
     */
    public final Float cpuSpeedConfig;

    public MonitorConfig(Float cpuSpeedConfig) {
        this.cpuSpeedConfig = cpuSpeedConfig;
    }
}
