/*
 * Converts channel lists and channel-navigation responses between JSON text and model objects, and
 * sends the channel-navigation HTTP request. The instance methods go through a lazily created
 * singleton, while the conversion helpers are static and share no state. Passing pos 2 makes
 * toJson write sortIndex and makes parseChannels read it back, so both sides need the same pos to
 * keep sort order across a round trip. JSON errors are printed and swallowed, so callers get a
 * partial array, an empty list or null instead of an exception.
 */
package com.dorvadex.ddRead.channel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelNavInfo;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpEventListener;
import com.torbedor.net.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelProvider {
    public static final String PROVIDER_TAG = "Channel_provider";

    /**
     * The holder class is only initialised when getInstance first touches it, so the instance is
     * created lazily and JVM class initialisation makes that creation thread-safe.
     */
    private static class Holder {
        private static final ChannelProvider INSTANCE = new ChannelProvider();
    }

    public class Keys {
        static final String TIMESTAMP_KEY = "timestamp";
        static final String CHANNEL_LIST_KEY = "channel_list";
    }

    private ChannelProvider() {
    }

    public static ChannelProvider getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A null or empty list gives "[]". If a JSONException occurs partway through, the objects
     * already added are still returned.
     */
    public static String toJson(ArrayList<Channel> channels, int pos) {
        JSONArray array = new JSONArray();
        try {
            JSONObject obj;
            Channel ch;
            final int count = channels == null ? 0 : channels.size();
            for (int i = 0; i < count; i++) {
                obj = new JSONObject();
                ch = channels.get(i);
                obj.put("id", ch.id);
                obj.put("isEdit", ch.isEditable);
                obj.put("showNewIcon", ch.showNewIcon);
                obj.put("url", ch.url);
                obj.put("name", ch.name);

                // sortIndex is written only for pos 2, and parseChannel reads it under the same
                // condition.
                if (pos == 2) {
                    obj.put("sortIndex", ch.sortIndex);
                }
                obj.put("preferenceKey", ch.preference);
                obj.put("isNative", ch.isNative);
                array.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * Builds a text fragment with unquoted keys, placing each name verbatim between quotes. For
     * example, ["a","b"] gives navList: {\nchannel_ids: ["a","b"]}, and null gives navList:
     * {\nchannel_ids: []}.
     */
    public static String buildNavList(ArrayList<String> names) {
        StringBuilder sb = new StringBuilder();
        sb.append("navList: {\nchannel_ids: [");
        final int count = names == null ? 0 : names.size();
        for (int i = 0; i < count; i++) {
            sb.append("\"");
            sb.append(names.get(i));
            sb.append("\"");
            // A comma is added between items only, so there is never a trailing comma.
            if (i != (count - 1)) {
                sb.append(",");
            }
        }
        sb.append("]}");
        return sb.toString();
    }

    /**
     * The response is handed to callback. myChannel is concatenated raw after the common
     * parameters that appendURLParam adds, so any separator or encoding must already be in it.
     */
    public void requestChannelNav(HttpEventListener callback, String myChannel) {
        HttpRequest task = new HttpRequest();
        task.init();
        task.setListener(callback);
        String url = URL.appendURLParam(URL.URL_CHANNEL_NAV);
        if (!TextUtils.isEmpty(myChannel)) {
            url += myChannel;
        }
        task.request(url);
    }

    /**
     * Returns null when the JSON is malformed or when "code" is anything but 0; a missing code
     * defaults to -1 and is treated as a failure.
     */
    public ChannelNavInfo parseChannelResponse(String response) {
        ChannelNavInfo info = null;
        try {
            JSONObject data = new JSONObject(response);
            int code = data.optInt("code", -1);
            if (code == 0) {
                info = new ChannelNavInfo();
                JSONObject body = data.optJSONObject("body");
                // An empty body still yields an info object, with "" for the strings and 0 for the
                // longs, so opt lookups never run on null.
                if (body == null) {
                    body = new JSONObject();
                }
                info.myChannel = body.optString("myChannel");
                info.preferenceKey = body.optString("preferenceKey");
                info.timestamp = body.optLong("timestamp");
                info.time = body.optLong("time");
                info.lastSupportVersion = body.optLong("lastSupportVersion");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Binds the text with fastjson into ChannelNavInfo.ChannelIds. Null, empty, "[]" or
     * unparseable input returns an empty list, never null, and any Throwable from parsing is
     * logged.
     */
    public static ArrayList<String> parseChannelIds(String channelIdJson) {
        ArrayList<String> res = new ArrayList<String>();
        if (!TextUtils.isEmpty(channelIdJson) && !"[]".equals(channelIdJson)) {
            ChannelNavInfo.ChannelIds channelIds = null;
            try {
                channelIds = JSON.parseObject(channelIdJson, ChannelNavInfo.ChannelIds.class);
            } catch (Throwable e) {
                e.printStackTrace();
                LOG.I("fetch_url", e.toString());
            }
            if (channelIds != null && channelIds.channelIds != null) {
                for (int i = 0; i < channelIds.channelIds.size(); i++) {
                    String name = channelIds.channelIds.get(i);
                    res.add(name);
                }
            }
        }
        return res;
    }

    /**
     * Channels whose id is "ch_readClub" or "2X2X" are dropped. Null or empty text gives an empty
     * list, and malformed array text is printed and also yields an empty list.
     */
    public static ArrayList<Channel> parseChannels(String channels, int pos) {
        JSONArray array = null;
        JSONObject objcet = null;
        ArrayList<Channel> tmp = new ArrayList<Channel>();
        Channel channel;
        try {
            if (!TextUtils.isEmpty(channels)) {
                array = new JSONArray(channels);
                for (int i = 0; i < array.length(); i++) {
                    objcet = array.optJSONObject(i);
                    channel = parseChannel(objcet, pos);
                    if (channel != null && !"ch_readClub".equals(channel.id)
                            && !"2X2X".equals(channel.id)) {
                        tmp.add(channel);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * Missing keys fall back to "", false or 0. sortIndex defaults to -1 but is set only for pos
     * 2, so otherwise the Channel keeps its own default.
     */
    private static Channel parseChannel(JSONObject channelJson, int pos) {
        Channel channel = new Channel();
        channel.id = channelJson.optString("id");
        channel.name = channelJson.optString("name");
        channel.url = channelJson.optString("url");
        channel.type = channelJson.optString("type");
        channel.isEditable = channelJson.optBoolean("isEdit");
        channel.showNewIcon = channelJson.optBoolean("showNewIcon", false);
        if (pos == 2) {
            channel.sortIndex = channelJson.optInt("sortIndex", -1);
        }
        channel.preference = channelJson.optInt("preferenceKey");
        channel.isNative = channelJson.optBoolean("isNative");
        return channel;
    }
}
