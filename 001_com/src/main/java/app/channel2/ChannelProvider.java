/*
 * Converts channel navigation data between JSON text and Channel objects, and builds a "navList"
 * text fragment from a list of channel ids. parseChannelList sends each element of a JSON array
 * through parseChannel, and toJson writes channels back out under the same keys, so the two can
 * round-trip a saved list. In both directions, mode 2 is the only mode that carries sortIndex.
 * fetchChannelList sends the channel navigation request and passes its events to the caller's
 * listener, and parseChannelData reads the saved-channel body from a response. One shared instance
 * is reached through getInstance.
 */
package app.channel2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.umeng.umzid.ZIDManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelSaveData;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelProvider {
    public static final String TAG = "Channel_provider";

    /**
     * Each id is wrapped in quotes, and a comma goes only between items, so ["a","b"] gives
     * navList: {\nchannel_ids: ["a","b"]}. A null or empty list still gives the full frame with an
     * empty [] inside it.
     */
    public static String buildNavList(ArrayList<String> ids) {
        StringBuilder builder = new StringBuilder();
        builder.append("navList: {\nchannel_ids: [");
        int count;
        if (ids == null) {
            count = 0;
        } else {
            count = ids.size();
        }

        for (int i = 0; i < count; ++i) {
            builder.append("\"");
            builder.append(ids.get(i));
            builder.append("\"");
            if (i != count - 1) {
                builder.append(",");
            }
        }

        builder.append("]}");
        return builder.toString();
    }

    /**
     * ProviderHolder is initialized once, the first time it is used, so every call returns the
     * same object.
     */
    public static ChannelProvider getInstance() {
        return ChannelProvider.ProviderHolder.INSTANCE;
    }

    /**
     * Missing keys fall back to the opt defaults: empty string, false or 0. showNewIcon defaults
     * to false explicitly. In mode 2 a missing sortIndex becomes -1; in any other mode sortIndex
     * is left at whatever value Channel starts with.
     */
    private static Channel parseChannel(JSONObject object, int mode) {
        Channel channel = new Channel();
        channel.id = object.optString("id");
        channel.name = object.optString("name");
        channel.url = object.optString("url");
        channel.type = object.optString("type");
        channel.extra = object.optString("extra");
        channel.isEditable = object.optBoolean("isEdit");
        channel.showNewIcon = object.optBoolean("showNewIcon", false);
        if (mode == 2) {
            channel.sortIndex = object.optInt("sortIndex", -1);
        }

        channel.preference = object.optInt("preferenceKey");
        channel.isNative = object.optBoolean("isNative");
        return channel;
    }

    /**
     * A null or empty string, the literal "[]", or text that fastjson cannot map to ChannelIds all
     * give an empty list, and a parse failure is logged rather than thrown. The parsed ids are
     * copied into a new list in their original order.
     */
    public static ArrayList<String> parseChannelIds(String json) {
        ArrayList ids = new ArrayList();
        if (!TextUtils.isEmpty(json)) {
            if ("[]".equals(json)) {
                return ids;
            }

            ChannelSaveData.ChannelIds parsed = null;

            try {
                parsed = JSON.parseObject(json, ChannelSaveData.ChannelIds.class);
            } catch (Throwable e) {
                e.printStackTrace();
                LOG.I("fetch_url", e.toString());
            }

            if (parsed != null && parsed.channelIds != null) {
                for (int i = 0; i < parsed.channelIds.size(); ++i) {
                    ids.add(parsed.channelIds.get(i));
                }
            }
        }

        return ids;
    }

    /**
     * Text that is not a JSON array gives an empty list. Otherwise, elements are parsed in array
     * order and that order is kept.
     */
    public static ArrayList<Channel> parseChannelList(String json, int mode) {
        ArrayList channels = new ArrayList();

        if (!TextUtils.isEmpty(json)) {
            JSONArray array;
            try {
                array = new JSONArray(json);
            } catch (JSONException e) {
                array = null;
                e.printStackTrace();
            }

            if (array != null) {
                int i = 0;

                while (true) {
                    if (i >= array.length()) {
                        break;
                    }
                    JSONObject object = array.optJSONObject(i);
                    Channel channel = parseChannel(object, mode);
                    // the read club channel and "2X2X" are left out of the list
                    if (channel != null && !"ch_readClub".equals(channel.id) && !"2X2X".equals(channel.id)) {
                        channels.add(channel);
                    }

                    ++i;
                }
            }
        }

        return channels;
    }

    /**
     * The sortIndex key is written only in mode 2, matching parseChannel. A null list gives "[]".
     * The catch sits outside the loop, so a JSONException stops the loop and returns only the
     * channels already written.
     */
    public static String toJson(ArrayList<Channel> dmlist, int mode) {
        JSONArray array = new JSONArray();
        int count = 0;

        try {
            if (dmlist != null) {
                count = dmlist.size();
            }

            for (int i = 0; i < count; ++i) {
                JSONObject jsonObject = new JSONObject();
                Channel list = dmlist.get(i);
                jsonObject.put("id", list.id);
                jsonObject.put("isEdit", list.isEditable);
                jsonObject.put("showNewIcon", list.showNewIcon);
                jsonObject.put("url", list.url);
                jsonObject.put("name", list.name);
                if (mode == 2) {
                    jsonObject.put("sortIndex", list.sortIndex);
                }

                jsonObject.put("preferenceKey", list.preference);
                jsonObject.put("isNative", list.isNative);
                array.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array.toString();
    }

    /**
     * The URL is built in order: base parameters, then the raw suffix, then "&aaid=" plus the ZID
     * when the ZID is non-empty. The response goes to the caller's listener.
     */
    public void fetchChannelList(OnHttpEventListener listener, String suffix) {
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.enableGZip();
        httpChannel.setOnHttpEventListener(listener);
        String url = URL.appendURLParam(URL.URL_CHANNEL_NAV);
        if (!TextUtils.isEmpty(suffix)) {
            url = url + suffix;
        }

        String zid = ZIDManager.getInstance().getZID(APP.getAppContext());
        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "ChannelProvider: getChannelData aaid --> " + zid);
        }

        if (!TextUtils.isEmpty(zid)) {
            url = url + "&aaid=" + zid;
        }

        httpChannel.getUrlString(url);
    }


    /**
     * Returns null unless the text parses and "code" is 0; a missing code counts as -1, which also
     * gives null. Missing body fields become an empty string or 0.
     */
    public ChannelSaveData parseChannelData(String json) {
        ChannelSaveData data = null;

        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            object = null;
            e.printStackTrace();
        }

        if (object != null && object.optInt("code", -1) == 0) {
            data = new ChannelSaveData();
            JSONObject body = object.optJSONObject("body");
            data.myChannel = body.optString("myChannel");
            data.preferenceKey = body.optString("preferenceKey");
            data.timestamp = body.optLong("timestamp");
            data.time = body.optLong("time");
            data.lastSupportVersion = body.optLong("lastSupportVersion");
        }

        return data;
    }

    private ChannelProvider() {
    }

    private static class ProviderHolder {

        private static final ChannelProvider INSTANCE = new ChannelProvider();

    }

    public class ChannelKeys {
        static final String CHANNEL_LIST = "channel_list";
        static final String TIMESTAMP = "timestamp";

    }

}
