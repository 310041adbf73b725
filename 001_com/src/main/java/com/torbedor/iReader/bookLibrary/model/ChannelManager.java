package com.torbedor.iReader.bookLibrary.model;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.channel2.ChannelProvider;

/**
 * The channels of the book store. The user's channel lists are kept as JSON in SharedPreferences
 * ("my" channels are the store's tabs, "more" are offered in the channel manager, "activity" are
 * event channels); refresh asks the server for its channel list. The preference index is the tab
 * the store opens on.
 */
public final class ChannelManager {

    public static final String KEY_MY = "channel_my";
    public static final String KEY_MORE = "channel_more";
    public static final String KEY_ACTIVITY = "channel_activity";

    private static final String SP_MY = "book_library_channel_my";
    private static final String SP_MORE = "book_library_channel_more";
    private static final String SP_ACTIVITY = "book_library_channel_activity";
    private static final String SP_MY_IDS = "book_library_channel_my_ids";
    private static final String SP_TIMESTAMP = "book_library_channel_timestamp";
    private static final String SP_PREFERENCE_INDEX = "book_library_preference_index";
    private static final String SP_PREFERENCE = "book_library_preference_categories";

    /** Whether the user's own choice of channels (or reading preference) is in force. */
    public static boolean hasUserPreference;

    private static final ChannelManager INSTANCE = new ChannelManager();

    private Map<String, ArrayList<Channel>> mChannels;
    private String mCurrentChannelId;

    private ChannelManager() {
    }

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    /** The channel lists, loaded from the saved JSON the first time. */
    public synchronized Map<String, ArrayList<Channel>> getChannels() {
        // Loaded lazily. loadChannelMap and saveChannels replace the cached map, and
        // resetChannelData clears it so the next call reads again.
        if (mChannels == null) {
            mChannels = loadChannelMap();
        }
        return mChannels;
    }

    /** Reads the saved lists afresh. */
    public synchronized Map<String, ArrayList<Channel>> loadChannelMap() {
        SPHelper sp = SPHelper.getInstance();
        // Always a new map, so a caller holding the previous map keeps the old lists.
        Map<String, ArrayList<Channel>> map = new HashMap<>();
        map.put(KEY_MY, ChannelProvider.parseChannelList(sp.getString(SP_MY, ""), 0));
        map.put(KEY_MORE, ChannelProvider.parseChannelList(sp.getString(SP_MORE, ""), 1));
        map.put(KEY_ACTIVITY, ChannelProvider.parseChannelList(sp.getString(SP_ACTIVITY, ""), 2));
        mChannels = map;
        return map;
    }

    public synchronized void saveChannels(ChannelSaveData data) {
        if (data == null) {
            return;
        }
        SPHelper sp = SPHelper.getInstance();
        // A null field leaves its saved value as it was, so a partial save keeps the rest; the
        // timestamp is always written.
        if (data.myChannelsJson != null) {
            sp.setString(SP_MY, data.myChannelsJson);
        }
        if (data.moreChannelsJson != null) {
            sp.setString(SP_MORE, data.moreChannelsJson);
        }
        if (data.activityChannelsJson != null) {
            sp.setString(SP_ACTIVITY, data.activityChannelsJson);
        }
        if (data.myChannelIds != null) {
            sp.setString(SP_MY_IDS, data.myChannelIds);
        }
        sp.setLong(SP_TIMESTAMP, data.timestamp);
        // Reloads so that getChannels returns what was just saved.
        loadChannelMap();
    }

    /** Forgets the saved lists; the next refresh takes the server's. */
    public synchronized void resetChannelData() {
        SPHelper sp = SPHelper.getInstance();
        // Only the channel data is reset; the preference and its index are kept.
        sp.setString(SP_MY, "");
        sp.setString(SP_MORE, "");
        sp.setString(SP_ACTIVITY, "");
        sp.setString(SP_MY_IDS, "");
        sp.setLong(SP_TIMESTAMP, 0);
        mChannels = null;
        mCurrentChannelId = null;
    }

    /** The id of the channel the store shows. */
    public String getCurrentChannel() {
        return mCurrentChannelId;
    }

    public void setCurrentChannel(Channel channel) {
        mCurrentChannelId = channel == null ? null : channel.id;
    }

    public int getPreferenceIndex() {
        return SPHelper.getInstance().getInt(SP_PREFERENCE_INDEX, 0);
    }

    public void setPreferenceIndex(int index) {
        SPHelper.getInstance().setInt(SP_PREFERENCE_INDEX, index);
    }

    /**
     * Takes the reading preference (category ids; null to clear it). The store then opens on the
     * first of my channels for that preference.
     */
    public void selectPreference(String categories) {
        // A null choice is stored as empty text and turns hasUserPreference off; the index then
        // falls back to 0.
        SPHelper.getInstance().setString(SP_PREFERENCE, categories == null ? "" : categories);
        hasUserPreference = !TextUtils.isEmpty(categories);
        ArrayList<Channel> my = getChannels().get(KEY_MY);
        int index = 0;
        if (my != null && hasUserPreference) {
            for (int i = 0; i < my.size(); i++) {
                // This is a substring test on the text, so preference 1 also matches categories
                // "12". The first match wins.
                if (categories.contains(String.valueOf(my.get(i).preference))) {
                    index = i;
                    break;
                }
            }
        }
        // No preference, no match or no list of my channels gives index 0.
        setPreferenceIndex(index);
    }

    /** selectPreference, then a refresh from the server; done runs when the refresh has ended. */
    public void selectPreferenceAsync(String categories, final Runnable done) {
        selectPreference(categories);
        // An empty choice refreshes with no suffix.
        refresh(TextUtils.isEmpty(categories) ? null : "&categories=" + categories, done);
    }

    /** The index of the named channel among my channels, or 0. */
    public int getFallbackIndex(String channelName) {
        // An exact name match, and the first one wins; a null name gives 0.
        ArrayList<Channel> my = getChannels().get(KEY_MY);
        if (my != null && channelName != null) {
            for (int i = 0; i < my.size(); i++) {
                if (channelName.equals(my.get(i).name)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Asks the server for the channel list (suffix is appended to the query) and saves it as my
     * channels; done runs afterwards, on success or failure.
     */
    public void refresh(String suffix, final Runnable done) {
        ChannelProvider.getInstance().fetchChannelList(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int msgType, Object data) {
                // Only message type 5 is parsed, with its data read as text.
                if (msgType == 5) {
                    try {
                        ChannelSaveData saveData = ChannelProvider.getInstance().parseChannelData(String.valueOf(data));
                        // The server's myChannel becomes my channels, and a reply without it saves
                        // nothing. The other lists are saved only if the parsed data set them. A
                        // parse error is logged and done still runs.
                        if (saveData != null && !TextUtils.isEmpty(saveData.myChannel)) {
                            saveData.myChannelsJson = saveData.myChannel;
                            saveChannels(saveData);
                        }
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
                // done runs for types 5 and 0 only; any other type never runs it.
                if ((msgType == 5 || msgType == 0) && done != null) {
                    done.run();
                }
            }
        }, suffix);
    }
}
