package app.cpustat;

import cpuinfo.StatInfo;

/**
 * The CPU usage of the app between two samples of CpuStatMonitor.
 */
public class CpuStat implements StatInfo {
}
