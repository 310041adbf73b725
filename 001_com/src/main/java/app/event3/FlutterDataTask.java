/*
 * Runnable that posts its JSON data as a FlutterEventMessage to the EventDispatcher singleton and,
 * in debug mode, logs the received data afterwards.
 */
package app.event3;

import dispatch.EventDispatcher;
import event.FlutterEventMessage;
import tracker.EventTracker;

import org.json.JSONObject;

public class FlutterDataTask implements Runnable {
    public final JSONObject data;

    public FlutterDataTask(JSONObject eventData) {
        this.data = eventData;
    }

    public void run() {
        EventDispatcher.getInstance().post(new FlutterEventMessage(this.data));
        if (AppContextHolder.isDebug()) {
            // A null data object is logged as an empty string.
            EventTracker.log(new String[]{"Receive:FlutterData \n" + (this.data != null ? this.data.toString() : "")});
        }
    }
}
