/*
 * Records one network call as a NetworkRequest typed "network": its timing, URL, method, body,
 * status code and extra JSON. It sends the request through the SenderConfig holder instance, then
 * writes a debug log line. Construction only captures values, and all work happens in run.
 */
package task2;

import debug.DebugLog;
import dispatch.SenderConfig;
import event.NetworkRequest;
import util.BatteryCapacity;

import org.json.JSONObject;

public class NetworkTask implements Runnable {

    private final long durationStart;

    private final long durationEnd;

    private final String requestUrl;

    private final String requestMethod;

    private final String requestBody;

    private final int statusCode;

    private final JSONObject requestExtra;

    public NetworkTask(long durationStart, long durationEnd, String requestUrl, String requestMethod, String requestBody, int statusCode, JSONObject requestExtra) {
        this.durationStart = durationStart;
        this.durationEnd = durationEnd;
        this.requestUrl = requestUrl;
        this.requestMethod = requestMethod;
        this.requestBody = requestBody;
        this.statusCode = statusCode;
        this.requestExtra = requestExtra;
    }

    @Override
    public void run() {
        NetworkRequest networkRequest = new NetworkRequest("network", this.durationStart, this.durationEnd, this.requestUrl, this.requestMethod, this.requestBody, this.statusCode, this.requestExtra);
        int state = SenderConfig.state;
        // Sent before logging, so a logging failure cannot stop delivery.
        SenderConfig.Holder.INSTANCE.send(networkRequest);
        try {
            JSONObject rawJson = networkRequest.toJson();
            if (rawJson != null) {
                // Passes rawJson and extraInfo to mergeInto before logging; any exception here or
                // in toJson is swallowed.
                BatteryCapacity.mergeInto(rawJson, networkRequest.extraInfo);
                DebugLog.DefaultSink.log(rawJson.toString());
            }

        } catch (Throwable ignored) {
        }
    }
}
