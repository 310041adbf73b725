/*
 * Records one timed operation as an "operate" monitoring event, and only in the main process. The
 * event's category holds the type, the duration and the start time, and its extra part holds the
 * process details. The event is first written to the monitor log. It is dispatched and uploaded
 * only when the app context is initialized and the service is sampled.
 */
package app.core.metrics.recorder;

import context.AppContextHolder;
import dispatch.EventDispatcher;
import logging.MonitorLogger;
import monitor.MonitorEvent;
import sampling.ServiceSampler;
import tracking.EventTracker;
import upload.EventUploader;

import org.json.JSONObject;

public class EventRecorder {
    public long startTime;
    public long endTime;
    public boolean enabled = true;

    public static void recordEvent(EventRecorder recorder, String type, String serviceName, long start, long end) {
        if (!AppContextHolder.isMainProcess()) {
            return;
        }
        // Duration is end minus start. For example, start 1000 and end 4500 give 3500.
        long duration = end - start;
        // ignore negative durations and those longer than 30 days
        if (duration >= 0 && ((float) duration) / 1000.0f <= 86400.0f * 30.0f) {
            try {
                JSONObject category = new JSONObject();
                category.put("type", type);
                category.put("duration", duration);
                category.put("start_time", start);
                JSONObject extra = new JSONObject();
                extra.put("process_name", AppContextHolder.getProcessName());
                extra.put("is_main_process", AppContextHolder.isMainProcess());
                MonitorEvent event = new MonitorEvent("operate", null, serviceName, false, category, extra, null);
                // A logging failure is caught here, so dispatch and upload still run.
                try {
                    JSONObject json = event.toJson();
                    if (json != null) {
                        MonitorLogger.instance.log(json.toString());
                    }
                } catch (Throwable unused) {
                }
                // The debug-mode tracking call runs in both branches, whether or not the event is
                // sampled.
                if (AppContextHolder.initialized && ServiceSampler.instance.isSampled(serviceName)) {
                    EventDispatcher.dispatch(event, false);
                    EventUploader.getInstance().upload(event);
                    if (AppContextHolder.isDebugMode()) {
                        EventTracker.track(new String[]{});
                    }
                } else if (AppContextHolder.isDebugMode()) {
                    EventTracker.track(new String[]{});
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Returns the value passed in, not the recorder's previous state.
     */
    public static boolean setEnabled(EventRecorder recorder, boolean enabled) {
        recorder.enabled = enabled;
        return enabled;
    }
}
