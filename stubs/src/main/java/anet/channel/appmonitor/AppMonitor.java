// Stand-in for the Alibaba network SDK "anet" (the registry has it only inside an older Umeng push package, without these classes): the statistics sink. No monitor is attached here, so a
// committed statistic is dropped.
package anet.channel.appmonitor;

import anet.channel.statist.StatObject;

public class AppMonitor {
    private static final AppMonitor INSTANCE = new AppMonitor();

    public static AppMonitor getInstance() {
        return INSTANCE;
    }

    public void commitStat(StatObject stat) {
    }
}
