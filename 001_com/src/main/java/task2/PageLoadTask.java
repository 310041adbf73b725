/*
 * Reports one page-load metric as a page_load MonitorEvent through the shared EventDispatcher.
 */
package task2;

import dispatch.EventDispatcher;
import event.MonitorEvent;

import org.json.JSONObject;

public class PageLoadTask implements Runnable {
    private final String metricKey;
    private final long metricValue;

    private final String scene;

    public PageLoadTask(String metricKey, long metric, String scene) {
        this.metricKey = metricKey;
        this.metricValue = metric;
        this.scene = scene;
    }

    @Override
    public void run() {
        try {
            // E.g. key "fcp", value 1200 and scene "home" give metric {"fcp":1200} and category
            // {"scene":"home"}. If building either object throws, nothing is dispatched.
            JSONObject metric = new JSONObject();
            metric.put(this.metricKey, this.metricValue);
            JSONObject category = new JSONObject();
            category.put("scene", this.scene);
            MonitorEvent monitorEvent = new MonitorEvent("page_load", "page_load", "", false, metric, category, null);
            EventDispatcher.getInstance().dispatch(monitorEvent);

        } catch (Exception ignored) {
        }
    }
}
