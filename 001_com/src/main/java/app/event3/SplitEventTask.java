/*
 * Runnable that posts a type-0 EventMessage to the EventDispatcher singleton with the third
 * argument null and data, header and extra in the fourth to sixth arguments.
 */
package app.event3;

import dispatch.EventDispatcher;
import event.EventMessage;

import org.json.JSONObject;

public class SplitEventTask implements Runnable {
    public final String eventName;
    public final JSONObject data;
    public final JSONObject extra;
    public final JSONObject header;

    public SplitEventTask(final String eventName, final JSONObject data, final JSONObject header, final JSONObject extra) {
        this.eventName = eventName;
        this.data = data;
        this.header = header;
        this.extra = extra;
    }

    @Override
    public void run() {
        // Data goes in the fourth slot here, whereas ObjectEventTask passes its data third.
        EventDispatcher.getInstance().post(new EventMessage(this.eventName, 0, null, this.data, this.header, this.extra));
    }
}
