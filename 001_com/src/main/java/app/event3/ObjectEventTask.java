package app.event3;

import dispatch.EventDispatcher;
import event.EventMessage;

import org.json.JSONObject;

/**
 * Posts a type 0 message with data in the third slot; the fourth and fifth slots stay null.
 */
public class ObjectEventTask implements Runnable {
    public final String eventName;
    public final JSONObject data;
    public final JSONObject extra;

    public ObjectEventTask(String str, JSONObject jSONObject, JSONObject jSONObject3) {
        this.eventName = str;
        this.data = jSONObject;
        this.extra = jSONObject3;
    }

    public void run() {
        EventDispatcher.getInstance().post(new EventMessage(this.eventName, 0, this.data, null, null, this.extra));
    }
}
