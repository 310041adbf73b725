/*
 * Obtains a device identifier from the SmAntiFraud SDK and uploads it for the signed-in account,
 * reporting each step as a tracking event. initAntiFraud creates the SDK once under INIT_LOCK, and
 * only after the network and privacy consents. The SDK's server-id callback then sets boxIdReady
 * and calls uploadBoxId. getBoxId reads the id only while both initialized and boxIdReady hold.
 * uploadBoxId runs its checks under UPLOAD_LOCK and uses the uploading and uploadSucceeded flags
 * to skip a request while one is marked in flight or after a success; retryUploadOnHotStart clears
 * both flags to send again. All state is static and volatile because it is shared by the worker
 * threads that TaskExecutor runs.
 */
package app.antifraud;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.ishumei.smantifraud.SmAntiFraud;
import com.torbedor.app.net.api.HttpKt;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import app.device.DeviceIdFormatter;
import app.push.UrlBuilder;

/**
 * 数美id
 */
public class AntiFraudManager {

    private static final String TAG = "shumei_SMInitManager";

    private static final String ORGANIZATION = "YOUR_ORGANIZATION";
    private static final String PUBLIC_KEY = "MIIDLzCCAhegAwIBAgIBMDANBgkqhkiG9w0BAQUFADAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wHhcNMjIwNjA3MDQwMDExWhcNNDIwNjAyMDQwMDExWjAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCfAWMOXXNKeSCEugkLGaf82AN+OkmwHwA/0Jh7/tlWCLzIVrdXoc6pXR38zADkloo69XHA9DuNoZF+NxXiur7gYVQYM27gdo2Yav53vJoSbPNHo5gVisRdRJiewK3VKHJ2vDtR2zhRNaIVeUUfkFETlys//72WFn4MFcmiUtiEoMA9MB+/EDgAmEsfbaKuuo3UN6IOyj0adC2UEhQoc+IalmYWEQcQ1Bg/xkFBs/h37oCy8oiNOecDqT9EYguqby/mtnWOjqsimiD73524PdYVBaLwo7y5VNUmz8frEnKXaiml8cxPrikXcLnkQCCCp7qUZxmgeDtUgKaoEGNsopCtAgMBAAGjUDBOMB0GA1UdDgQWBBTgJcKu9cVeaRfSjjPDcloXPnXNLTAfBgNVHSMEGDAWgBTgJcKu9cVeaRfSjjPDcloXPnXNLTAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQBQebeBRfut/cUz2MaIJ6Z56gbH/WCFP/hNb3xkwWKjG1ycIrxauQKy0wOK8ROHUOt43dmtWKn+/sTA4HfHSNzJ/XGjB2lJUWgsejUi3Vr3lOinrlDKRKjLhigcrlUpeqGT1LDWWD2uQlMjiHYBHkEoa/r6EK+++iikMMzhxDtCsb8bQ7zCEpEg8qrZpigq7+3DUgZxyWTf03YYATMpdBsEIIAlBFNqpVeTac60VBD0LVMYfpDe2gPTxvYEq+ySUi+J4X0FoYyauj2/KFfaWPczzecrW4+oTEld497g8I9BfPK98dEzu6wB3zgMU6HNIMwXvlALwuZ33sYnTSmMuOcv";
    /**
     * Guards SDK creation so that concurrent init calls create the SDK at most once.
     */
    private static final Object INIT_LOCK = new Object();
    /*  数美id初始化是否完成  */
    private static volatile boolean initialized;
    /**
     * Set only from the SDK callbacks, once a non-empty id exists; until then getBoxId returns an
     * empty string.
     */
    private static volatile boolean boxIdReady;
    /*  上一次获取到的boxid  */
    private static volatile String lastBoxId;
    /**
     * Counts the success callbacks that get past the readiness check; the count is sent as
     * "time:N" so repeated callbacks can be told apart.
     */
    private static final AtomicInteger reportCount = new AtomicInteger();
    private static final Object UPLOAD_LOCK = new Object();
    /*  上传中状态  */
    private static volatile boolean uploading;
    /*  是否上传成功  */
    private static volatile boolean uploadSucceeded;
    /*  上次上传的时间  */
    private static volatile long lastUploadTime;
    /**
     * Channel ids for which reportEvent sends tracking events; for any other Device.CHANNEL_ID the
     * events are dropped.
     */
    private static final Set<String> ALLOWED_DEVICE_IDS = new HashSet<>(Arrays.asList("124302", "131131"));

    /**
     * Sends a custom error under the given module, with the message as the error_msg extra.
     */
    private static void reportBoxIdError(String module, String error) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("error_msg", error);
        PluginRely.reportCustomErr(module, "boxid_obtain_failure", extras);
    }

    /**
     * The throwable is null when the failure came from the server response rather than from an
     * exception.
     */
    private static void reportUploadFailure(String module, String url, String result, String postData, Throwable throwable) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("url", url);
        extras.put("net_result", result);
        extras.put("post_data", postData);
        PluginRely.reportCustomErr(module, "boxid_report_failure", throwable, extras);
    }

    /**
     * Returns an empty string unless init finished and a callback marked the id ready. Otherwise
     * it returns whatever the SDK gives, even a value DeviceIdFormatter rejects; only accepted
     * values refresh lastBoxId. On an exception, it logs and returns the value read so far.
     */
    public static String getBoxId() {
        String boxData = "";
        try {
            if (initialized && boxIdReady) {
                boxData = SmAntiFraud.getDeviceId();
                if (DeviceIdFormatter.INSTANCE.isBoxId(boxData)) {
                    lastBoxId = boxData;
                    LOG.I(TAG, "getBoxId：sLastId : " + lastBoxId);
                } else {
                    LOG.I(TAG, "getBoxId：boxData : " + boxData);
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return boxData;
    }

    /**
     * Stays null until some id has passed the DeviceIdFormatter check.
     */
    public static String getLastBoxId() {
        return lastBoxId;
    }

    /**
     * Each missing consent emits an event and returns before the SDK is touched.
     */
    public static void initAntiFraud(final Context context) {
        if (!PrivacyDialogHelper.isNetWarnConfirmed()) {
            reportEvent("无法请求数美", "未同意联网");
            return;
        }
        if (!PrivacyDialogHelper.isPrivacyAgreed()) {
            reportEvent("无法请求数美", "未同意隐私");
            return;
        }

        final Runnable runnable = new Runnable() {
            private Thread thread;

            @Override
            public void run() {
                // The initialized check under the lock makes a second call return at once, even if
                // it was queued while the first was creating the SDK.
                synchronized (INIT_LOCK) {
                    // 不能重复初始化
                    if (initialized) {
                        return;
                    }
                    try {
                        SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
                        option.setOrganization(ORGANIZATION);
                        option.setAppId("YOUR_APP_ID");
                        option.setPublicKey(PUBLIC_KEY);
                        // These Wi-Fi fields are excluded from the SDK's collection.
                        Set<String> notCollects = new HashSet<>();
                        notCollects.add("bssid");
                        notCollects.add("ssid");
                        notCollects.add("wifiip");
                        option.setNotCollect(notCollects);
                        // 注册数美id回调
                        SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
                            @Override
                            public void onError(int errorCode) {
                                reportEvent("请求数美失败", String.valueOf(errorCode));
                                reportBoxIdError("获取数美ID失败", "onError:" + errorCode);
                                String smid = SmAntiFraud.getDeviceId();
                                LOG.I(TAG, "onError：error: " + errorCode +
                                        ", status: " + DeviceIdFormatter.INSTANCE.describe(smid));
                                if (!TextUtils.isEmpty(smid)) {
                                    boxIdReady = true;
                                    uploadBoxId("请求数美失败");
                                }
                                LOG.E(TAG, "onError: boxId错误，上报错误信息");
                            }

                            @Override
                            public void onSuccess(String boxId) {
                                LOG.I(TAG, Util.getStackTraceString("onSuccess: " + boxId));
                                if (DeviceIdFormatter.INSTANCE.isBoxId(boxId)) {
                                    lastBoxId = boxId;
                                }
                                if (TextUtils.isEmpty(boxId)) {
                                    LOG.I(TAG, "onIdSuccess: 请求数美失败: boxId为空");
                                    reportEvent("请求数美失败", "boxId为空:" + boxId);
                                    reportBoxIdError("获取数美ID失败", "boxId为空");
                                } else if (initialized || thread != Thread.currentThread()) {
                                    boxIdReady = true;
                                    reportEvent("请求数美成功", "time:" + reportCount.incrementAndGet());
                                    uploadBoxId("请求数美成功");
                                    // Notifies the shared HTTP client's URL parameters once the id
                                    // has become ready.
                                    HttpKt.http().notifyUrlParams();
                                }
                            }
                        });
                        // Recorded before create so that the callback's thread comparison has a
                        // value to test.
                        thread = Thread.currentThread();
                        reportEvent("开始请求数美", "");
                        SmAntiFraud.create(context, option);
                        // Reached only if create did not throw; after a throw, initialized stays
                        // false and a later call retries.
                        initialized = true;
                    } catch (Throwable t) {
                        LOG.e(t);
                    }
                }
            }
        };
        // Called on the main thread, the work is queued. On any other thread it runs inline and
        // blocks the caller, possibly waiting on INIT_LOCK.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // 避免阻塞主线程
            TaskExecutor.execute(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * 是否准备好
     */
    public static boolean isBoxIdReady() {
        return initialized && boxIdReady;
    }

    /**
     * from is only a label that goes into the tracking events.
     */
    public static void uploadBoxId(final String from) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Serializes the checks and the setting of uploading, so two tasks cannot both
                // pass the guard below.
                synchronized (UPLOAD_LOCK) {
                    final String user = Account.getInstance().getUserName();
                    if (TextUtils.isEmpty(user)) {
                        reportEvent("无法上传数美id", "无账号-" + from);
                        return;
                    }
                    // Until the SDK marks the id ready this is empty, so uploads requested earlier
                    // stop here.
                    final String boxId = getBoxId();
                    if (TextUtils.isEmpty(boxId)) {
                        reportEvent("无法上传数美id", "无数美id-" + from);
                        return;
                    }
                    // Checked after the account and id checks, so the missing-data events are
                    // still emitted.
                    if (uploading || uploadSucceeded) {
                        return;
                    }
                    // Cleared by the listener on event 0 or 5, or by retryUploadOnHotStart.
                    uploading = true;
                    final HttpChannel httpChannel = new HttpChannel();
                    Map<String, String> map = new HashMap<>();
                    map.put("usr", user);
                    // Sign parameters are added while the map holds only usr; smboxid is put
                    // afterwards.
                    PluginRely.addSignParam(map);
                    map.put("smboxid", boxId);
                    final String reportUrl = URL.appendURLParam(URL.URL_SM_REPORT + "?" + UrlBuilder.buildQuery(map, "user"));
                    LOG.I(TAG, "sendBoxId_开始上传数美id: " + from);
                    // The body is used only in failure reports; the request itself goes through
                    // getUrlString with the id in the query.
                    final String body = "smboxid=" + URLEncoder.encode(boxId);

                    httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
                        @Override
                        public void onHttpEvent(AbsHttpChannel channel, int event, Object eventData) {
                            switch (event) {
                                // Event 0 counts as a failure; clearing uploading lets a later
                                // call try again.
                                case 0:
                                    uploading = false;
                                    reportEvent("上传数美id失败", String.valueOf(eventData));
                                    break;
                                // Event 5 carries the response text. Success requires a JSON code
                                // of 0; a missing code defaults to -10101, and parse errors are
                                // swallowed. Example: {"code":0} succeeds, while {"msg":"x"} gives
                                // -10101 and is reported as a failure.
                                case 5:
                                    try {
                                        JSONObject jo = new JSONObject(String.valueOf(eventData));
                                        int code = jo.optInt("code", -10101);
                                        if (code == 0) {
                                            uploadSucceeded = true;
                                            lastUploadTime = System.currentTimeMillis();
                                            reportEvent("上传数美id成功", "");
                                        }
                                    } catch (Throwable t) {
                                    }
                                    uploading = false;
                                    if (!uploadSucceeded) {
                                        reportUploadFailure("上报数美ID失败", reportUrl, String.valueOf(eventData), body, null);
                                        reportEvent("上传数美id失败", String.valueOf(eventData));
                                    }
                                    break;
                            }
                        }
                    });
                    // 请求异常时上报失败信息
                    try {
                        // An exception from starting the request is reported together with its
                        // throwable.
                        httpChannel.getUrlString(reportUrl);
                        reportEvent("开始上传数美id", from);
                    } catch (Throwable t) {
                        reportUploadFailure("上报数美ID失败", reportUrl, "请求时触发异常", body, t);
                    }
                }
            }
        });
    }

    /**
     * Posted to the executor so that callers never wait on tracking; any error while building or
     * sending the event is swallowed.
     */
    public static void reportEvent(final String result, final String errMsg) {
        if (!ALLOWED_DEVICE_IDS.contains(Device.CHANNEL_ID)) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject e = new JSONObject();
                    e.put("block", "dev");
                    e.put("position", "客户端");
                    e.put("content", "数美id上报");
                    e.put("result", result);
                    if (!TextUtils.isEmpty(errMsg)) {
                        e.put("err_msg", errMsg);
                    }
                    SensorsDataHelper.trackWithPageCheck("dev_receive",e);
                } catch (Throwable t) {
                }
            }
        });
    }

    /**
     * 热启动时调用，决定是否重试
     */
    public static void retryUploadOnHotStart() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean sendFail = !uploadSucceeded;
                // lastUploadTime is 0 before any success, so isToday is false and a retry happens.
                // Example: a success yesterday gives sendFail false and isNotToday true, so the
                // upload is resent with the label "热启动-isNotToday".
                boolean isNotToday = !DateUtils.isToday(lastUploadTime);
                if (sendFail || isNotToday) {
                    // Both flags are cleared so the guard in uploadBoxId lets the new attempt
                    // through.
                    uploading = false;
                    uploadSucceeded = false;
                    uploadBoxId("热启动-" + (sendFail ? "sendFail" : "isNotToday"));
                }
            }
        });
    }
}
