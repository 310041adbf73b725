/*
 * Monitor that creates one instance of each CPU statistics holder when it is built, plus maps
 * keyed by a long id for per-process entries. Only start and updateLastSampleTime hold logic.
 * start sets the started flag once and stamps the sample time, and later stamps happen only while
 * started is true.
 */
package app.cpustat;

import android.content.Context;

import cpuinfo.CpuFreqInfo;
import cpuinfo.CpuLoadInfo;
import cpuinfo.CpuStatInfo;
import cpuinfo.CpuTotalInfo;

import java.util.HashMap;
import java.util.Map;

import device.monitor.MonitorListener;
import device.monitor.BaseMonitor;

public class CpuStatMonitor extends BaseMonitor {

    public boolean started = false;
    public long lastSampleTime = 0;
    public CpuStatInfo cpuInfo = new CpuStatInfo();
    public ProcTimeInStateInfo timeInState = new ProcTimeInStateInfo();
    public Map<Long, CpuStatInfo> procStatsByPid = new HashMap();
    public Map<Long, ProcTimeInStateInfo> timeInStateByPid = new HashMap();
    public CpuTotalInfo cpuTotalInfo = new CpuTotalInfo();
    public CpuStat cpuStat = new CpuStat();
    public CpuFreqInfo cpuFrequencyInfo = new CpuFreqInfo();
    public ProcStat procStat = new ProcStat();
    public Map<Long, ?> procStatMap = new HashMap();
    public Map<Long, ?> procStatDeltaMap = new HashMap();
    public CpuLoadInfo cpuCoreInfo = new CpuLoadInfo();
    public CpuIdleInfo cpuIdleInfo = new CpuIdleInfo();

    public CpuStatMonitor(Context context, MonitorListener listener) {
        super(context, listener);
    }

    /**
     * Does nothing before start, so lastSampleTime stays 0 until the monitor has been started.
     */
    public void updateLastSampleTime() {
        if (started) {
            long now = System.currentTimeMillis();
            lastSampleTime = now;
        }
    }

    /**
     * Repeat calls do nothing, so the timestamp from the first call stays until
     * updateLastSampleTime is called again.
     */
    public void start() {
        if (!started) {
            started = true;
            updateLastSampleTime();
        }
    }
}
