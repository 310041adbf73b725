/*
 * Runnable that posts an EventMessage with a caller-chosen type to the EventDispatcher singleton,
 * placing data third and leaving the fourth and fifth arguments null, plus the extra object.
 */
package app.event3;

import dispatch.EventDispatcher;
import event.EventMessage;

import org.json.JSONObject;

public class TypedEventTask implements Runnable {
    public final String eventName;
    public final JSONObject data;
    public final JSONObject extra;
    public final int type;

    public TypedEventTask(String eventName, int type, JSONObject data, JSONObject extra) {
        this.eventName = eventName;
        this.type = type;
        this.data = data;
        this.extra = extra;
    }

    public void run() {
        EventDispatcher.getInstance().post(new EventMessage(this.eventName, this.type, this.data, null, null, this.extra));
    }
}
