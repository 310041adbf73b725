package com.torbedor.iReader.thirdplatform.push;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.message.MessageHelper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message counts of the message centre, kept in preferences per message type: unread counts,
 * new-message state, the time of the latest message, and when a message bubble was last shown.
 * The counts come from the message init request ({@link #onMessageInit}).
 */
public class MessageCountManager {

    private static final String PREFIX = "push2_";
    private static final String ALL = "all";
    /** Default time between two message bubbles, in ms. */
    private static final long DEFAULT_SHOW_INTERVAL = 24 * 60 * 60 * 1000L;

    private static final MessageCountManager sInstance = new MessageCountManager();

    private MessageCountManager() {
    }

    public static MessageCountManager getInstance() {
        return sInstance;
    }

    private static SPHelperTemp sp() {
        return SPHelperTemp.getInstance();
    }

    private static String key(String name, String type) {
        return PREFIX + name + "_" + (TextUtils.isEmpty(type) ? ALL : type);
    }

    // ------------------------------------------------------------------ message numbers

    public int getMsgNum(String type) {
        return sp().getInt(key("num", type), 0);
    }

    public void saveMsgNumByType(int num, String type) {
        sp().setInt(key("num", type), Math.max(0, num));
    }

    public void saveMsgNum(int num) {
        saveMsgNumByType(num, null);
    }

    public void setMsgCount(int count) {
        saveMsgNum(count);
    }

    public void setCommunityCount(int count) {
        updateUnreadCount(count, "community");
    }

    // ------------------------------------------------------------------ unread counts

    public int getUnreadCount() {
        return getUnreadCount(null);
    }

    public int getUnreadCount(String type) {
        return sp().getInt(key("unread", type), 0);
    }

    public void setUnreadCount(int count) {
        updateUnreadCount(count, null);
    }

    public void updateUnreadCount(int count, String type) {
        sp().setInt(key("unread", type), Math.max(0, count));
    }

    /** Messages of the type up to publishTime are read. */
    public void markGroupRead(long publishTime, String type) {
        sp().setLong(key("read_time", type), publishTime);
        if (publishTime >= getLatestMsgTime(type)) {
            updateUnreadCount(0, type);
            updateMsgState(0, type);
        }
    }

    // ------------------------------------------------------------------ new-message state

    public int getNewMsgCount(String type) {
        return sp().getInt(key("new", type), 0);
    }

    public void updateMsgState(int count, String type) {
        sp().setInt(key("new", type), Math.max(0, count));
    }

    public void updateState(int count) {
        updateMsgState(count, null);
    }

    public boolean hasRedPoint() {
        return getUnreadCount() > 0 || getMsgNum(null) > 0 || getNewMsgCount(null) > 0;
    }

    public boolean hasMsgRedPoint() {
        return getMsgNum(null) > 0;
    }

    // ------------------------------------------------------------------ times

    public long getLatestMsgTime(String type) {
        return sp().getLong(key("latest_time", type), 0L);
    }

    public long getLastShowTime(String type) {
        return sp().getLong(key("show_time", type), 0L);
    }

    public void setLastShowTime(long time, String type) {
        sp().setLong(key("show_time", type), time);
    }

    public long getLastShownMsgTime(String type) {
        return sp().getLong(key("shown_msg_time", type), 0L);
    }

    public void setLastShownMsgTime(long time, String type) {
        sp().setLong(key("shown_msg_time", type), time);
    }

    /** Time between two message bubbles, in ms. */
    public long getShowInterval() {
        return sp().getLong(key("interval", null), DEFAULT_SHOW_INTERVAL);
    }

    // ------------------------------------------------------------------ server

    public void requestUnreadCount() {
        MessageHelper.requestInitMessage();
    }

    public void requestNewMsg() {
        MessageHelper.requestInitMessage();
    }

    /**
     * Reads the body of the message init reply: for each message type an object with its unread
     * count ("count" or "num") and latest message time ("time", "timestamp" or "endAt"); an
     * "interval" in seconds sets the bubble interval. The total of all types is kept as well.
     */
    public void onMessageInit(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(json);
            int total = 0;
            Iterator<String> keys = root.keys();
            while (keys.hasNext()) {
                String type = keys.next();
                JSONObject item = root.optJSONObject(type);
                if (item == null) {
                    continue;
                }
                int count = item.optInt("count", item.optInt("num", 0));
                long time = item.optLong("time", item.optLong("timestamp", item.optLong("endAt", 0L)));
                updateUnreadCount(count, type);
                if (time > 0) {
                    sp().setLong(key("latest_time", type), time);
                }
                total += count;
            }
            long interval = root.optLong("interval", 0L);
            if (interval > 0) {
                sp().setLong(key("interval", null), interval * 1000L);
            }
            updateUnreadCount(total, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
