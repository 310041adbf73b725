/*
 * Runnable that wraps an event name, label and params into an EventRequest, with a null fourth
 * argument, and hands it to the shared EventDispatcher when run.
 */
package task2;

import dispatch.EventDispatcher;
import event.EventRequest;

import org.json.JSONObject;

public class EventTask implements Runnable {

    private final String eventName;

    private final String eventLabel;

    private final JSONObject eventParams;

    public EventTask(String eventName, String eventLabel, JSONObject eventParams) {
        this.eventName = eventName;
        this.eventLabel = eventLabel;
        this.eventParams = eventParams;
    }

    @Override
    public void run() {
        EventDispatcher.getInstance().dispatch(new EventRequest(this.eventName, this.eventLabel, this.eventParams, null));
    }
}
