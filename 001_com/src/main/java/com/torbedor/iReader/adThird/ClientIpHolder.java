/*
 * Keeps the client's public IP address in a static field that load() seeds from shared preferences
 * and then refreshes with an asynchronous HTTP request. getClientIp() returns whatever is held
 * now, and starts a new request when the value is empty, so early callers may get an empty string.
 * A reply counts only when its JSON "code" is 0, and the IP is then taken from "body". saveIp()
 * writes a new value to memory and preferences only when it is non-empty and differs from the
 * current one.
 */
package com.torbedor.iReader.adThird;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取客户端的访问IP地址
 */
public class ClientIpHolder {

    private static String clientIp = "";

    /**
     * The request is asynchronous, so this call still returns the old (possibly empty) value; a
     * fetched IP only shows up on a later call.
     */
    public static String getClientIp() {
        if (TextUtils.isEmpty(clientIp)) {
            requestIp();
        }
        return clientIp;
    }

    public static void load() {
        // The saved value under key "Ip" serves until the network reply arrives; the current value
        // is the default when nothing was stored.
        clientIp = SPHelper.getInstance().getString("Ip", clientIp);
        requestIp();
    }

    private static void parseIpResponse(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        String ip;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);
            // optInt returns 0 when "code" is absent, so a reply without a code is treated as
            // success.
            int code = jsonObject.optInt("code");
            if (code != 0) {
                return;
            }
            ip = jsonObject.optString("body");
            saveIp(ip);
        } catch (JSONException ignore) {
        }
    }

    private static void requestIp() {
        if (!NetUtil.isNetworkAvailable()) {
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object msg) {
                // 5: request finished
                if (event == 5) {
                    parseIpResponse((String) msg);
                }
            }
        });
        String requestUrl = URL.appendURLParam("https://service.example/api/client/addr");
        channel.getUrlString(requestUrl, 2, 1);
    }

    private static void saveIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        // Skipping an unchanged IP avoids a needless preference write.
        if (ip.equals(clientIp)) {
            return;
        }

        clientIp = ip;
        SPHelper.getInstance().setString("Ip", clientIp);
    }
}
