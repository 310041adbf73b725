/*
 * Unlocks a single purchased chapter by order id and shows a progress dialog while the request
 * runs. The result goes to UnlockCallback on the main thread. A requesting flag makes overlapping
 * calls return without effect. The notify helpers clear that flag and hide the dialog before
 * posting the callback. Code 0 with a body is a success. Code 25002 records a custom crash report
 * and is still treated as a success. Any other code, an error event or a parse exception is a
 * failure.
 */
package app.reading.net;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 单章解锁
 */
public class UnlockChapterLoader {

    public interface UnlockCallback {
        void onSuccess();

        void onFail();
    }

    public static final int RESULT_CODE_10 = 10;
    public static final int RESULT_CODE_20 = 20;
    public static final int RESULT_CODE_30 = 30;
    public static final int RESULT_CODE_40 = 40;

    private boolean requesting;

    /**
     * The flag and the dialog are reset on the calling thread; only onFail is posted to the main
     * thread.
     */
    private void notifyFail(final UnlockCallback callback) {
        requesting = false;
        APP.hideProgressDialog();
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

    private void notifySuccess(final UnlockCallback callback) {
        requesting = false;
        APP.hideProgressDialog();
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * @param orderId  购买章节 id
     */
    public void unlockChapter(final String orderId, final int type, final UnlockCallback callback) {
        // The network check runs before the requesting check, so an offline call reports failure
        // through notifyFail without showing the dialog.
        if (Device.getNetType() == -1) {
            notifyFail(callback);
            return;
        }
        // An overlapping call returns with no callback while the first request is still pending.
        if (requesting) {
            return;
        }
        requesting = true;
        APP.showProgressDialog("加载中...");
        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        params.put("orderId", orderId);
        BaseAccountHandler.signParams(params);
        // orderId and usr are signed and sorted into the query, and type is appended after them
        // outside the signed map.
        String url = URL.URL_GET_CHAP_UNLOCK + Util.getSortedParamStr(params) + "&type=" + type;
        url = URL.appendURLParam(url);
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int what, Object arg2) {
                // 0: 请求出错
                if (what == 0) {
                    notifyFail(callback);
                }
                // 5: 请求成功
                if (what == 5) {
                    try {
                        // A null payload makes toString throw here, which falls into the catch and
                        // is reported as a failure.
                        JSONObject jsonObject = new JSONObject(arg2.toString());
                        int code = jsonObject.optInt("code");
                        // Cleared before branching because the body-less branch below only hides
                        // the dialog without calling a notify helper.
                        requesting = false;
                        if (code == 0) {
                            JSONObject body = jsonObject.optJSONObject("body");
                            if (body == null) {
                                // In this case the caller receives neither onSuccess nor onFail.
                                APP.hideProgressDialog();
                            } else {
                                notifySuccess(callback);
                            }
                        } else if (code == 25002) {
                            // Code 25002 is sent to crash collection as a named custom crash, then
                            // reported to the caller as a success.
                            CrashHandler.throwCustomCrash("DJ_CRASH_unlock_25002", new Throwable());
                            notifySuccess(callback);
                        } else {
                            notifyFail(callback);
                        }
                    } catch (Exception e) {
                        LOG.e(e);
                        notifyFail(callback);
                    }
                }
            }
        });
        httpChannel.getUrlString(url);
    }
}
