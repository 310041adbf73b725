/*
 * Runnable that wraps a name, JSON data and a boolean flag in FlaggedEventData and posts it to the
 * EventDispatcher singleton; the final fields fix each task to one event.
 */
package app.event3;

import dispatch.EventDispatcher;
import event.FlaggedEventData;

import org.json.JSONObject;

public class FlaggedEventTask implements Runnable {
    public final String eventName;
    public final boolean flag;
    public final JSONObject data;

    public FlaggedEventTask(String eventName, JSONObject data, boolean flag) {
        this.eventName = eventName;
        this.data = data;
        this.flag = flag;
    }

    public void run() {
        EventDispatcher.getInstance().post(new FlaggedEventData(this.eventName, this.data, this.flag));
    }
}
