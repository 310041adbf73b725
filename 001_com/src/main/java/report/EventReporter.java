package report;

import android.os.Build;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;

import org.json.JSONObject;

/**
 * Sends a diagnostic JSON report as a behaviour event, with the same common fields the file
 * reports carry (user, app version, network, channel, model, OS, time).
 */
public final class EventReporter {

    private static final EventReporter INSTANCE = new EventReporter();

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Fills json in place; a null json is ignored.
     */
    public void appendCommonParams(JSONObject json) {
        if (json == null) {
            return;
        }
        // A failure while gathering a field is swallowed. Fields put before it stay in json.
        try {
            json.put(BaseReport.userId, Account.getInstance().getUserName());
            json.put(BaseReport.appVersion, Device.APP_UPDATE_VERSION);
            json.put(BaseReport.network, String.valueOf(DeviceInfor.getNetAndApnType(APP.getAppContext())));
            json.put(BaseReport.channelId, Device.CHANNEL_ID);
            json.put(BaseReport.modelNumber, String.valueOf(DeviceInfor.mModelNumber));
            json.put(BaseReport.androidRelease, Build.VERSION.RELEASE);
            // Wall-clock milliseconds as text, taken when the fields are appended rather than when
            // the event is sent.
            json.put(BaseReport.timestamp, String.valueOf(System.currentTimeMillis()));
        } catch (Exception ignored) {
        }
    }

    public void report(JSONObject json, String eventId) {
        // Nothing is sent for a null json or a null event id.
        if (json == null || eventId == null) {
            return;
        }
        BEvent.event(eventId, json.toString());
    }
}
