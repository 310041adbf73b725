/*
 * Keeps the user's push frequency in step with the server. requestPushFrequency reads the
 * recommended value from the user-config endpoint and stores it in SPHelper under
 * "PushFrequencyType", and reportPushFrequency sends a chosen value to the user-setting endpoint
 * and only logs the result. resetPushLeadState zeroes the show counts and times of three push
 * prompts and sets that stored value to "2". Both requests build a usr map, add sign parameters
 * and turn the map into a query with UrlBuilder.buildQuery.
 */
package app.push;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推送频率
 */
public class PushFrequency {

    private static final String TAG = "PushFrequencyFetcher_open_push";

    /**
     * 获取用户的推送频率
     */
    public static void requestPushFrequency() {
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int msgID, Object obj, Object... params) {
                // msgID 0 is only logged. msgID 5 carries the response, read with String.valueOf,
                // so a null becomes the text "null" and fails parsing.
                switch (msgID) {
                    case 0:
                        LOG.D(TAG, "获取推送频率 PluginRely.HTTP_EVENT_ON_ERROR");
                        break;
                    case 5:
                        String json = String.valueOf(obj);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject body = jsonObject.optJSONObject("body");
                            // optJSONObject returns null when "body" is missing or not an object.
                            // The NullPointerException from optString is then caught below and
                            // logged like a parse error.
                            String recommend = body.optString("recommend");

                            // 获取到的推送频率不为空时存储
                            if (!TextUtils.isEmpty(recommend)) {
                                SPHelper.getInstance().setString("PushFrequencyType", recommend);
                                LOG.D(TAG, "获取推送频率并保存  recommend = " + recommend);
                            }
                        } catch (Exception e) {
                            LOG.D(TAG, "获取推送频率 解析错误 e = " + e.toString());
                        }

                        break;
                    default:
                        break;
                }
            }
        };

        Map<String, String> splist = new HashMap<String, String>();
        splist.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(splist);
        // buildQuery is told to skip "usr", so the user name sits in the map but does not appear
        // in the query string.
        String url = PluginRely.appendURLParam(URL.URL_USER_CONFIG + UrlBuilder.buildQuery(splist, "usr"));

        LOG.D(TAG, "获取推送频率 url  =  " + url);
        PluginRely.getUrlString(false, url, listener, null);
    }

    /**
     * 上报推送频率数据
     *
     * @param recommend 推送频率
     */
    public synchronized static void reportPushFrequency(String recommend) {
        // The method is synchronized on PushFrequency.class, so concurrent calls set up their
        // requests one after another.
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {

            @Override
            public void onHttpEvent(int msgID, Object obj, Object... params) {
                switch (msgID) {
                    case 0:
                        LOG.E(TAG, "推送频率上报失败 PluginRely.HTTP_EVENT_ON_ERROR");
                        break;
                    case 5:
                        try {
                            JSONObject jobj = new JSONObject(obj.toString());
                            // optInt yields 0 when "code" is missing, so such a reply is logged as
                            // a success, while any non-zero code is logged as a failure.
                            int code = jobj.optInt("code");

                            switch (code) {
                                case 0:
                                    LOG.E(TAG, "推送频率上报成功");
                                    break;
                                default:
                                    LOG.E(TAG, "推送频率上报失败1 code=" + code);
                                    break;
                            }
                        } catch (Exception e) {
                            LOG.E(TAG, "推送频率上报失败 e = " + e);
                        }
                        break;
                }
            }
        };

        Map<String, String> splist = new HashMap<String, String>();
        splist.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(splist);
        // act and value are added after addSignParam has run. A null or empty recommend is dropped
        // by buildQuery, and the request then carries no value parameter.
        splist.put("act", "recommend");
        splist.put("value", recommend); // 推送频率


        String push_url = PluginRely.appendURLParam(URL.URL_USER_SETTING + UrlBuilder.buildQuery(splist, "usr"));
        LOG.E(TAG, "推送频率上报 url = " + push_url);

        // 发送数据到服务器
        PluginRely.getUrlString(true, push_url, listener, null);
    }

    /**
     * 重置通知开启提示条件
     */
    public static void resetPushLeadState() {
        LOG.D(TAG, "重置通知开启提示条件");
        SPHelper.getInstance().setInt("ReadPagePushLeadShowCount", 0);
        SPHelper.getInstance().setInt("FeedbackPagePushLeadShowCount", 0);
        SPHelper.getInstance().setInt("UserCenterPushLeadShowCount", 0);
        SPHelper.getInstance().setLong("ReadPagePushLeadShowTime", 0L);
        SPHelper.getInstance().setLong("FeedbackPagePushLeadShowTime", 0L);
        SPHelper.getInstance().setLong("UserCenterPushLeadShowTime", 0L);

        // Same key that requestPushFrequency writes, so a later fetch with a non-empty recommend
        // overwrites this "2".
        SPHelper.getInstance().setString("PushFrequencyType", "2");  // 重置推送频率
    }
}
