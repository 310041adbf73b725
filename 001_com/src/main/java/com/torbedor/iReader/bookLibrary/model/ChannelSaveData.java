package com.torbedor.iReader.bookLibrary.model;

/**
 * The channel choice of the user as saved and as the server sends it: the JSON lists of "my",
 * "more" and activity channels, the ids of my channels, the preference key and the times.
 */
public class ChannelSaveData {

    /** The JSON form of a list of channel ids: {"channelIds": [...]}. */
    public static class ChannelIds {
        public java.util.List<String> channelIds;
    }
    /**
     * The server sends myChannel; refresh copies it into myChannelsJson, the field saveChannels
     * writes.
     */
    public String myChannel;
    public String myChannelsJson;
    public String moreChannelsJson;
    public String activityChannelsJson;
    /** Activity channels that are also in the "more" list, in activity order. */
    public String commonChannelsJson;
    public String myChannelIds;
    public String preferenceKey;
    /**
     * Of the three times, saveChannels stores only timestamp.
     */
    public long timestamp;
    public long time;
    public long lastSupportVersion;
}
