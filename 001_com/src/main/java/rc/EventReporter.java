package rc;

import com.torbedor.iReader.adThird.SensorsDataHelper;

import org.json.JSONObject;

/**
 * Events of the new-user gift flow: the request results (the 事件key_ ids) and the click,
 * timing, count and parameter events, sent as "new_user_task" events.
 */
public final class EventReporter {

    /**
     * Request outcome ids. They are passed as the id of the reports below.
     */
    public static final int 事件key_请求错误 = 1;
    public static final int 事件key_请求新人任务_成功 = 2;
    public static final int 事件key_请求新人任务_失败 = 3;
    public static final int 事件key_请求新人任务_no_data = 4;
    public static final int 事件key_请求新人任务_开关关闭 = 5;
    public static final int 事件key_请求新人任务_未同意协议 = 6;
    public static final int 事件key_请求新人任务_重试 = 7;

    private static final String EVENT = "new_user_task";

    private EventReporter() {
    }

    private static void send(JSONObject properties) {
        SensorsDataHelper.trackWithoutPageCheck(EVENT, properties);
    }

    public static void reportEvent(int id, int eventType, String page, String topic, long usetime, int status, String from) {
        // Any failure while building or sending drops the event silently, and the caller is not
        // told.
        try {
            JSONObject p = new JSONObject();
            p.put("id", id);
            p.put("event_type", eventType);
            // org.json's put with a null value removes the key, so a null page, topic, tag or from
            // is simply absent from the event.
            p.put("page", page);
            p.put("topic", topic);
            // use_time and duration are sent exactly as given. No unit conversion happens here.
            p.put("use_time", usetime);
            p.put("status", status);
            p.put("from", from);
            send(p);
        } catch (Exception ignored) {
        }
    }

    public static void reportTimedEvent(int id, int eventType, String page, String tag, long bookId, long usetime, String from) {
        try {
            JSONObject p = new JSONObject();
            p.put("id", id);
            p.put("event_type", eventType);
            p.put("page", page);
            p.put("tag", tag);
            p.put("book_id", bookId);
            p.put("use_time", usetime);
            p.put("from", from);
            send(p);
        } catch (Exception ignored) {
        }
    }

    public static void reportCountEvent(int id, int eventType, String page, int status, String topic, long usetime,
                                        long duration, String from) {
        try {
            JSONObject p = new JSONObject();
            p.put("id", id);
            p.put("event_type", eventType);
            p.put("page", page);
            p.put("status", status);
            p.put("topic", topic);
            p.put("use_time", usetime);
            p.put("duration", duration);
            p.put("from", from);
            send(p);
        } catch (Exception ignored) {
        }
    }

    public static void reportEventWithParam(int id, int eventType, String page, String topic, long bookId, String params) {
        try {
            JSONObject p = new JSONObject();
            p.put("id", id);
            p.put("event_type", eventType);
            p.put("page", page);
            p.put("topic", topic);
            p.put("book_id", bookId);
            // params goes out as one string field. It is not merged into the event's properties.
            p.put("params", params);
            send(p);
        } catch (Exception ignored) {
        }
    }
}
