/*
 * Runnable that wraps a name and JSON data in EventData and posts it to the EventDispatcher
 * singleton.
 */
package app.event3;

import dispatch.EventDispatcher;
import event.EventData;

import org.json.JSONObject;

public class SimpleEventTask implements Runnable {
    public final String eventName;
    public final JSONObject data;

    public SimpleEventTask(String eventName, JSONObject data) {
        this.eventName = eventName;
        this.data = data;
    }

    public void run() {
        EventDispatcher.getInstance().post(new EventData(this.eventName, this.data));
    }
}
