package cpuinfo;

/**
 * The current frequency of each CPU core.
 */
public class CpuFreqInfo implements StatInfo {
}
