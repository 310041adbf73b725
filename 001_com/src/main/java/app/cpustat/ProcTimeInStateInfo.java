/*
 * Holds per-frequency CPU time maps in three lists (absolute, delta and merged), each list holding
 * one LinkedHashMap per entry, plus a cached total for each list. sumTimeInState adds every value
 * across a list's maps. Before summing, it loads the per-core frequency counts from
 * BoardPlatformCache once per instance; that cache is a static field filled under a class lock and
 * shared by all instances. toString fills each total lazily: a total of 0 triggers a sum and
 * stores the result, so a list that really sums to 0 is summed again on every call.
 */
package app.cpustat;

import cpuinfo.StatInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import platform.BoardPlatformCache;

public class ProcTimeInStateInfo implements StatInfo {
    public List<Integer> cpuCoreFreqs;
    public boolean freqCountsLoaded = false;
    public List<LinkedHashMap<Long, Long>> freqTimeMapList = new ArrayList<>();
    public List<LinkedHashMap<Long, Long>> freqDeltaTimeMapList = new ArrayList<>();
    public List<LinkedHashMap<Long, Long>> mergedFreqTimeMapList = new ArrayList<>();
    public long totalCpuTime = 0;
    public long totalDeltaCpuTime = 0;
    public long totalMergeCpuTime = 0;

    /**
     * Returns 0 for null or empty input, and when the list length differs from the number of cores
     * read. Only that count is compared; the per-core frequency counts are not used in the sum.
     * Example: with two cores, maps {a=10, b=5} and {c=7} give 22.
     */
    public final long sumTimeInState(List<LinkedHashMap<Long, Long>> timeMapList) {
        if (!this.freqCountsLoaded) {
            List<Integer> counts;
            // The per-core frequency counts are computed once and shared
            synchronized (BoardPlatformCache.class) {
                counts = BoardPlatformCache.coreFreqCounts;
                if (counts == null) {
                    List<BoardPlatformCache.CoreInfo> cores = BoardPlatformCache.readCores();
                    ArrayList<Integer> list = new ArrayList();
                    for (BoardPlatformCache.CoreInfo core : cores) {
                        list.add(core.frequencies.size());
                    }
                    BoardPlatformCache.coreFreqCounts = list;
                    counts = list;
                }
            }
            // From here on cpuCoreFreqs stays fixed for this instance, even if the shared cache is
            // replaced later.
            this.cpuCoreFreqs = counts;
            this.freqCountsLoaded = true;
        }
        long sum = 0;
        if (timeMapList == null || timeMapList.isEmpty()) {
            return 0;
        }
        int size = timeMapList.size();
        if (size != this.cpuCoreFreqs.size()) {
            return 0;
        }
        for (int i = 0; i < size; i++) {

            for (Map.Entry<Long, Long> entry : timeMapList.get(i).entrySet()) {
                sum = sum + entry.getValue();
            }
        }
        return sum;
    }

    public String toString() {
        return "ProcTimeInStateInfo{" +
            "freqTimeMapList=" + this.freqTimeMapList +
            ", freqDeltaTimeMapList=" + this.freqDeltaTimeMapList +
            ", totalCpuTime=" + (this.totalCpuTime == 0 ? (this.totalCpuTime = sumTimeInState(this.freqTimeMapList)) : this.totalCpuTime) +
            ", totalDeltaCpuTime=" + (this.totalDeltaCpuTime == 0 ? (this.totalDeltaCpuTime = sumTimeInState(this.freqDeltaTimeMapList)) : this.totalDeltaCpuTime) +
            ", totalMergeCpuTime=" + (this.totalMergeCpuTime == 0 ? (this.totalMergeCpuTime = sumTimeInState(this.mergedFreqTimeMapList)) : this.totalMergeCpuTime) +
            '}';
    }
}
