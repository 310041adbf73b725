/*
 * Reports battery temperature as a monitoring event. The constructor registers the shared battery
 * monitor. Each report call reads the top activity name on the calling thread, then posts a task
 * that builds tags (temperature, total capacity, level) and categories (scene, foreground flag)
 * and submits them.
 */
package battery;

import android.text.TextUtils;

import cc.dd.dd.u.BatteryMonitor;

import com.bytedance.apm.core.ActivityLifeObserver;

import runtime.thread.async.TaskExecutor;

import event.MonitorEvent;

import device.BatteryCapacity;

import trace.EventTracker;

import org.json.JSONObject;

public class TemperatureReporter extends AlbumAdapter {

    public TemperatureReporter() {
        BatteryMonitor.getInstance().register();
    }

    @Override
    public void reportTemperature() {
        // Nothing is sent when reporting is disabled, or when in the background with background
        // collection off.
        if (!enabled || (isBackground && !collectInBackground)) {
            return;
        }

        /* 場景/前後台資訊 */
        final String activityClassName = ActivityLifeObserver.getInstance().getTopActivityClassName();
        // A null or empty activity name is sent as the literal string "null".
        final String scene = TextUtils.isEmpty(activityClassName) ? "null" : activityClassName;
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject tags = new JSONObject();

                    /* 溫度、電量 */
                    BatteryMonitor monitor = BatteryMonitor.Holder.INSTANCE;
                    tags.put("battery_temperature", monitor.temperature);
                    tags.put("capacity_all", BatteryCapacity.getTotalCapacity());
                    tags.put("capacity_pct", monitor.level);

                    JSONObject categories = new JSONObject();
                    categories.put("scene", scene);
                    // isBackground is read when the task runs, not when it was posted.
                    categories.put("is_front", !isBackground);
                    MonitorEvent monitorEvent = new MonitorEvent("temperature", "", "", false, tags, categories, null);
                    submitEvent(monitorEvent);

                    EventTracker.record(new String[]{});
                } catch (Exception e) {

                }
            }
        });
    }
}
