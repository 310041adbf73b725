/*
 * Runnable that posts one EventMessage to the EventDispatcher singleton, built from an EventBean's
 * name, type, data, header and params plus a separate extra object, with the third constructor
 * argument left null.
 */
package app.event3;

import app.core.metrics.event.EventBean;
import dispatch.EventDispatcher;
import event.EventMessage;

import org.json.JSONObject;

public class BeanEventTask implements Runnable {
    public final EventBean payload;
    public final JSONObject extra;

    public BeanEventTask(EventBean eventBean, JSONObject extraJson) {
        this.payload = eventBean;
        this.extra = extraJson;
    }

    public void run() {
        EventDispatcher.getInstance().post(new EventMessage(this.payload.eventName, this.payload.type, null, this.payload.data, this.payload.header, this.extra, this.payload.params));
    }
}
