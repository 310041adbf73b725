/*
 * Handles account requests that come from web pages: platform and in-app login, phone binding and
 * change, password change, authorization fetches whose result goes back to the page's JavaScript,
 * launching a listening app, and saving a token response. Weibo and QQ logins and authorization
 * fetches are posted to the application's main handler. The LoginActivity flows are started
 * directly for a result, and all of them share one request code and one slide-in animation. A
 * successful platform login reaches LoginCallbackHandler, which reads ActionType, Url and NavIndex
 * from the original request and navigates from the current activity. Every login started here
 * shares one static account-change callback.
 */
package app.callalor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.K12PlatformLogin;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.account.LoginResultListener;
import com.torbedor.iReader.account.ThirdPartyLoginManager;
import com.torbedor.iReader.account.UserInfoLoadListener;
import com.torbedor.iReader.account.UserInfoLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.util.AuthorBindUtil;
import com.torbedor.iReader.task.gold.GoldUtil;
import com.torbedor.iReader.tools.ApkPackageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.thirdAuthor.AuthInfo;
import com.torbedor.iReader.thirdAuthor.PayCallback;
import com.torbedor.iReader.thirdAuthor.ThirdAuthHelper;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AccountJsBridge {

    /**
     * Matches only a dotted chain of JavaScript identifiers, such as "page.onAuth" or "$cb", and
     * rejects text with parentheses, quotes or spaces, such as "f(1)". fetchAuthorInfo checks the
     * page-supplied callback name against it before putting that name into a javascript: URL.
     */
    private static final Pattern CALLBACK_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    /**
     * Shared by every Weibo and QQ login started here. Both hooks return true, so an account
     * switch is never vetoed, either before or after it happens.
     */
    private static IAccountChangeCallback accountChangeCallback = new IAccountChangeCallback() {

        @Override
        public boolean onBeforeAccountChange(String account, String newAccount) {
            return true;
        }

        @Override
        public boolean onAfterAccountChange(String account, String newAccount) {
            return true;
        }
    };

    /**
     * Result listener for Weibo and QQ logins. It is built from the request JSON so that the
     * navigation after login follows what the page asked for.
     */
    private static class LoginCallbackHandler implements LoginResultListener {
        private String actionType;
        private String url;
        private String navIndex;

        /**
         * Missing keys fall back to defaults: an empty action, an empty URL and NavIndex "0". If
         * data is not valid JSON, the exception is swallowed and all three fields stay null.
         */
        public LoginCallbackHandler(String data) {
            try {
                JSONObject param = new JSONObject(data);
                this.actionType = param.optString("ActionType", "");
                this.url = param.optString("Url", "");
                this.navIndex = param.optString("NavIndex", "0");
            } catch (Exception e) {
            }
        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onFinish3(boolean success, int tipId, String extendedStr) {
            if (success) {
                APP.showToast(APP.getString(R.string.authorize_sucess));
                Handler handler = APP.getCurrHandler();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Read before the current activity may be finished below, so the
                                // openUrl calls still receive it as their context.
                                Activity activity = APP.getCurrActivity();
                                // Navigation happens only for action "goUrl" (in any case) with a
                                // non-empty Url; any other action leaves the user on the current
                                // screen.
                                if (actionType.equalsIgnoreCase("goUrl") &&
                                        !TextUtils.isEmpty(url)) {

                                    // Closes the screen that started the login unless it is the
                                    // bookshelf, so the target opens from the bookshelf instead of
                                    // the login origin.
                                    if (!(APP.getCurrActivity()
                                            instanceof ActivityBookShelf))
                                        APP.getCurrActivity()
                                                .finish();

                                    // NavIndex "-1" opens the URL through openUrl. Any other
                                    // value, including the default "0", does nothing when the
                                    // bookshelf is current and otherwise opens the URL through
                                    // openUrlWithExtra with an empty extra.
                                    if (navIndex.equalsIgnoreCase("-1")) {
                                        if (activity != null)
                                            EntranceHelper.openUrl(
                                                    activity, url, false);
                                    } else {
                                        if (APP.getCurrActivity()
                                                instanceof ActivityBookShelf) {
                                            ActivityBookShelf actbookshelf = (ActivityBookShelf) APP
                                                    .getCurrActivity();
                                        } else {
                                            EntranceHelper.openUrlWithExtra(
                                                    activity, url, "");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onLoading() {
        }
    }

    /**
     * Returns true only when TailNo, Command, RedirectUrl and CheckUrl are all present as strings.
     * getString throws on a missing key, and the catch turns that into false.
     */
    public boolean validateParams(JSONObject params) {
        try {
            params.getString("TailNo");
            params.getString("Command");
            params.getString("RedirectUrl");
            params.getString("CheckUrl");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Requires minVersion, packageName, downloadUrl and data; a missing key lands in the catch,
     * which shows a failure toast. A "go_listening" event records "tg" as 1 or 0, depending on
     * whether the package is installed at minVersion or later. An installed app is launched with
     * data; otherwise the WebView loads downloadUrl.
     */
    public static final void launchListenApp(final Activity activity, final WebView webView, JSONObject param) {
        try {
            final int minVersion = param.getInt("minVersion");
            final String packageName = param.getString("packageName");
            final String downloadUrl = param.getString("downloadUrl");
            final String data = param.getString("data");
            boolean hasInstalled = ApkPackageUtil.isAppInstalled(activity, packageName, minVersion);
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("tg", hasInstalled ? "1" : "0");
            BEvent.event("go_listening", map);

            if (hasInstalled) {
                ApkPackageUtil.launchApp(activity, packageName, data);
            } else {
                // WebView calls have to run on the UI thread, so the load is posted there, and the
                // analytics helper is given the same URL.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(downloadUrl);
                        SensorsDataAutoTrackHelper.loadUrl2(webView, downloadUrl);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            APP.showToast("启动听书失败");
        }
    }

    /**
     * Accepts every request and does no check on params.
     */
    public boolean canHandle(JSONObject params) {
        return true;
    }

    /**
     * Dispatches on the Type value, ignoring case. "weibo" and "qq" run a platform login on the
     * main handler, and "ireader" opens LoginActivity. Any other type, including a missing one,
     * does nothing.
     */
    public void loginByPlatform(final Activity activity, final JSONObject params) {
        if (params.optString("Type", "").equalsIgnoreCase("weibo")) {
            IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    K12PlatformLogin login = new K12PlatformLogin();
                    // The whole params JSON is passed so the handler can read ActionType, Url and
                    // NavIndex once the login succeeds.
                    login.setCallback(new LoginCallbackHandler(params.toString()));
                    login.setAccountChangeCallback(accountChangeCallback);
                    ThirdPartyLoginManager loginManager = new ThirdPartyLoginManager(login);
                    loginManager.login(APP.getAppContext(), "weibo");
                }
            });
        } else if (params.optString("Type", "").equalsIgnoreCase("qq")) {
            IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    K12PlatformLogin login = new K12PlatformLogin();
                    login.setCallback(new LoginCallbackHandler(params.toString()));
                    login.setAccountChangeCallback(accountChangeCallback);
                    ThirdPartyLoginManager loginManager = new ThirdPartyLoginManager(login);
                    loginManager.login(APP.getAppContext(), "qq");
                }
            });
        } else if (params.optString("Type", "").equalsIgnoreCase("ireader")) {
            // BySwitchUser true starts the activity as a user switch; otherwise it starts as an
            // authorization. The full params are forwarded as "data" in both cases.
            boolean bySwitchUser = params != null && params.optBoolean("BySwitchUser");
            LauncherByType launcherByType = bySwitchUser ? LauncherByType.JSSwitchUser : LauncherByType.JSAuthor;
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("data", params.toString());
            intent.putExtra("LauncherBy", launcherByType);
            activity.startActivityForResult(intent, 28672);
            Util.overridePendingTransition(activity, R.anim.push_bottom_in, R.anim.options_panel_out);

            // Called right after the activity starts, with a null listener, without waiting for
            // the login result.
            Account.getInstance().requestUserInfo(null);
        }
    }

    /**
     * Opens LoginActivity for phone binding and forwards params as "data" only when they are
     * non-null. It uses the same request code as the other LoginActivity flows, so the caller's
     * onActivityResult sees all of them under one code.
     */
    public void bindPhone(Activity activity, JSONObject params) {
        LauncherByType launcherBy = LauncherByType.JSBindPhone;
        LauncherForType launcherFor = LauncherForType.BIND_PHONE;
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("LauncherBy", launcherBy);
        intent.putExtra("LauncherFor", launcherFor);
        if (params != null) {
            intent.putExtra("data", params.toString());
        }
        activity.startActivityForResult(intent, 28672);
        Util.overridePendingTransition(activity, R.anim.push_bottom_in, R.anim.options_panel_out);
    }


    /**
     * Without a valid user and isKenAvailable, it shows a please-login toast and stops. Otherwise
     * the password screen opens only after requestK12UserInfo succeeds, so the screen can be
     * prefilled with the bound phone.
     */
    public void changePassword(final Activity activity, final JSONObject params) {
        if (!Account.getInstance().isUserValid() || !Account.getInstance().isKenAvailable()) {
            APP.showToast(R.string.please_login);
            return;
        }

        // 修改密码前需先检查普通用户的信息
        UserInfoLoader loader = new UserInfoLoader();
        loader.setListener(new UserInfoLoadListener() {

            @Override
            public void onStart() {
                APP.showProgressDialog(APP.getString(R.string.progressing));
            }

            @Override
            public void onResult(boolean isSuccess, Bundle msg) {
                // Hidden on both outcomes, which pairs it with the dialog shown in onStart.
                APP.hideProgressDialog();
                if (isSuccess) {
                    LauncherByType launcherBy = LauncherByType.JSChangePwd;
                    LauncherForType launcherFor = LauncherForType.CHANGE_PWD;
                    // bindPhone is read from the result bundle and passed as LoginPhoneNum only
                    // when it is non-empty.
                    String userPhone = msg.getString("bindPhone");
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("LauncherBy", launcherBy);
                    intent.putExtra("LauncherFor", launcherFor);
                    if (params != null) {
                        intent.putExtra("data", params.toString());
                    }
                    if (!TextUtils.isEmpty(userPhone)) {
                        intent.putExtra("LoginPhoneNum", userPhone);
                    }
                    activity.startActivityForResult(intent, 28672);
                    Util.overridePendingTransition(activity, R.anim.push_bottom_in, R.anim.options_panel_out);
                } else {
                    // Shows the server's error message when there is one; an empty or missing
                    // errmsg falls back to the generic network-error toast.
                    String err = msg.getString("errmsg");
                    if (TextUtils.isEmpty(err)) {
                        APP.showToast(R.string.tip_net_error);
                    } else {
                        APP.showToast(err);
                    }
                }
            }
        });
        loader.requestK12UserInfo();
    }

    public void changePhone(Activity activity, JSONObject params) {
        LauncherByType launcherBy = LauncherByType.JSChangePhone;
        LauncherForType launcherFor = LauncherForType.CHANGE_PHONE_NEW;
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("LauncherBy", launcherBy);
        intent.putExtra("LauncherFor", launcherFor);
        if (params != null) {
            intent.putExtra("data", params.toString());
        }
        activity.startActivityForResult(intent, 28672);
        Util.overridePendingTransition(activity, R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    /**
     * Only clears the stored authorization for the named platform, using an empty name when
     * "platform" is absent. Any exception is ignored.
     */
    public void bindThirdPlatform(JSONObject params) {
        try {
            String platform = params.optString("platform", "");
            ThirdAuthHelper.clearAuth(APP.getAppContext(), platform);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Reads AuthorInfo, Callback and eventPosition first. Then, on the main handler, it runs an
     * authorization-only login and passes the result to the page callback as a JSON argument.
     */
    public void fetchAuthorInfo(final String platform, JSONObject params, final AbsDownloadWebView launchWebView) {
        final String authorInfo = params.optString("AuthorInfo", "");
        final String callbackName = params.optString("Callback", "");
        final String eventPosition = params.optString("eventPosition", "");
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {


                //非登录授权页面 不进行登录回调
                ThirdPartyLoginManager loginManager = new ThirdPartyLoginManager(null);
                loginManager.setAuthorType(2);
                loginManager.setThirdAuthorListener(new PayCallback() {
                    @Override
                    public void onPayResult(final String type, int code, AuthInfo authInfo, String msg) {

                        // Stays empty when authInfo is null or the type is neither weixin nor
                        // alipay, so the script becomes "cb()" with no argument. For weixin the
                        // argument is {"uid":..,"token":..}. For alipay, GoldUtil.parseParams
                        // splits the token into key/value pairs, which are then serialized.
                        final StringBuilder builder = new StringBuilder();
                        if (authInfo == null) {
                            builder.append("");
                        } else {
                            if (type.equalsIgnoreCase("weixin")) {
                                HashMap<String, String> map = new HashMap<>();

                                map.put("uid", authInfo.uid);
                                map.put("token", authInfo.token);
                                JSONObject json = new JSONObject(map);
                                builder.append(json.toString());
                            } else if (type.equalsIgnoreCase("alipay")) {
                                Map<String, String> params = GoldUtil.parseParams(authInfo.token);
                                JSONObject json = new JSONObject(params);
                                builder.append(json.toString());
                            }

                        }

                        // For alipay, codes 2 and 3, or a missing authInfo, are reported through
                        // trackBindToast together with eventPosition. Other platforms are not
                        // tracked here.
                        if (type.equalsIgnoreCase("alipay") &&
                                (code == 2 || code == 3 || authInfo == null)) {
                            AuthorBindUtil.trackBindToast(type, eventPosition, false, code, msg, true);
                        }


                        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The script call is wrapped in runForPlatform for the result type
                                // and posted to the main handler, because WebView.loadUrl needs
                                // the UI thread.
                                AuthorBindUtil.runForPlatform(type, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Skipped when no WebView was given or the name fails
                                        // CALLBACK_NAME. For example, callback "onBind" with a
                                        // weixin result produces
                                        // javascript:onBind({"uid":..,"token":..}).
                                        if (launchWebView != null && CALLBACK_NAME.matcher(callbackName).matches()) {
                                            String url = "javascript:" + callbackName + "(" + builder.toString() + ")";
                                            launchWebView.loadUrl(url);
                                            SensorsDataAutoTrackHelper.loadUrl2(launchWebView, url);
                                        }
                                    }
                                });

                            }
                        });


                    }
                });
                loginManager.loginWithType(APP.getAppContext(), authorInfo, platform);
            }
        });
    }

    /**
     * Passes the params JSON text to handleTokenResponse with false. When params are null the text
     * stays empty and nothing is passed.
     */
    public void saveAccountInfo(JSONObject params) {
        String result = "";
        if (params != null && !params.toString().equals("")) {
            result = params.toString();
        }
        if (!StringUtil.isEmpty(result)) {
            Account.getInstance().handleTokenResponse(result, false);
        }
    }


}
