package cpuinfo;

/**
 * The CPU time counters of one process, read from its /proc stat file.
 */
public class CpuStatInfo implements StatInfo {
}
