/*
 * Runnable posted by PageTraceHook.endTrace that gives every tracer callback the current top
 * activity's class name, the tracer's topActivityStart and the uptime captured when the trace
 * ended.
 */
package lifecycle;

import com.bytedance.apm.core.ActivityLifeObserver;

import java.util.List;

import tracecallback.TraceCallback;

public class TopActivityNotifier implements Runnable {

    public final PageTracer tracer;
    public final long startUptime;

    public TopActivityNotifier(PageTracer tracer, long uptime) {
        this.tracer = tracer;
        this.startUptime = uptime;
    }

    @Override
    public void run() {
        List<TraceCallback> listeners = tracer.callbacks;
        for (TraceCallback listener : listeners) {
            listener.onTopActivityTrace(ActivityLifeObserver.getInstance().getTopActivityClassName(), tracer.topActivityStart, startUptime);
        }
    }
}
