package cpuinfo;

/**
 * A sample of CPU statistics taken by the CPU monitor (app.cpustat.CpuStatMonitor); each kind
 * keeps its own counters.
 */
public interface StatInfo {
}
