/*
 * Stores and loads binary DRM core data in shared preferences, and fetches a server timestamp over
 * HTTP. Core bytes are saved as Base64 under keys that carry SP_KEY_PREFIX, and are read back only
 * into a caller buffer of matching length. getTimeStamp checks the network, builds the URL with
 * its host replaced by an IP, and starts an asynchronous request. The listener parses the JSON
 * reply and passes the outcome to the callback set through setCallback. When no timestamp can be
 * parsed, the URL and raw reply are also sent as a custom error report.
 */
package com.torbedor.iReader.core.drm;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;

import org.json.JSONObject;

import app.dns.DnsManager;

public class DRMHelper {
    /**
     * Read only when an event arrives, so it can still be set after getTimeStamp starts; while
     * null, results are dropped, though the error report is still sent.
     */
    private TimeStampCallback   callback;
    /**
     * Replaced on every getTimeStamp call, so it holds only the latest request.
     */
    private HttpChannel         httpChannel;
    /**
     * Keeps DRM entries apart from other preference keys; for example, key "42" is stored under
     * "DRM_CORE_PREFIX_42".
     */
    public static final String  SP_KEY_PREFIX = "DRM_CORE_PREFIX_";


    /**
     * Returns body.timeStamp only when "code" is 0; any other code, a missing field, or malformed
     * or null JSON gives null, because every exception is caught here.
     */
    private String parseTimeStamp(String json) {
        String  time      = null;
        try {
            JSONObject jobj   = new JSONObject(json);
            int        status = jobj.getInt("code");
            if (status == 0) {
                JSONObject  obj  = jobj.getJSONObject("body");
                time = obj.getString("timeStamp");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    @Keep
    public static boolean getDrmCore(String key, byte[] core) {
        if (TextUtils.isEmpty(key) || core == null) {
            return false;
        }
        key = SP_KEY_PREFIX + key;
        String core_64 = SPHelper.getInstance().getString(key, null);
        if (core_64 == null)
            return false;
        byte[] core_new = Base64.decode(core_64, Base64.DEFAULT);
        if (core_new.length != core.length)
            return false;
        System.arraycopy(core_new, 0, core, 0, core.length);
        return true;
    }

    /**
     * Overwrites any earlier value for the key; the Base64.DEFAULT flag matches the one getDrmCore
     * decodes with.
     */
    @Keep
    public static void setDrmCore(String key, byte[] core) {
        key = SP_KEY_PREFIX + key;
        String core_base = new String(Base64.encode(core, Base64.DEFAULT));
        SPHelper.getInstance().setString(key, core_base);
    }

    public void getTimeStamp() {
        LOG.time("DRMHelper getTimeStamp 1");
        int netType = DeviceInfor.getNetTypeImmediately(APP.getAppContext());
        // A net type of -1 ends the call at once with onError(null), and no request is made.
        if (netType == -1) {
            if (callback != null) {
                callback.onError(null);
            }
            return;
        }
        LOG.time("DRMHelper getTimeStamp 2");
        httpChannel = new HttpChannel();
        LOG.time("DRMHelper getTimeStamp 2.1");
        LOG.time("DRMHelper getTimeStamp 2.2");
        String url = URL.appendURLParamNoSign(URL.URL_DRM_TIMESTAMP);
        LOG.time("DRMHelper getTimeStamp 2.3");
        // Declared final so the listener can put the exact requested URL into the error report.
        final String fUrl = DnsManager.getInstance().replaceHostWithIp(url);
        LOG.time("DRMHelper getTimeStamp 2.4\nurl: " + fUrl);
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventID, Object obj) {

                switch (eventID) {
                case 5: // request finished
                    LOG.E("time_Stamp", "getTimeStamp : " + obj);
                    String data      = (String) obj;
                    String timeStamp = parseTimeStamp(data);
                    // An empty or null timestamp, including a non-zero "code", goes to onError
                    // with the raw reply.
                    if (!TextUtils.isEmpty(timeStamp) && callback != null) {
                        callback.onComplete(timeStamp);
                    } else if (callback != null) {
                        callback.onError(obj!= null?data:null);
                    }
                    // Runs whether or not a callback is set.
                    if(TextUtils.isEmpty(timeStamp)){
                        HashMap<String, String> params = new HashMap<>();
                        params.put( "url", fUrl);
                        params.put( "net_result", data);
                        PluginRely.reportCustomErr("接口响应信息", " drm_time_result", params);
                    }
                    break;
                case 0: // request failed
                    if (callback != null) {
                        callback.onError(obj!= null?(String) obj:null);
                    }
                    break;
                }

            }
        });
        // Returns before the reply arrives; results come only through the listener.
        httpChannel.getUrlString(fUrl);
        LOG.time("DRMHelper getTimeStamp 3");
    }

    public void setCallback(TimeStampCallback callback) {
        this.callback = callback;
    }
}
