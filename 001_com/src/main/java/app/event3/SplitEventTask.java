package app.event3;

import dispatch.EventDispatcher;
import event.EventMessage;

import org.json.JSONObject;

/**
 * Unlike ObjectEventTask, data goes in the fourth slot and header in the fifth, leaving the third
 * null.
 */
public class SplitEventTask implements Runnable {
    public final String eventName;
    public final JSONObject data;
    public final JSONObject extra;
    public final JSONObject header;

    /**
     * The constructor order is data, header, extra.
     */
    public SplitEventTask(final String str, final JSONObject jSONObject, final JSONObject jSONObject2, final JSONObject jSONObject3) {
        this.eventName = str;
        this.data = jSONObject;
        this.header = jSONObject2;
        this.extra = jSONObject3;
    }

    @Override
    public void run() {
        EventDispatcher.getInstance().post(new EventMessage(this.eventName, 0, null, this.data, this.header, this.extra));
    }
}
