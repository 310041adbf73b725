/*
 * Requests the user's completion status for one task type, turns the matching reward list in the
 * reply into ConfigItem objects and delivers them on the UI thread. fetchStatusByType builds the
 * request URL, sends it through PluginRely and handles the reply in an anonymous listener;
 * fetchStatus is the same call with type 1006. The callback is kept in a field that both the
 * success path and notifyFailure read only when their UI-thread runnable runs, so the result of a
 * request still in flight goes to the callback passed most recently. On success the list is stored
 * in ContinueReadCoinManager before the callback sees it. Each failure arrives as a code and
 * message, and most of them are also sent through reportError.
 */
package app.gold;

import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.PopReportInfo;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.push.UrlBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

public class GoldStatusFetcher {

    /**
     * Overwritten by every fetchStatusByType call and read later on the UI thread, rather than
     * captured per request.
     */
    private StatusCallback callback;

    /**
     * Both methods are only ever invoked from runnables posted with PluginRely.runOnUiThread.
     * failCode is either one of the negative local codes or the non-zero code taken from the
     * server reply.
     */
    public interface StatusCallback {
        void onSuccess(List<ConfigItem> data);
        void onFail(int failCode, String msg);
    }

    /**
     * 拉接口
     * 用户任务完成状态信息
     */
    public void fetchStatusByType(String bookId, int task_type, StatusCallback callback) {

        this.callback = callback;

        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        // task_type is appended after the common parameters and box id, so it is already part of
        // the URL handed to the signer below.
        String url = PluginRely.appendURLParamAndBoxId(URL.URL_OPEN_BOOK_CONFIG) + "&task_type=" + task_type;
        // The signer receives both the URL and the params map and runs before buildQuery, so
        // whatever it puts into params ends up in the query string.
        BaseAccountHandler.signWithServerTime(url,params);
        String query = UrlBuilder.buildQuery(params, "usr");

        String fetchurl = url + "&" + query;
        LOG.I("time_stamp_Gold2", "getGoldStatus：url = " + PluginRely.appendURLParamAndBoxId(fetchurl));

        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int i, Object o, Object... objects) {
                // Event 0 is handled as a network failure (code -2), and event 5 as a reply whose
                // text is in o; any other event code falls through the switch and no callback
                // fires for it.
                switch (i) {
                    case 0:

                        LOG.I("time_stamp_Gold2", "getGoldStatus：onHttpEvent: error");
                        notifyFailure(-2, "网络异常，稍后重试");
                        break;
                    case 5:

                        try {
                            LOG.I("time_stamp_Gold2", "getGoldStatus：onHttpEvent: data = " + o.toString());

                            JSONObject bodyObj = null;
                            JSONObject respObj = new JSONObject(String.valueOf(o));
                            // A reply without a numeric code reads as -1, which is not 0, so it
                            // takes the else branch and is forwarded as failure -1 with the
                            // reply's msg.
                            int respCode = respObj.optInt("code", -1);

                            if (0 == respCode) {
                                // 成功返回数据
                                bodyObj = respObj.optJSONObject("body");

                                if (null == bodyObj) {

                                    reportError("接口响应信息", fetchurl, respObj.toString(), null);
                                    notifyFailure(-4, "body == null");
                                    return;
                                }

                                // 倍数信息加入到 具体的任务item 信息之中
                                JSONArray configArray = bodyObj.optJSONArray("config");
                                // An empty config array is treated like a missing one: the reply
                                // is reported and the request fails with -5.
                                if (null == configArray || configArray.length() == 0) {
                                    reportError("接口响应信息", fetchurl, respObj.toString(), null);
                                    notifyFailure(-5, "未获取到任务完成状态");
                                    return;
                                }
                                // 当前有翻倍 动调弹窗
                                JSONArray readArray = null;
                                final int  configLength = configArray.length();
                                // Only the first config entry whose task_type equals the requested
                                // type is used, and the break ends the scan there. A non-object
                                // entry makes optJSONObject return null, and the resulting
                                // exception ends in the catch below with code -3.
                                for (int numb = 0 ;numb < configLength; numb++) {

                                    JSONObject configObject = configArray.optJSONObject(numb);
                                    if(configObject.optInt("task_type") == task_type) {

                                        readArray = configObject.optJSONArray("reward_list");

                                        PopReportInfo popReportInfo = PopReportInfo.parseGoldTaskConfig(configObject);
                                        if (popReportInfo != null) {
                                            // The multiplier window and factor are copied into
                                            // every reward_list entry so the conversion loop
                                            // further down can read them from each entry as if the
                                            // server had sent them. This happens only when
                                            // PopReportInfo yields an object and the list is
                                            // non-empty.
                                            if(readArray != null && readArray.length() > 0) {
                                                LOG.I("动调弹窗", "当前有翻倍 任务 getGoldStatus 调用 ");
                                                LOG.I("动调弹窗", "当前有翻倍 开始时间  ：  "+ popReportInfo.getMultipleStartTime());
                                                LOG.I("动调弹窗", "当前有翻倍 结束时间 ：  "+ popReportInfo.getMultipleEndTime());
                                                LOG.I("动调弹窗", "当前有翻倍 翻倍因子 ：  "+ popReportInfo.getMultipleStatus());
                                                final int  readListCount = readArray.length();
                                                for (int i1 = 0; i1 < readListCount ; i1++){
                                                    readArray.optJSONObject(i1).put("multiple_start_time", popReportInfo.getMultipleStartTime());
                                                    readArray.optJSONObject(i1).put("multiple_end_time", popReportInfo.getMultipleEndTime());
                                                    readArray.optJSONObject(i1).put("multiple_status", popReportInfo.getMultipleStatus());
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }


                                // -6 covers both a type with no matching config entry and a
                                // matching entry whose reward_list is absent or empty; unlike -4
                                // and -5, nothing goes to reportError here.
                                if (null == readArray || readArray.length() == 0) {
                                    // 接口返回数据中未获取到合适的 “阅读计时列表”
                                    notifyFailure(-6, "未获取到任务完成状态");
                                    return;
                                }

                                final List<ConfigItem> readConfigList = new ArrayList<>();


                                final int configLenght = readArray.length();
                                for (int i1 = 0; i1 < configLenght; i1++) {
                                    JSONObject configObj = readArray.optJSONObject(i1);

                                    ConfigItem readingTaskBean = new ConfigItem();
                                    readingTaskBean.setId(configObj.optString("sub_id"));
                                    readingTaskBean.setTime(configObj.optInt("read_time"));
                                    readingTaskBean.setCoin(configObj.optInt("reward_amount"));
                                    int doneStatus = configObj.optInt("done_status");
                                    int rewardStatus = configObj.optInt("reward_status");
                                    // reward_status 2 gives 1 whatever done_status is; done_status
                                    // 2 with reward_status 1 gives 2; anything else gives 0. For
                                    // example done 2 and reward 1 becomes 2, done 2 and reward 2
                                    // becomes 1, done 1 and reward 0 becomes 0.
                                    readingTaskBean.setStatus(rewardStatus == 2 ? 1 : (doneStatus == 2 && rewardStatus == 1) ? 2 : 0);
                                    readingTaskBean.setType(configObj.optInt("task_type"));
                                    int doneTime = configObj.optInt("done_time");
                                    readingTaskBean.setDoneTime(doneTime);

                                    // 添加翻倍信息 (判断是否为翻倍任务)
                                    if(configObj.has("multiple_start_time") && configObj.has("multiple_end_time") && configObj.has("multiple_status")){
                                        long startTime = configObj.getLong("multiple_start_time");
                                        long endTime = configObj.getLong("multiple_end_time");
                                        long multipleNumb = configObj.getInt("multiple_status");
                                        if(startTime > 0 && endTime > 0 && multipleNumb > 0){
                                            readingTaskBean.setFactorStartTime(startTime);
                                            readingTaskBean.setFactorEndTime(endTime);
                                            readingTaskBean.setFactor(multipleNumb);
                                        }
                                    }
                                    readConfigList.add(readingTaskBean);
                                }

                                // 保存配置数据并回调结果
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The manager is updated before the callback, so code run
                                        // from onSuccess already sees the new list, and the update
                                        // happens even when no callback is set.
                                        ContinueReadCoinManager.setReadConfigs(readConfigList);

                                        if (GoldStatusFetcher.this.callback != null) {
                                            GoldStatusFetcher.this.callback.onSuccess(readConfigList);
                                        }
                                    }
                                });
                            } else {
                                reportError("接口响应信息", fetchurl, respObj.toString(), null);
                                notifyFailure(respCode, respObj.optString("msg"));
                            }
                        } catch (Exception e) {
                            // json解析异常或者数据处理异常
                            reportError("解析异常", fetchurl, String.valueOf(o), e);
                            notifyFailure(-3, "服务异常，稍后重试");
                        }

                        break;
                }
            }
        };
        // The request goes to fetchurl passed through appendURLParamAndBoxId once more, the same
        // string that is logged above.
        PluginRely.getUrlString(true, false,
                PluginRely.appendURLParamAndBoxId(fetchurl), httpListener, null);
    }

    public void fetchStatus(String bookId, StatusCallback callback) {
        fetchStatusByType(bookId, 1006, callback);
    }

    /**
     * Code and message are captured as finals and handed later, on the UI thread, to whatever
     * callback the field holds then; a null callback drops the failure.
     */
    private void notifyFailure(final int errCode, final String errMsg) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFail(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Sends the URL and the raw reply text as key-value info under the given type label and the
     * fixed tag read_task_status.
     */
    private void reportError(String type, String url, String content, Throwable tr) {
        HashMap<String, String> info = new HashMap<>();
        info.put("url", url);
        info.put("net_result", content);
        if(tr == null){
            tr = new Exception(type);
        }
        PluginRely.reportCustomErr(type, "read_task_status", info);
    }

}
