/*
 * Sends the gold-task HTTP requests: fetching configuration, fetching a task's draw time, fetching
 * a task's status, and posting a reward once a reading task is done. Each method builds a query
 * from a params map that starts with the user name and passes through a signing helper, appends
 * the common parameters and box id through PluginRely, and hands a listener to getUrlString or,
 * for the reward, postUrlString. fetchConfig and fetchDrawTime each keep a boolean flag that makes
 * a second call during their request return without doing anything; fetchTaskStatus and
 * uploadTaskReward have no such flag. Replies are passed on as raw strings, except the draw time,
 * which is read out of the JSON body.
 */
package app.gold;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

import app.antifraud.AntiFraudManager;
import app.push.UrlBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * URL:
 * 1. {@value URL#URL_GOLD_CONFIG} 获取配置数据
 * 2. {@value URL#URL_GOLD_STATUS} 获取用户任务完成状态等信息
 * 3. {@value URL#URL_GOLD_PUSH} 阅读任务完成之后POST发放奖励给服务器
 */
public class GoldTaskHttp {

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;

    /** http请求结果的回调 */
    interface TaskResultCallback {
        int ERROR_UNKNOWN = -1;
        int ERROR_NETWORK = -2;
        int ERROR_SERVICE = -3;

        void onSuccess(String result);
        void onFail(int errCode, String msg);
    }

    /** 获取领取时间时的回调 */
    public interface DrawTimeCallback {
        int ERROR_UNKNOWN = -1;
        int ERROR_NETWORK = -2;
        int ERROR_SERVICE = -3;

        void onDrawTime(long drawTime);
        void onFail(int errCode, String msg);
    }

    /**
     * Set when fetchConfig starts a request and set back to false only on events 0 and 5.
     */
    private boolean fetching;

    /**
     * 获取配置数据.
     * <p>
     * 注意:
     *  请求进行中时再次调用会被直接忽略, 其回调不会执行;
     *  请求失败时不会回调{@link TaskResultCallback#onFail(int, String)}.
     * </p>
     * @param type 配置类型
     */
    public void fetchConfig(String type, TaskResultCallback callback) {

        // A call made while a request is in flight returns at once, and its callback is never
        // invoked.
        if (fetching) {
            return;
        }

        fetching = true;

        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(params);
        String query = UrlBuilder.buildQuery(params, "usr");

        String fetchurl = URL.URL_GOLD_CONFIG + query;
        fetchurl = PluginRely.appendURLParamAndBoxId(fetchurl);
        // type is added after the box id, so it ends the URL.
        fetchurl += "&type=" + type;
        LOG.I("Gold2", "fetchurl=" + PluginRely.appendURLParamAndBoxId(fetchurl));

        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int i, Object o, Object... objects) {
                switch (i) {
                    case 0:
                        fetching = false;
                        break;
                    case 5:
                        // The raw reply string is passed on unparsed. The flag is cleared only
                        // after onSuccess returns, so a fetchConfig call made from inside
                        // onSuccess is still ignored.
                        if (callback != null) {
                            callback.onSuccess((String)o);
                        }
                        fetching = false;
                        break;
                }
            }
        };
        PluginRely.getUrlString(true, false,
                PluginRely.appendURLParamAndBoxId(fetchurl), httpListener, null);
    }

    /**
     * Guards fetchDrawTime the way fetching guards fetchConfig.
     */
    private boolean drawTimeFetching;

    /**
     * 获取任务对应的领取时间
     */
    public void fetchDrawTime(GoldTasknd tasknd, DrawTimeCallback drawTimeCallback) {

        // A null task or a request already in flight returns with no callback at all.
        if (drawTimeFetching || tasknd == null) {
            return;
        }

        drawTimeFetching = true;

        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        BaseAccountHandler.signWithServerTimeNoUrl(params);
        String query = UrlBuilder.buildQuery(params, "usr");

        String fetchurl = URL.URL_GOLD_STATUS + query;
        fetchurl = PluginRely.appendURLParamAndBoxId(fetchurl);
        // The task's group id is sent as taskId, next to its type.
        fetchurl += "&type=" + tasknd.getType() + "&taskId=" + tasknd.getGroupId();
        LOG.I("time_stamp_Gold2", "getDrawTime：fetchurl = " + PluginRely.appendURLParamAndBoxId(fetchurl));

        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int i, Object o, Object... objects) {
                switch (i) {
                    case 0:
                        LOG.I("time_stamp_Gold2", "getDrawTime：onHttpEvent: error");
                        drawTimeFetching = false;
                        if (drawTimeCallback != null) {
                            drawTimeCallback.onFail(DrawTimeCallback.ERROR_NETWORK, "网络错误");
                        }
                        break;
                    case 5:
                        LOG.I("time_stamp_Gold2", "getDrawTime：onHttpEvent: " + o.toString());
                        // Cleared before parsing, unlike fetchConfig, so a new fetchDrawTime call
                        // made from onDrawTime is accepted. A non-zero code, a missing body or
                        // drawTime, or a JSON error ends without any callback.
                        drawTimeFetching = false;
                        try {
                            JSONObject result = new JSONObject((String)o);
                            int code = result.optInt("code");
                            if (code == 0) {
                                JSONObject body = result.optJSONObject("body");
                                if (body != null && body.has("drawTime") && drawTimeCallback != null) {
                                    drawTimeCallback.onDrawTime(body.optLong("drawTime"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        PluginRely.getUrlString(true, false,
                PluginRely.appendURLParamAndBoxId(fetchurl), httpListener, null);

    }

    /**
     * Variant with no in-flight flag that fixes type to 1, sends the reading task's getInCrId as
     * taskId, and passes every raw HTTP event straight to the caller's listener.
     */
    public void fetchTaskStatus(ReadGoldTask task, PluginRely.IPluginHttpListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        BaseAccountHandler.signWithServerTimeNoUrl(params);
        String query = UrlBuilder.buildQuery(params, "usr");

        String fetchurl = URL.URL_GOLD_STATUS + query;
        fetchurl = PluginRely.appendURLParamAndBoxId(fetchurl);
        fetchurl += "&type=1" + "&taskId=" + task.getInCrId();

        PluginRely.getUrlString(true, false,
                PluginRely.appendURLParamAndBoxId(fetchurl), listener, null);
    }

    /**
     * 阅读任务完成之后POST发放奖励给服务器.
     * @param tasknd 任务信息
     * @param coin 金币数量
     * @param modeType 奖励方式
     * @param callback 结果回调
     */
    public void uploadTaskReward(GoldTasknd tasknd, int coin, int modeType, TaskResultCallback callback) {

        // The user name is taken from Account here, while the other requests take it from
        // PluginRely.
        String userName = Account.getInstance().getUserName();

        Map<String, String> params = new HashMap<>();
        params.put("usr", userName);
        PluginRely.addSignParam(params);
        params.put("type", String.valueOf(tasknd.getType()));
        // modeType is sent unchanged as the subType query parameter, next to the task type.
        params.put("subType", String.valueOf(modeType));

        try {
            JSONObject postData = new JSONObject();
            // The reward details travel in the POST body as data= followed by JSON such as
            // {"incrId":5,"coin":20} for group 5 and 20 coins, while user, type, subType and
            // signing fields go in the query.
            postData.put("incrId", tasknd.getGroupId());
            postData.put("coin", coin);

            String smid = AntiFraudManager.getBoxId();
            // smboxid has to be put into params before buildQuery runs to reach the URL; an empty
            // id is left out.
            if (!TextUtils.isEmpty(smid)) {
                params.put("smboxid", smid);
            }
            String query = UrlBuilder.buildQuery(params, "usr");

            String url = URL.URL_GOLD_PUSH + query;
            url = PluginRely.appendURLParamAndBoxId(url);
            LOG.I("Gold2", "uploadurl=" + URL.appendURLParam(url) + "&data=" + postData.toString());

            PluginRely.postUrlString(false, PluginRely.appendURLParam(url),
                    new PluginRely.IPluginHttpListener() {
                        @Override
                        public void onHttpEvent(int i, Object o, Object... objects) {
                            switch (i) {
                                case 0:
                                    if (callback != null) {
                                        callback.onFail(TaskResultCallback.ERROR_NETWORK, "网络错误");
                                    }
                                    break;
                                case 5:
                                    // With no callback the reply is neither delivered nor logged.
                                    if (callback != null) {
                                        callback.onSuccess((String)o);
                                        LOG.I("Gold2", "upload result:" + o);
                                    }
                                    break;
                            }

                        }
                    }, null, "data=" + postData.toString());

        } catch (Exception e) {
            // A failure while building the request is only logged, and the callback receives
            // nothing.
            LOG.e(e);
        }

    }

}
