package com.torbedor.iReader.Platform.msg.channel;

/** Told of remote config values the message channel delivers. */
public interface ChannelCallback {
    /** A stored value of the category changed. */
    void onValueChanged(int category, String event, String key, String oldValue, String newValue);

    /** A value arrived for the task id, at the given version. */
    void onValueReceived(int id, int ver, String event, String key, String value);
}
