/*
 * Runnable that converts parameter and header maps to JSON, posts the resulting type-0
 * EventMessage to the EventDispatcher singleton, then writes the message's JSON to DebugLog's
 * default sink. In debug mode it also logs the event name with its ServiceConfig service switch
 * between posting and writing.
 */
package app.event3;

import java.util.Map;

import org.json.JSONObject;

import dispatch.EventDispatcher;
import event.EventMessage;
import tracker.EventTracker;
import debug.DebugLog;
import sampling.ServiceConfig;

public class MapEventTask implements Runnable {
    public final String eventName;
    public final Map params;
    public final Map headers;
    public final JSONObject extra;

    public MapEventTask(String name, final Map eventParams, final Map eventHeaders, final JSONObject extraJson) {
        this.eventName = name;
        this.params = eventParams;
        this.headers = eventHeaders;
        this.extra = extraJson;
    }

    public void run() {
        // Null maps stay null rather than becoming empty JSON objects; data goes in the fourth
        // argument and the third stays null.
        final EventMessage message = new EventMessage(this.eventName, 0, null, (this.params != null) ? new JSONObject(this.params) : null, (this.headers != null) ? new JSONObject(this.headers) : null, this.extra);
        EventDispatcher.getInstance().post(message);
        if (AppContextHolder.isDebug()) {
            final String[] lines = new String[1];
            final StringBuilder sb = new StringBuilder();
            sb.append("Receive:EventData ");
            sb.append(this.eventName);
            sb.append(" simple:");
            // With name "click", the logged line reads "Receive:EventData click simple:" followed
            // by that event's switch value.
            sb.append(ServiceConfig.INSTANCE.getServiceSwitch(this.eventName));
            lines[0] = sb.toString();
            EventTracker.log(lines);
        }
        final JSONObject json = message.toJson();
        // Nothing reaches the sink when toJson returns null.
        if (json != null) {
            DebugLog.DefaultSink.write(json.toString());
        }
    }
}
