package com.torbedor.iReader.bookLibrary.model;

/**
 * The channel choice of the user as saved and as the server sends it: the JSON lists of "my",
 * "more" and activity channels, the ids of my channels, the preference key and the times.
 */
public class ChannelSaveData {
    public String myChannel;
    public String myChannelsJson;
    public String moreChannelsJson;
    public String activityChannelsJson;
    public String myChannelIds;
    public String preferenceKey;
    public long timestamp;
    public long time;
    public long lastSupportVersion;
}
