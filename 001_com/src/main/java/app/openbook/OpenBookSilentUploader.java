/*
 * Collects open-book failure log lines in memory and sends them, with a failure map, as a single
 * signed POST from a dedicated background thread. appendLog and clearLog change the shared
 * StringBuilder through posts to the application object, while postUpload queues work on the
 * private HandlerThread. upload builds the event JSON, which takes in the collected log, then adds
 * account and device fields and checks the reply. Failures are only logged, never retried.
 */
package app.openbook;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.repair.ClientInfo;
import com.torbedor.iReader.Platform.Collection.behavior.repair.HttpRequest;
import com.torbedor.iReader.Platform.Collection.behavior.repair.HttpResponse;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.report.ReportManager;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开书失败日志的静默上传器
 */

public class OpenBookSilentUploader {
    private HandlerThread uploadThread;
    private Handler uploadHandler;
    /**
     * The collected failure log; null means nothing has been recorded since the last reset.
     */
    private StringBuilder logBuilder;

    /**
     * If any put throws, the error is logged and an empty string is returned, so the request still
     * goes out with empty public params.
     */
    private String buildPublicParams() {
        try {
            JSONObject publicParams = new JSONObject();
            publicParams.put("user_id", Account.getInstance().getUserName());
            publicParams.put("device_id", ClientInfo.getDeviceId(APP.getAppContext()));
            publicParams.put("app_version", Device.APP_UPDATE_VERSION);
            // Appending "" turns these numbers into strings, so they appear in the JSON as string
            // values.
            publicParams.put("network", DeviceInfor.getNetAndApnType(APP.getAppContext()) + "");
            publicParams.put("channel_id", Device.channelId);
            publicParams.put("app_platform", "501656");
            publicParams.put("model_number", DeviceInfor.mModelNumber + "");
            publicParams.put("android_release", Build.VERSION.RELEASE + "");
            publicParams.put("ts", System.currentTimeMillis() + "");
            return publicParams.toString();
        } catch (JSONException e) {
            LOG.e("OpenBookSlientUploader : buildPublicParams fail::", e);
        }
        return "";
    }

    /**
     * Result shape: {event_id, params:{data, error_record, p26}}, where data is the failure map
     * and error_record is the collected log text, or "" if none.
     */
    private String buildFailParams(JSONObject data) throws JSONException {
        JSONObject logFailParams = new JSONObject();
        logFailParams.put("data", data);
        String error_record = "";
        if (logBuilder != null) {
            error_record = logBuilder.toString();
            // After the log is read, a reset is requested so that later reports start a new log.
            clearLog();
        }
        logFailParams.put("error_record", error_record);
        logFailParams.put("p26", Build.VERSION.SDK_INT);

        JSONObject result = new JSONObject();
        result.put("event_id", "android.ireader.openbook.fail");
        result.put("params", logFailParams);
        return result.toString();
    }

    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialization runs only once.
     */
    private static class InstanceHolder {
        public static final OpenBookSilentUploader INSTANCE = new OpenBookSilentUploader();
    }

    public static OpenBookSilentUploader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void upload(Map<String, String> map) {
        // A net type of -1 is taken as no network, so the map is dropped without a request.
        if (Device.getNetType() == -1) {
            return;
        }
        try {
            JSONObject data = new JSONObject(map);
            String dataStr = buildFailParams(data);
            HttpRequest request = new HttpRequest(HttpRequest.METHOD_POST);
            ArrayMap<String, String> postParams = new ArrayMap<>();
            postParams.put("data", dataStr);
            postParams.put("public_params", buildPublicParams());
            postParams.put("topic", "android.ireader.failed.slient");
            postParams.put("sign_type", "MD5");
            postParams.put("sign", ClientInfo.signParams(postParams, "topic"));
            request.setParams(postParams);
            HttpResponse response = request.request(ReportManager.randomServerUrl() + "log_agent/rlog");
            // Success needs both HTTP 200 and a JSON body whose code is 0; a missing code defaults
            // to -1 and counts as a failure.
            if (response != null && response.statusCode == 200) {
                String responseJson = response.body;
                JSONObject jsonObject = new JSONObject(responseJson);
                if (jsonObject.optInt("code", -1) == 0) {
                    LOG.d("OpenBookSlientUploader : upload success");
                } else {
                    LOG.e("OpenBookSlientUploader : upload fail because of return code is not zero");
                }
            } else {
                LOG.e("OpenBookSlientUploader : upload fail because of HTTP code is not 200");
            }
        } catch (IOException e) {
            LOG.e("OpenBookSlientUploader : upload fail because of IOException");
        } catch (JSONException e) {
            LOG.e("OpenBookSlientUploader : upload fail because of JSONException");
        } catch (NullPointerException e) {
            LOG.e("OpenBookSlientUploader : upload fail because of NullPointerException");
        } catch (Exception e) {
            LOG.e("OpenBookSlientUploader : upload fail because of Exception");
        }
    }

    /**
     * Each entry after the first starts with CRLF and "## ". Appending "a" and then "b" gives "a,
     * time=<stamp>)\r\n## b, time=<stamp>)".
     */
    public void appendLog(final String log) {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (logBuilder == null) {
                    logBuilder = new StringBuilder();
                } else {
                    logBuilder.append("\r\n## ");
                }

                logBuilder.append(log);
                logBuilder.append(", time=");
                logBuilder.append(Util.getTimeFormatStr(System.currentTimeMillis(), "yyyyMMdd HH:mm:ss SSS"));
                logBuilder.append(")");
            }
        });
    }

    /**
     * Setting the builder to null makes the next appendLog start a new builder with no separator.
     */
    public void clearLog() {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                logBuilder = null;
            }
        });
    }


    /**
     * Returns at once; null params, or no network when the task runs, drop the request.
     */
    public void postUpload(final Map<String, String> params) {
        uploadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Device.getNetType() != -1 && params != null) {
                    upload(params);
                }
            }
        });
    }

    /**
     * The thread is started before its looper is read, because getLooper returns null for a thread
     * that has not started.
     */
    private OpenBookSilentUploader() {
        uploadThread = new HandlerThread("OpenBookSlientUploader", Process.THREAD_PRIORITY_BACKGROUND);
        CrashHandler.getInstance().wrapIgnoreThread(uploadThread);
        uploadThread.start();
        uploadHandler = new Handler(uploadThread.getLooper());
    }
}
