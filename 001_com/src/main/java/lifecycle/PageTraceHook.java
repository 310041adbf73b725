/*
 * Connects a PageTracer to the TraceHook contract. beginTrace stores the begin uptime and thread
 * time in tracer.times and notifies callbacks not yet in a trace. endTrace stores the end times
 * and reports the whole interval to callbacks still in a trace. When top-activity tracing is
 * enabled and a top activity is pending, endTrace first finishes that trace and posts a
 * TopActivityNotifier.
 */
package lifecycle;

import android.os.Build;
import android.os.SystemClock;

import java.util.List;

import async.task.executor.TaskExecutor;
import tracecallback.TraceCallback;
import tracehook.TraceHook;

public class PageTraceHook extends TraceHook {

    public final PageTracer tracer;

    public PageTraceHook(PageTracer tracer) {
        this.tracer = tracer;
    }

    // times: [0] begin uptime, [1] end uptime, [2] begin thread time, [3] end thread time
    @Override
    public void endTrace() {
        tracing = false;
        // Read before the flag is cleared below, so callbacks still learn whether this end closed
        // a pending top-activity trace.
        boolean topSimpleActivity = tracer.topActivityPending;
        if (tracer.topActivityTraceEnabled && topSimpleActivity) {
            if (Build.VERSION.SDK_INT >= 16) {
                tracer.finishTopActivityTrace(tracer.topActivity);
            }
            tracer.topActivityPending = false;
            long uptime = SystemClock.uptimeMillis();
            TaskExecutor.post(new TopActivityNotifier(tracer, uptime));
        }

        tracer.times[1] = SystemClock.uptimeMillis();
        tracer.times[3] = SystemClock.currentThreadTimeMillis();
        List<TraceCallback> listeners = tracer.callbacks;
        for (int i = 0; i < listeners.size(); i++) {
            TraceCallback listener = listeners.get(i);
            if (listener.inTrace) {
                // Argument order differs from index order: begin uptime, begin thread time, end
                // uptime, end thread time.
                listener.onTraceEnd(tracer.times[0], tracer.times[2], tracer.times[1],
                        tracer.times[3], topSimpleActivity);
            }
        }
    }

    @Override
    public void beginTrace(String activityName) {
        tracing = true;
        tracer.times[0] = SystemClock.uptimeMillis();
        tracer.times[2] = SystemClock.currentThreadTimeMillis();

        List<TraceCallback> listeners = tracer.callbacks;
        for (int i = 0; i < listeners.size(); i++) {
            TraceCallback listener = listeners.get(i);
            if (!listener.inTrace) {
                listener.onTraceBegin(activityName);
            }
        }
    }

    @Override
    public boolean isTracing() {
        // Reports the tracer's enabled flag, not the tracing field set by beginTrace and endTrace.
        return tracer.enabled;
    }
}
