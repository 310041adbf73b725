/*
 * Binds a WeChat ("weixin") or Alipay account to the user. For Alipay, startBind first fetches an
 * authorization string from the server; for WeChat it goes straight to login. loginAndBind then
 * runs a ThirdPartyLoginManager, and its PayCallback builds the query that postBindAuthor sends to
 * the bind URL, with AuthorInfoReportListener handling the reply. Each failure path calls
 * trackBindToast, shows a toast and runs onDone, while success runs BindSuccessTask. Alipay
 * follow-up work depends on the static sdkReady and loginReady flags: while either is false it
 * waits in pendingTasks, which flushIfReady drains once both are true.
 */
package com.torbedor.iReader.read.util;

import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.ThirdPartyLoginManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppForegroundTracker;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.task.gold.GoldUtil;
import com.torbedor.iReader.thirdAuthor.AuthInfo;
import com.torbedor.iReader.thirdAuthor.PayCallback;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AuthorBindUtil {
    /**
     * Sent as "position" in every tracking event; the two-argument constructor leaves it as an
     * empty string.
     */
    private String position;
    /**
     * Static, so the queue is shared by every instance; tasks stay here until flushPending runs
     * and removes them.
     */
    private static List<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Both flags start true, so with their initial values runOrQueue runs Alipay work at once
     * instead of queueing it.
     */
    public static boolean sdkReady = true;
    public static boolean loginReady = true;
    private static final String TAG = "AuthorAliPayOrWeiXinUtil";
    /**
     * Set only by the Callback constructor; when non-null, BindSuccessTask calls it instead of
     * onSuccess.
     */
    Callback callback;
    /**
     * Run on every failure path and on an empty platform; the success path runs callback or
     * onSuccess instead.
     */
    Runnable onDone;
    Runnable onSuccess;
    public static String pendingTag = "";
    /**
     * Adds this instance's position to the report; internal becomes isUploadAli, which puts the
     * platform name in front of err_msg.
     */
    final void reportBindResult(String platform, boolean success, int errCode, String errMsg, boolean internal) {
        trackBindToast(platform, position, success, errCode, errMsg, internal);
     }

    public AuthorBindUtil(Runnable onSuccess, Runnable onDone) {
        this("", onSuccess, onDone);
    }


    /**
     * Only "alipay", in any letter case, can be queued; any other platform, including null, runs
     * the work at once because equalsIgnoreCase(null) is false. A null runnable is ignored.
     */
    public static void runForPlatform(String platform, Runnable runnable) {
        if (runnable == null) {
            return;
        }
        boolean isAlipay = "alipay".equalsIgnoreCase(platform);
        if (!isAlipay) {
            runnable.run();
            return;
        }
        runOrQueue(runnable);
    }

    // Alipay work waits until both ready flags are set; otherwise it is queued.
    private static void runOrQueue(Runnable runnable) {
        if (runnable == null) return;
        if (sdkReady && loginReady) {
            runnable.run();
        } else {
            pendingTasks.add(runnable);
        }
    }

    /**
     * pendingTag is cleared even when nothing is queued. Tasks run in the order they were added,
     * and each is removed only after it runs, so a task that throws is left in the list along with
     * every task after it.
     */
    private static void flushPending() {
        pendingTag = "";
        if (Util.isEmpty(pendingTasks)) {
            return;
        }
        Iterator<Runnable> itr = pendingTasks.iterator();
        while (itr.hasNext()) {
            Runnable task = itr.next();
            if (task != null) {
                task.run();
            }
            itr.remove();
        }
    }


    /**
     * Builds the "popup_Toast" event. err_msg is added only on failure, as
     * "code:<errCode>,msg:<errMsg>": errCode 3, errMsg "cancel", platform "alipay" and isUploadAli
     * true give "支付宝:code:3,msg:cancel". Any exception is printed and swallowed, so tracking
     * cannot break the bind flow.
     */
    public static void trackBindToast(String platform, String position, boolean isSuccess, int errCode, String errMsg, boolean isUploadAli) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "toast");
            jsonObject.put("position", position);

            boolean isAlipay = "alipay".equalsIgnoreCase(platform);
            jsonObject.put("content", isAlipay ? "绑定支付宝红包" : "绑定微信");
            jsonObject.put("result", isSuccess ? "success" : "fail");
            if (!isSuccess) {
                String temp = "code:" + errCode + ",msg:" + errMsg;
                if (isUploadAli) {
                    temp = (isAlipay ? "支付宝:" : "微信:") + temp;
                }
                jsonObject.put("err_msg", temp);
            }


            MineRely.sensorsTrack("popup_Toast", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initPendingTag() {
        // Stores the foreground tag at call time; the next flushPending resets it to an empty
        // string.
        pendingTag = AppForegroundTracker.currentTag;
    }

    private void requestAliAuthorInfo() {
        // The dialog is hidden at the start of every listener event, whatever its what value.
        APP.showProgressDialog("");
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel c, int what, Object msg) {
                APP.hideProgressDialog();
                switch (what) {
                    // what 0 is a request failure and 5 a response string; any other value only
                    // hides the dialog.
                    case 0:
                        reportBindResult("alipay",false, -1, "请求阿里授权信息失败", false);
                        APP.showToast(APP.getString(R.string.net_error_tips));

                        if (onDone != null) {
                            onDone.run();
                        }
                        break;
                    case 5:
                        try {
                            JSONObject jsonObject = new JSONObject((String) msg);
                            int code = jsonObject.optInt("code");
                            JSONObject bodyJson = jsonObject.optJSONObject("body");
                            // Success needs code 0, a body object and a non-empty authorInfo;
                            // anything less falls through to the failure report with the server's
                            // code and msg.
                            if (code == 0 && bodyJson != null) {
                                String token = bodyJson.optString("authorInfo");
                                if (!TextUtils.isEmpty(token)) {
                                    IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loginAndBind("alipay", token);
                                        }
                                    });
                                    // Leaves the switch, so the failure steps below are skipped
                                    // once the login has been posted.
                                    break;
                                }
                            }

                            reportBindResult("alipay",false, code, jsonObject.optString("msg"), false);
                            showErrorToast(jsonObject);
                            if (onDone != null) {
                                onDone.run();
                            }
                        } catch (Exception e) {
                            reportBindResult("alipay",false, -1, "请求阿里授权信息，解析信息失败", false);
                            APP.showToast(APP.getString(R.string.net_error_tips));
                            if (onDone != null) {
                                onDone.run();
                            }
                        }
                        break;
                }
            }
        });
        // The listener is registered before the request is issued, so no event is missed.
        httpChannel.getUrlString(URL.appendURLParam(URL.URL_GET_ALI_AUTHOR_INFO));
    }

    final void showErrorToast(JSONObject jsonObject) {
        String errMsg = jsonObject.optString("msg");
        // Uses the server's msg when present, otherwise the generic network-error string.
        String show = TextUtils.isEmpty(errMsg) ? APP.getString(R.string.net_error_tips) : errMsg;
        APP.showToast(show);
    }

    /**
     * Alipay passes the server's authorInfo as token, and WeChat passes null. A login state other
     * than 1, 2 or 3 with a non-null authInfo does nothing, so onDone is not run.
     */
    private void loginAndBind(String type, String token) {
        ThirdPartyLoginManager thirdPartyLoginManager = new ThirdPartyLoginManager(null);
        thirdPartyLoginManager.setAuthorType(2);
        thirdPartyLoginManager.setThirdAuthorListener(new PayCallback() {
            @Override
            public void onPayResult(final String platform, int state, AuthInfo authInfo, String msg) {
                // On states 2 or 3, or a null authInfo, the result is reported, the user is told
                // to authorize, and onDone runs, for Alipay only once the ready flags allow. This
                // branch returns before the state == 1 check below.
                if (state == 2 || state == 3 || authInfo == null) {
                    reportBindResult(platform,false, state, msg, true);
                    runForPlatform(platform, new Runnable() {
                        @Override
                        public void run() {
                            if (platform.equalsIgnoreCase("weixin")) {
                                APP.showToast("请授权微信客户端");
                            } else if (platform.equalsIgnoreCase("alipay")) {
                                APP.showToast("请授权支付宝客户端");
                            }
                            if (onDone != null) {
                                onDone.run();
                            }
                        }
                    });
                    return;
                }
                // authInfo is dereferenced here, so state 1 assumes a non-null authInfo. A null
                // authInfo never reaches here because the failure branch above returns.
                if (state == 1) {
                    final StringBuilder builder = new StringBuilder();
                    // Builds the query that is appended to the bind URL. WeChat gives
                    // "&type=weixin&uid=<encoded uid>&code=<encoded code>", and Alipay gives
                    // "&type=alipay&code=<encoded auth_code>".
                    builder.append("&" + "type" + "=").append(platform);
                    if (platform.equalsIgnoreCase("weixin")) {
                        builder.append("&" + "uid" + "=").append(Util.urlEncode(authInfo.uid));
                        builder.append("&" + "code" + "=").append(Util.urlEncode(authInfo.code));
                    } else if (platform.equalsIgnoreCase("alipay")) {
                        // For Alipay, authInfo.code is a parameter string; only its auth_code
                        // entry is sent.
                        Map<String, String> map = GoldUtil.parseParams(authInfo.code);
                        builder.append("&" + "code" + "=").append(Util.urlEncode(map.get("auth_code")));
                    }
                    // The bind request is queued like other Alipay work, so it waits for the ready
                    // flags; WeChat posts at once.
                    runForPlatform(platform, new Runnable() {
                        @Override
                        public void run() {
                            postBindAuthor(builder.toString(), platform);
                        }
                    });
                }
            }
        });
        thirdPartyLoginManager.loginWithType(APP.getAppContext(), token, type);
    }


    private void postBindAuthor(String path, String platform) {
        APP.showProgressDialog("");
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new AuthorInfoReportListener(this, platform));
        httpChannel.getUrlString(URL.appendURLParam(URL.URL_BIND_AUTHOR_INFO) + path);
    }

    /**
     * An inner class so that it reads the owning instance's callback and onSuccess.
     * AuthorInfoReportListener creates it with outer.new and the server's userId and nick.
     */
    class BindSuccessTask implements Runnable {
        final String userId;
        final String nick;

        BindSuccessTask(String userId, String nick) {
            this.userId = userId;
            this.nick = nick;
        }

        @Override
        public void run() {
            if (callback != null) {
                // The first onReply argument is always null here; only userId and nick are passed.
                callback.onReply(null, userId, nick);
            } else {
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }
        }
    }

    /**
     * The public way to release queued Alipay work once both flags are true; it does nothing
     * otherwise.
     */
    public static void flushIfReady() {
        boolean isAliPayReady = loginReady && sdkReady;
        if (isAliPayReady)
            flushPending();
    }

    public void startBind(String platform) {
        // An empty or null platform finishes at once through onDone. A non-empty platform other
        // than alipay or weixin does nothing and does not run onDone.
        if (TextUtils.isEmpty(platform)) {
            if (onDone != null) {
                onDone.run();
            }
            return;
        }
        boolean isAlipay = platform.equalsIgnoreCase("alipay");
        if (isAlipay) {
            requestAliAuthorInfo();
        } else if (platform.equalsIgnoreCase("weixin")) {
            loginAndBind(platform, null);
        }
    }


    public AuthorBindUtil(String position, Runnable onSuccess, Runnable onDone) {
        this.position = position;
        this.onSuccess = onSuccess;
        this.onDone = onDone;
    }

    /**
     * The Callback variant leaves onSuccess null, so success is reported only through
     * callback.onReply.
     */
    public AuthorBindUtil(String position, Callback onSuccess, Runnable onDone) {
        this.position = position;
        this.callback = onSuccess;
        this.onDone = onDone;
    }
}
