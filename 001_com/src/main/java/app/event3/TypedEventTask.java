package app.event3;

import dispatch.EventDispatcher;
import event.EventMessage;

import org.json.JSONObject;

/**
 * Same as ObjectEventTask except the type comes from the caller; the two slots after data stay
 * null.
 */
public class TypedEventTask implements Runnable {
    public final String eventName;
    public final JSONObject data;
    public final JSONObject extra;
    public final int type;

    public TypedEventTask(String str, int i2, JSONObject jSONObject, JSONObject jSONObject3) {
        this.eventName = str;
        this.type = i2;
        this.data = jSONObject;
        this.extra = jSONObject3;
    }

    public void run() {
        EventDispatcher.getInstance().post(new EventMessage(this.eventName, this.type, this.data, null, null, this.extra));
    }
}
