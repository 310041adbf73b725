/*
 * Per-process CPU sample. toString prints cpuUsage times 100 as a percent, so a fraction of 0.25
 * shows as 25.0%, while cpuRate prints as stored.
 */
package app.cpustat;

import cpuinfo.StatInfo;

public class ProcStat implements StatInfo {

    public String processName = null;

    public int pid = -1;

    public long totalCpuTime = 0;

    public long deltaCpuTime = 0;

    public long cpuTimeField = 0;

    public double cpuUsage = 0.0d;

    public double cpuRate = 0.0d;

    public String toString() {
        return "proc_stat:{pid=" + this.pid + " process_name:" + this.processName + " delta cpu_time:" + this.deltaCpuTime + " cpu_usage:" + (this.cpuUsage * 100.0d) + "% cpu_rate:" + this.cpuRate + "}";
    }
}
