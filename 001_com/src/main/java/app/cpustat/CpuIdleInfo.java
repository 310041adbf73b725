/*
 * Data holder for CPU idle-state timing: two nested lists of long values for absolute and delta
 * times, plus three long totals starting at zero, all public and set by callers; toString prints
 * every field.
 */
package app.cpustat;

import cpuinfo.StatInfo;

import java.util.ArrayList;
import java.util.List;

public class CpuIdleInfo implements StatInfo {
    public List<List<Long>> stateTimeLists = new ArrayList();
    public List<List<Long>> stateDeltaTimeLists = new ArrayList();
    public long totalCpuIdleTime = 0;
    public long deltaCpuIdleTime = 0;
    public long mergedDeltaCpuIdleTime = 0;

    public String toString() {
        return "CpuIdleTimeStatInfo{" +
            "stateTimeLists=" + stateTimeLists +
            ", stateDeltaTimeLists=" + stateDeltaTimeLists +
            ", totalCpuIdleTime=" + totalCpuIdleTime +
            ", deltaCpuIdleTime=" + deltaCpuIdleTime +
            ", mergedDeltaCpuIdleTime=" + mergedDeltaCpuIdleTime +
            '}';
    }
}
