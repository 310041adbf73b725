/*
 * Asks the server for an ad reward, or for the status of one, and reports the outcome through a
 * callback. Each public request builds a parameter map with the user name, id and position, hands
 * it to the sign step, appends it to the URL as a query and sends it through PluginRely with a
 * listener. The listener treats event 0 as a network failure and event 5 as the response. A parse
 * method reads that response as JSON: a nonzero "code", a missing "body" or invalid JSON becomes a
 * failure, and the body's numbers go to the success callback. Callbacks may be null, and every
 * call site checks for that.
 */
package com.torbedor.iReader.ad.help;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.push.UrlBuilder;

public class AdRewardFetcher {
    private static final String TAG = "AdRewardFetcher";
    /**
     * Passed to RewardCallback.onFail when there is no response or it is not valid JSON; codes
     * from the server are passed through unchanged.
     */
    public static final int ERROR_CODE = -1;
    public static final String FETCH_FAILED_MESSAGE = "奖励信息获取失败，请稍后重试";
    private void logMessage(String message) {
        LOG.I(TAG, message);
    }

    private void parseRewardResponse(String data, final RewardCallback callback) {
        if (TextUtils.isEmpty(data)) {
            if (callback != null) {
                callback.onFail(ERROR_CODE, FETCH_FAILED_MESSAGE);
            }
            return;
        }
        try {
            JSONObject responseJson = new JSONObject(data);
            // optInt yields 0 when "code" is absent, so a response without a code is read as
            // success and goes on to the body check; optString likewise gives "" for a missing
            // "msg".
            int code = responseJson.optInt("code");
            String msg = responseJson.optString("msg");
            if (code != 0) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
                return;
            }
            JSONObject jsonObject = responseJson.optJSONObject("body");
            // code is 0 at this point, so onFail receives 0 together with the server's message,
            // even though this path is a failure.
            if (jsonObject == null) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
                return;
            }
            // Missing body fields read as 0; for example, {"code":0,"body":{}} gives onSuc(0, 0,
            // 0).
            int receivedGold = jsonObject.optInt("receivedGold");
            int goldNum = jsonObject.optInt("goldNum");
            int status = jsonObject.optInt("status");
            if (callback != null) {
                callback.onSuc(receivedGold, goldNum, status);
            }
        } catch (JSONException e) {
            logMessage("JSONException:" + e);
            if (callback != null) {
                callback.onFail(ERROR_CODE, FETCH_FAILED_MESSAGE);
            }
        }
    }

    /**
     * Makes the same checks as parseRewardResponse, but onFail takes no arguments, so a caller
     * cannot tell an empty response from a server error.
     */
    private void parseRewardStatusResponse(String data, final RewardStatusCallback callback) {
        if (TextUtils.isEmpty(data)) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        try {
            JSONObject responseJson = new JSONObject(data);
            int code = responseJson.optInt("code");
            if (code != 0) {
                if (callback != null) {
                    callback.onFail();
                }
                return;
            }
            JSONObject jsonObject = responseJson.optJSONObject("body");
            if (jsonObject == null) {
                if (callback != null) {
                    callback.onFail();
                }
                return;
            }
            int receivedGold = jsonObject.optInt("receivedGold");
            int status = jsonObject.optInt("status");
            if (callback != null) {
                callback.onSuccess(receivedGold, status);
            }
        } catch (JSONException e) {
            logMessage("JSONException:" + e);
            if (callback != null) {
                callback.onFail();
            }
        }
    }

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;

    public interface RewardCallback {
        void onSuc(int receivedGold, int goldNum, int status);

        void onFail(int code, String msg);
    }

    public interface RewardStatusCallback {
        void onSuccess(int receivedGold, int status);

        void onFail();
    }
    /**
     * The empty ECPM leaves "reward_ecpm" out of the request. goldNum is always converted to text,
     * so "gold_num" is always sent; 0, for example, is sent as "0".
     */
    public void fetchReward(String type, String pos, int goldNum, RewardCallback callback){
        requestReward(type, pos, "", String.valueOf(goldNum),callback);
    }

    public void requestReward(String type, String pos, String rewardEcpm, String goldNum, final RewardCallback callback) {
        PluginRely.IPluginHttpListener mIPluginHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object msg, Object... args) {
                // Events other than 0 and 5 are ignored, and the callback is not called for them.
                switch (event) {
                    case 0:
                        if (callback != null) {
                            callback.onFail(ERROR_CODE, FETCH_FAILED_MESSAGE);
                        }
                        return;
                    case 5:
                        String bookshelfData = String.valueOf(msg);
                        logMessage("data" + bookshelfData);
                        parseRewardResponse(bookshelfData, callback);
                        return;
                }
            }
        };
        try {
            Map<String, String> params = new HashMap<>();
            params.put("usr", PluginRely.getUserName());
            params.put("id", type);
            params.put("position", pos);
            if (!TextUtils.isEmpty(rewardEcpm)) {
                params.put("reward_ecpm", rewardEcpm);
            }
            if (!TextUtils.isEmpty(goldNum)) {
                params.put("gold_num", goldNum);
            }
            String url = PluginRely.appendURLParam(URL.WELFARE_CLIENT_TASK_AD_REWARD);
            // Called after every parameter is in the map, so it sees the final set that buildQuery
            // then writes into the query.
            PluginRely.addSignParam(url, params);
            String request = url + "&" + UrlBuilder.buildQuery(params, "usr");
            logMessage("url:" + request);
            PluginRely.getUrlString(false, request, mIPluginHttpListener, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same request flow as requestReward, but against the status URL with only user,
     * id and position, and the response is parsed by parseRewardStatusResponse.
     */
    public void fetchRewardStatus(String id, String position, final RewardStatusCallback callback) {
        PluginRely.IPluginHttpListener mIPluginHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object msg, Object... args) {
                switch (event) {
                    case 0:
                        if (callback != null) {
                            callback.onFail();
                        }
                        return;
                    case 5:
                        String bookshelfData = String.valueOf(msg);
                        logMessage("data" + bookshelfData);
                        parseRewardStatusResponse(bookshelfData, callback);
                        return;
                }
            }
        };
        try {
            String url = URL.WELFARE_CLIENT_TASK_AD_REWARD_STATUS;
            url = PluginRely.appendURLParam(url);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("usr", PluginRely.getUserName());
            params.put("id", id);
            params.put("position", position);
            PluginRely.addSignParam(url, params);
            String request = url + "&" + UrlBuilder.buildQuery(params, "usr");
            logMessage("url:" + request);
            PluginRely.getUrlString(false, request, mIPluginHttpListener, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
