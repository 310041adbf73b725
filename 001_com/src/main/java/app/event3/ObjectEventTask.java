/*
 * Runnable that posts a type-0 EventMessage to the EventDispatcher singleton, placing data in the
 * third constructor argument with the fourth and fifth left null, plus the extra object.
 */
package app.event3;

import dispatch.EventDispatcher;
import event.EventMessage;

import org.json.JSONObject;

public class ObjectEventTask implements Runnable {
    public final String eventName;
    public final JSONObject data;
    public final JSONObject extra;

    public ObjectEventTask(String eventName, JSONObject data, JSONObject extra) {
        this.eventName = eventName;
        this.data = data;
        this.extra = extra;
    }

    public void run() {
        EventDispatcher.getInstance().post(new EventMessage(this.eventName, 0, this.data, null, null, this.extra));
    }
}
