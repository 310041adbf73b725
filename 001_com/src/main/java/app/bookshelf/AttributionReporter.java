/*
 * Sends an attribution request for the signed-in user with a type of usr, imei or oaid, and
 * retries once after a 15-second delay when it fails. report first runs shouldSkipReport, then
 * marks the instance as uploading and sends a GET through one lazily created channel. That
 * channel's listener sends failures to scheduleRetry and reply bodies to handleResponse. The
 * uploading flag, retryCount and the shared Timer link these steps: the outcome paths clear
 * uploading so a later report can run. A success stores a persistent flag that makes
 * shouldSkipReport skip later imei or oaid reports.
 */
package app.bookshelf;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AttributionReporter {

    private static final String ATTRIBUTION_TAG = "归因新";

    /**
     * Incremented by each scheduleRetry and not reset within an instance; the first attempt runs
     * at 0, one retry runs at 1, and the attempt at 2 is refused because 2 > MAX_RETRY.
     */
    private int retryCount = 0;

    /**
     * Delay in milliseconds between a failed attempt and its retry, 15 seconds.
     */
    private static final int RETRY_DELAY_MS = 15000;
    // 允许最多重试次数
    private static final int MAX_RETRY = 1;

    public static final String USER_KEY = "usr";
    public static final String IMEI_KEY = "imei";
    public static final String OAID_KEY = "oaid";
    public static final String TIME_KEY = "time";
    public static final String HOT_KEY = "hot";

    /**
     * Created on the first report that passes the checks and reused by every later request on this
     * instance.
     */
    private HttpChannel channel;
    /**
     * Once cancelled, a Timer cannot schedule again. After success or the retry limit, a later
     * scheduleRetry on this instance creates a new Timer.
     */
    private Timer timer = new Timer();
    /**
     * True from the moment a request is sent until its outcome is handled; while set,
     * shouldSkipReport refuses new reports so requests do not overlap.
     */
    private boolean uploading;
    /**
     * Rewritten on every sent request, so outcomes are handled against the latest type rather than
     * the type captured when the listener was built.
     */
    private String currentType;

    /**
     * Checks run in a fixed order and the first match wins; only the retry-limit branch has a side
     * effect, cancelling the timer so queued retries stop.
     */
    private boolean shouldSkipReport(String type) {
        LOG.I(ATTRIBUTION_TAG, ">>>>>>尝试发起请求,类型为:" + type + ",当前为第" + retryCount + "次");
        if (NetUtil2.isNetworkUnavailable()) {
            LOG.I(ATTRIBUTION_TAG, "网络异常，不上报，type=" + type);
            return true;
        }

        if(uploading){
            LOG.I(ATTRIBUTION_TAG, "正在上报中，不再上报，type=" + type);
            return true;
        }

        // Example: after two failures retryCount is 2, so the second retry's call lands here and
        // is refused.
        if (retryCount > MAX_RETRY) {
            LOG.I(ATTRIBUTION_TAG, "重试达到最大次数，不上报，type=" + type);
            timer.cancel();
            return true;
        }
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            LOG.I(ATTRIBUTION_TAG, "没有帐号，不上报，type=" + type);
            return true;
        }

        // The imei and oaid flags are written only by handleResponse after a success; usr has no
        // such flag, so usr reports are not blocked by this step.
        if (OAID_KEY.equals(type) && SPHelperTemp.getInstance().getBoolean("ToufOaidUpload", false)) {
            LOG.I(ATTRIBUTION_TAG, "oaid已经上报过了，不再上报,type=" + type);
            return true;
        }

        if (IMEI_KEY.equals(type) && SPHelperTemp.getInstance().getBoolean("ToufImeiUpload", false)) {
            LOG.I(ATTRIBUTION_TAG, "imei已经上报过了，不再上报,type=" + type);
            return true;
        }

        return false;
    }

    /**
     * Expects msg to be the JSON reply string. Code 0 with body status 1 is success, and any other
     * status except -100 schedules a retry. A non-zero code, a missing body, an empty string or a
     * parse error only clears uploading and does not retry.
     */
    private void handleResponse(Object msg, String type) {
        if (msg == null) {
            uploading = false;
            LOG.I(ATTRIBUTION_TAG, "服务端不正常");
            return;
        }

        String res = (String) msg;

        if (!TextUtils.isEmpty(res)) {
            try {
                JSONObject result = new JSONObject(res);
                if (result.optInt("code") == 0) {
                    JSONObject bodyObj = result.optJSONObject("body");
                    uploading = false;
                    if (bodyObj != null) {

                        int status = bodyObj.optInt("status", 0);
                        if (status == 1) {
                            LOG.I(ATTRIBUTION_TAG, "上报成功");
                            // Stops any retry still queued on this timer once the report has gone
                            // through.
                            timer.cancel();
                            if (OAID_KEY.equals(type)) {
                                SPHelperTemp.getInstance().setBoolean("ToufOaidUpload", true);
                            } else if (IMEI_KEY.equals(type)) {
                                SPHelperTemp.getInstance().setBoolean("ToufImeiUpload", true);
                            }
                        } else if (status != -100) {
                            LOG.I(ATTRIBUTION_TAG, "上报失败");
                            scheduleRetry(type);
                        }

                    }

                } else {
                    uploading = false;
                }
            } catch (Exception e) {
                uploading = false;
                LOG.I(ATTRIBUTION_TAG, "catch (Exception e)");
                LOG.e(e);
            }

        } else {
            uploading = false;

        }
    }

    /**
     * Matches only the exact messages for HTTP 500 and 404; in that case the listener returns
     * without scheduling a retry.
     */
    private boolean isServerError(Object msg){
        if(msg!=null && msg instanceof String) {

            String errorMsg = (String) msg;

            if (TextUtils.equals(errorMsg, "status error:500") || TextUtils.equals(errorMsg, "status error:404")) {
                LOG.I(ATTRIBUTION_TAG, "服务器崩了/禁止访问，不再发起请求");
                return true;
            }

        }
        return false;
    }

    /**
     * The count is raised before scheduling so the skip check in the retried report sees the new
     * value, and uploading is cleared so that report is not blocked by the flag.
     */
    private void scheduleRetry(final String type) {
        retryCount++;
        uploading = false;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                cancel();
                AttributionReporter.this.report(type);
            }
        };
        try {
            timer.schedule(task, RETRY_DELAY_MS);
        } catch (IllegalStateException e) {
            timer = new Timer();
            timer.schedule(task, RETRY_DELAY_MS);
        }
    }

    /**
     * 上报归因信息
     * @param type 上报类型：usr、imei 或 oaid
     */
    public void report(final String type) {
        if(shouldSkipReport(type)){
            return;
        }

        // Set before the request is issued so a second report arriving before the reply is
        // skipped.
        uploading = true;
        currentType = type;
        // The listener is created once and uses the type of the request in progress.
        if (channel == null) {
            channel = new HttpChannel();
            channel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object msg) {
                    switch (event) {
                        case 0:
                            if(isServerError(msg)){
                                return;
                            }
                            LOG.I(ATTRIBUTION_TAG, "网络异常");
                            scheduleRetry(currentType);
                            break;
                        case 5:
                            handleResponse(msg, currentType);
                            break;
                    }
                }
            });
        }

        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put(USER_KEY, Account.getInstance().getUserName());
        BaseAccountHandler.signParams(map);

        // The signed parameters are sorted into a query string and appended to the base URL.
        String url = PluginRely.appendURLParam(URL.URL_GUIYIN_RIHUO) + "&" + Util.getSortedParamStr(map);

        // The full URL is logged only when the build is debuggable.
        if (PluginRely.isDebuggable()) {
            LOG.I(ATTRIBUTION_TAG, "发起请求,类型为:" + type + ",请求url=" + url + ",当前为第" + retryCount + "次");
            LOG.D(ATTRIBUTION_TAG, url);
        }

        // For usr only, status events about device identifiers also go to the analytics helper.
        // The OAID branch is chosen in order: a value was obtained, an error was recorded,
        // fetching started but did not finish, or it never started. The IMEI event carries the
        // milliseconds elapsed since app start.
        if (USER_KEY.equals(type)) {
            if(!TextUtils.isEmpty(PluginRely.getOaid())){
                SensorsDataHelper.reportOaidStatus("success", "", "",IreaderApplication.getInstance().getStartTime(), PluginRely.oaidGetTime);
            }else if(!TextUtils.isEmpty(PluginRely.oiadErrMsg)){
                SensorsDataHelper.reportOaidStatus("fail", "", PluginRely.oiadErrMsg,IreaderApplication.getInstance().getStartTime(), 0);
            }else if(PluginRely.oiadStartGet){
                SensorsDataHelper.reportOaidStatus("", "oaid触发获取但未获取完成", PluginRely.oiadErrMsg,IreaderApplication.getInstance().getStartTime(), 0);
            }else{
                SensorsDataHelper.reportOaidStatus("", "oaid未触发获取", PluginRely.oiadErrMsg,IreaderApplication.getInstance().getStartTime(), 0);
            }

            if (TextUtils.isEmpty(PluginRely.getIMEI(false))) {
                SensorsDataHelper.reportDeviceIdStatus("imei", "fail", "imei获取失败",IreaderApplication.getInstance().getStartTime(),  (System.currentTimeMillis() - IreaderApplication.getInstance().getStartTime()), "");
            }else{
                SensorsDataHelper.reportDeviceIdStatus("imei", "success", "",IreaderApplication.getInstance().getStartTime(),  (System.currentTimeMillis() - IreaderApplication.getInstance().getStartTime()), "");
            }

        }

        // The call returns before the reply; the outcome arrives later through the listener built
        // above.
        channel.getUrlString(url);
    }

}
