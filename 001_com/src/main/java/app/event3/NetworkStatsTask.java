/*
 * Runnable that creates a TrafficReporter for the given context and asks it to report traffic for
 * the window from startTime to endTime, passing the is_daily flag and null as the final argument.
 * Any Exception from construction or reporting is swallowed, so a failed report ends the task
 * silently.
 */
package app.event3;

import android.content.Context;

import traffic.TrafficReporter;

public class NetworkStatsTask implements Runnable {
    public final Context context;
    public final long startTime;
    public final long endTime;
    public final boolean is_daily;

    public NetworkStatsTask(Context context, long startTime, long endTime, boolean is_daily) {
        this.context = context;
        this.startTime = startTime;
        this.endTime = endTime;
        this.is_daily = is_daily;
    }

    public void run() {
        TrafficReporter trafficReporter;
        try {
            (trafficReporter = new TrafficReporter(this.context)).report(this.startTime, this.endTime, this.is_daily, null);
        } catch (Exception e) {
            // Intentionally empty

        }
    }
}
