package cpuinfo;

/**
 * The CPU time counters of the whole device, read from /proc/stat.
 */
public class CpuTotalInfo implements StatInfo {
}
