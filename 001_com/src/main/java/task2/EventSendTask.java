/*
 * Turns a name plus params, extra and header JSON into a MonitorEvent, stamps it with the current
 * common params, dispatches it, then logs its JSON form.
 */
package task2;

import debug.DebugLog;
import dispatch.EventDispatcher;
import event.MonitorEvent;
import params.CommonParams;

import org.json.JSONObject;

public class EventSendTask implements Runnable {

    private final String eventName;

    private final JSONObject eventParams;

    private final JSONObject eventExtra;

    private final JSONObject eventHeader;

    public EventSendTask(String eventName, JSONObject eventParams, JSONObject eventExtra, JSONObject eventHeader) {
        this.eventName = eventName;
        this.eventParams = eventParams;
        this.eventExtra = eventExtra;
        this.eventHeader = eventHeader;
    }

    @Override
    public void run() {
        MonitorEvent monitorEvent = new MonitorEvent(this.eventName, "", this.eventParams, this.eventExtra, this.eventHeader);

        // Attached before dispatch so the dispatched event carries them.
        monitorEvent.commonParams = CommonParams.getInstance().getParams();
        EventDispatcher.getInstance().dispatch(monitorEvent);

        // Logging runs after dispatch and any failure in it is ignored, so it never affects
        // delivery or escapes run.
        try {
            JSONObject rawJson = monitorEvent.toJson();
            if (rawJson != null) {
                DebugLog.DefaultSink.log(rawJson.toString());
            }
        } catch (Throwable ignored) {
        }
    }
}
