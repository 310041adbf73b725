package cpuinfo;

/**
 * The load of each CPU core between two samples.
 */
public class CpuLoadInfo implements StatInfo {
}
