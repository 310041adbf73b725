/*
 * Runs a phone-number one-key login page built on the UMVerify SDK, with fallbacks to another
 * phone number, QQ, WeChat or TikTok. A caller sets a LoginResultListener, passes launch extras to
 * parseLaunchParams and then calls login(context). login builds a LoginManager, registers an
 * activity watcher, creates the verify helper, adds custom views to its auth page and requests a
 * token. SDK token and click callbacks lead into startLogin or onFallbackToPhone, and LoginManager
 * results come back through two anonymous callbacks into onLoginFinished. The singleton's context,
 * token and loginType are shared by these steps and cleared by release, while accelerateLoginPage
 * is a separate static preload with its own counters.
 */
package com.torbedor.iReader.thirdAuthor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellelor.iReaderFree.R;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;
import com.umeng.umverify.view.UMAuthRegisterViewConfig;
import com.umeng.umverify.view.UMAuthUIConfig;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.account.Login.model.LoginModelHelper;
import com.torbedor.iReader.account.Login.ui.LoginTypeListener;
import com.torbedor.iReader.account.Login.ui.MultiPlatformLogin;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.adThird.AdThirdInit;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.Util;

/**
 * Eager singleton, so every caller shares the same listener, privacy flag and launch parameters.
 */
public class OneKeyLoginManager {

    /**
     * Used both as the key for ThirdAuthHelper.getPlatformKey and as the log tag for every SDK
     * message here.
     */
    public static final String UMENG_VERIFY_KEY = "umeng_verify";
    /**
     * accelerateCount is only ever incremented, so once five preload attempts have started,
     * accelerateLoginPage returns early for the rest of the process.
     */
    private static final int MAX_ACCELERATE_TIMES = 5;
    private static OneKeyLoginManager instance = new OneKeyLoginManager();
    /**
     * Static preload state: accelerating blocks a second attempt while one is pending, and
     * accelerateSucceeded blocks any attempt after a success.
     */
    private static int accelerateCount = 0;
    private static boolean accelerateSucceeded = false, accelerating = false;

    /**
     * Bound to the looper of the thread that loads this class, because the instance is created in
     * the static initializer.
     */
    private Handler mainHandler = new Handler(Looper.myLooper());
    /**
     * Gate checked by startLogin. It is updated from the SDK checkbox click and from
     * setPrivacyChecked. release does not reset it, so the value carries over to the next login.
     */
    private boolean privacyChecked = false;
    private LoginResultListener resultListener;
    /**
     * Filled when the SDK reports a token and read by startLogin for UMVerifyLogin. release sets
     * it back to null.
     */
    private String token;
    /**
     * Set by startLogin before the controller call, so the finish and tracking callbacks know
     * which method ran.
     */
    private LoginType loginType;
    /**
     * 本机号码一键登录控件
     */
    private UMVerifyHelper verifyHelper;
    /**
     * Kept so the same listener object reaches createVerifyHelper. Both of its callbacks route to
     * handleTokenResult.
     */
    private UMTokenResultListener tokenListener;
    /**
     * Set in login and nulled in release. reportOneKeyFailed skips sending while it is null.
     */
    private Context context;
    /**
     * Registered in startOneKeyLogin and unregistered in release, so the auth page exposure is
     * only tracked while a login is in progress.
     */
    private LoginAuthActivityWatcher activityWatcher = new LoginAuthActivityWatcher();
    /**
     * 从外部传入的各种渠道触发登录的标识参数
     */
    private String loginFromSource;
    /**
     * 从外部传入的各种渠道触发登录的唯一标识参数
     */
    private String triggerPosition;
    /**
     * 新用户现金红包入口传来的金额
     */
    private float newUserRedEnvelopeCoin;
    /**
     * Rebuilt by initLoginModel on every login call, with the three callbacks below attached.
     */
    private LoginManager loginController;
    //账号ui回调
    private com.torbedor.iReader.account.LoginResultListener accountCallback = new com.torbedor.iReader.account.LoginResultListener() {
        // A dismissed bind counts as a failed toast event. The page is neither released nor hidden
        // here.
        @Override
        public void onDismiss() {
            trackToastEvent("绑定取消", false);
        }

        @Override
        public void onFinish3(boolean result, int type, String msg) {
            // A successful account result goes through the same finish path as a data-layer
            // success, so last-type saving and the broadcast happen once per success.
            if (result) {
                onLoginFinished(result);
            } else {
                // On failure the auth page stays open, and the SDK's message is tracked as the
                // error.
                APP.showToast(R.string.authorize_failure);
                //绑定失败
                trackToastEvent(msg, false);
            }
        }

        @Override
        public void onLoading() {

        }
    };
    //数据层登录相关回调
    private LoginManager.LoadingView loginModelEmptyCallback = new LoginManager.LoadingView() {
        // Loading calls from the data layer are ignored. Loading on the auth page is cleared only
        // through hideLoading.
        @Override
        public void showLoading(String msg) {

        }

        @Override
        public void hideLoading() {

        }
    };
    private LoginManager.LoginResultView loginModelCallback = new LoginManager.LoginResultView() {
        @Override
        public void onLoginSuccess(boolean needToast) {
            onLoginFinished(needToast);
        }

        @Override
        public void onLoginError(int errCode, String msg, String errMsg) {
            // Only hides loading, leaving the SDK page, token and loginType in place. errMsg goes
            // to tracking and msg is shown only when it is non-empty.
            hideLoading();
            trackToastEvent(errMsg, false);
            if (!TextUtils.isEmpty(msg)) {
                APP.showToast(msg);
            }
        }

        @Override
        public void onNeedBind(boolean isBindingThirdPlatform) {
            // A bind request only clears the loading state. Any binding flow is left to the
            // account callback.
            hideLoading();
        }
    };

    private OneKeyLoginManager() {

    }

    /**
     * Shared by login and the static preload. The platform key is set before the environment check
     * and before any token or preload request made by the callers.
     */
    private static UMVerifyHelper createVerifyHelper(Context context, UMTokenResultListener listener) {
        UMVerifyHelper verifyHelper = UMVerifyHelper.getInstance(context, listener);
        String oAuthKey = ThirdAuthHelper.getPlatformKey(context, UMENG_VERIFY_KEY);
        verifyHelper.setAuthSDKInfo(oAuthKey);
        verifyHelper.checkEnvAvailable(2); // 检测当前环境是否支持号码脱敏取号
        verifyHelper.setLoggerEnable(false);
        return verifyHelper;
    }

    /**
     * The order matters here. The watcher is registered first so the auth activity's first resume
     * is seen. The UI is configured before getLoginToken so the page opens with the custom views.
     * The click listener is attached right after the request.
     */
    private void startOneKeyLogin() {
        IreaderApplication application = IreaderApplication.getInstance();
        application.registerActivityLifecycleCallbacks(activityWatcher);
        // Success and failure share one handler because handleTokenResult branches on the result
        // code inside the JSON, not on which callback fired.
        tokenListener = new UMTokenResultListener() {

            @Override
            public void onTokenFailed(String msg) {
                handleTokenResult(msg);
            }

            @Override
            public void onTokenSuccess(String msg) {
                handleTokenResult(msg);
            }
        };
        // The helper is recreated for every login, so configureAuthUI below always works on the
        // helper tied to this tokenListener.
        verifyHelper = createVerifyHelper(context, tokenListener);
        configureAuthUI();
        verifyHelper.getLoginToken(context, 5000);

        verifyHelper.setUIClickListener(new UMAuthUIControlClickListener() {

            @Override
            public void onClick(String code, Context context, String jsonObj) {
                LOG.I(UMENG_VERIFY_KEY, "onClick：,code:" + code + ",jsonObjectStr:" + jsonObj);
                // For this code only the payload's isChecked flag is read, and the agreement toast
                // appears when it is false. This is the toast that startLogin deliberately skips
                // for one-key login.
                if ("700002".equals(code)) {
                    JSONObject jsonObject = JSON.parseObject(jsonObj);
                    boolean isChecked = jsonObject.getBooleanValue("isChecked");
                    if (!isChecked) {
                        APP.showToast(R.string.user_login_disallow_agreement_tips);
                    }
                } else if ("700001".equals(code)) {
                    if (resultListener != null) {
                        resultListener.onFallbackToPhone(LoginType.Phone, privacyChecked);
                    }
                    reportLoginClick("其他手机号登陆");
                } else if ("700003".equals(code)) {
                    // The checkbox state from the payload becomes privacyChecked, which startLogin
                    // later checks before any login call.
                    JSONObject jsonObject = JSON.parseObject(jsonObj);
                    privacyChecked = jsonObject.getBooleanValue("isChecked");
                    reportPrivacyClick("勾选隐私协议", privacyChecked);
                }
            }
        });
    }

    /**
     * 数数埋点
     */
    private void trackToastEvent(String msg, boolean isSuccess) {
        // All tracking exceptions are swallowed. If loginType is null, getLoginTypeName returns
        // null, and org.json's put with a null value leaves the content key out.
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("source_detail", triggerPosition);
            jsonObject.put("block", "toast");
            jsonObject.put("content", getLoginTypeName(loginType));
            jsonObject.put("result", isSuccess ? "success" : "fail");
            jsonObject.put("err_msg", msg);
            SensorsDataHelper.trackWithPageCheck("popup_Toast", jsonObject);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "登录结果:  " + jsonObject.toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the layer placed over the auth page. The other-number button sits at top margin 267,
     * below the SDK login button (offset 205, height 44). The platform row is pinned 40 from the
     * bottom, and the last-used tag appears only after a previous one-key login.
     */
    private View createOtherLoginView() {
        RelativeLayout container = new RelativeLayout(context);
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        TextView otherLoginBtn = new TextView(context);
        otherLoginBtn.setText("其他手机号登录");
        otherLoginBtn.setTextColor(0xff333333);
        otherLoginBtn.setTextSize(15);
        otherLoginBtn.setGravity(Gravity.CENTER);
        otherLoginBtn.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(22), 0xfff5f5f5));
        otherLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Repeated taps inside the quick-click window are dropped, so fallback is not
                // triggered twice.
                if (Util.inQuickClick(200)) {
                    return;
                }
                // The SDK page is hidden and quit, and the state cleared, before the caller is
                // told to switch to phone login.
                hideLoadingAndRelease();
                reportLoginClick("其他手机号登陆");
                if (resultListener != null) {
                    resultListener.onFallbackToPhone(LoginType.Phone, privacyChecked);
                }
            }
        });
        int margin = Util.dipToPixel2(20);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, Util.dipToPixel2(44));
        params.topMargin = Util.dipToPixel2(267);
        params.leftMargin = params.rightMargin = margin;
        container.addView(otherLoginBtn, params);

        MultiPlatformLogin platformLogin = new MultiPlatformLogin(context);
        platformLogin.selectPlatform(LoginType.Phone);
        platformLogin.setPlatformListener(new LoginTypeListener() {

            // Platform picks go through startLogin, so they are blocked by the same privacy gate
            // as the one-key button.
            @Override
            public void onLoginTypeSelected(LoginType loginType) {
                LOG.I(UMENG_VERIFY_KEY, "登录方式：" + loginType);
                if (Util.inQuickClick(200)) {
                    return;
                }
                startLogin(loginType);
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.bottomMargin = Util.dipToPixel2(40);
        platformLogin.setLayoutParams(layoutParams);
        container.addView(platformLogin, layoutParams);

        final LoginType latestLoginType = LoginModelHelper.getLastLoginType();
        // The tag's top margin of 184 and right margin of 67 place it near the SDK login button at
        // offset 205.
        if (latestLoginType == LoginType.UMVerifyLogin) {
            View tag = createLastLoginTag(context, R.drawable.bg_last_login_down);
            RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tagParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            tagParams.topMargin = Util.dipToPixel2(184);
            tagParams.rightMargin = Util.dipToPixel2(67);
            container.addView(tag, tagParams);

        }
        return container;
    }

    /**
     * Branches on the SDK code. Codes whose log describes support checks, page launch or a switch
     * to another method are only logged. A token triggers login, a cancel notifies onCancel2, and
     * anything else is treated as failure.
     */
    private void handleTokenResult(String jsonString) {
        try {
            UMTokenRet umTokenRet = UMTokenRet.fromJson(jsonString);
            if ("600024".equals(umTokenRet.getCode())) {
                LOG.I(UMENG_VERIFY_KEY, "终端支持认证：" + jsonString);
            } else if ("600001".equals(umTokenRet.getCode())) {
                LOG.I(UMENG_VERIFY_KEY, "唤起授权页成功：" + jsonString);
            } else if ("600000".equals(umTokenRet.getCode())) {
                LOG.I(UMENG_VERIFY_KEY, "获取token成功：" + jsonString);
                // If privacy is still unchecked, startLogin returns without a toast. The token
                // stays stored, but no login call is made from this callback.
                this.token = umTokenRet.getToken();
                startLogin(LoginType.UMVerifyLogin);
            } else if ("700000".equals(umTokenRet.getCode())) {
                LOG.I(UMENG_VERIFY_KEY, "用户取消登录：" + jsonString);
                reportLoginClick("返回");
                if (resultListener != null) {
                    resultListener.onCancel2(LoginType.UMVerifyLogin);
                }
            } else if ("700001".equals(umTokenRet.getCode())) {
                LOG.I(UMENG_VERIFY_KEY, "用户切换其他登录方式：" + jsonString);
            } else {
                LOG.I(UMENG_VERIFY_KEY, "一键登录失败：" + jsonString);
                // With no network the page stays open and only loading is hidden. Otherwise the
                // failure is reported, the page is released and the caller falls back to phone
                // login.
                if (NetUtil2.isNetworkUnavailable()) {
                    APP.showToast(R.string.no_net_tip);
                    hideLoading();
                } else {
                    reportOneKeyFailed("一键登录失败：" + jsonString);
                    hideLoadingAndRelease();
                    if (resultListener != null) {
                        resultListener.onFallbackToPhone(LoginType.Phone, privacyChecked);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.I(UMENG_VERIFY_KEY, "一键登录失败：" + jsonString);
            reportOneKeyFailed("解析异常：" + jsonString);
            hideLoadingAndRelease();
            if (resultListener != null) {
                resultListener.onFallbackToPhone(LoginType.Phone, privacyChecked);
            }
        }
    }

    /**
     * Maps a login type to a LoginManager call. Example: tapping QQ while unchecked shows the
     * agreement toast and returns before tracking, so loginType keeps its old value. For one-key
     * login the toast is skipped because the SDK click handler already shows it.
     */
    private void startLogin(LoginType loginType) {
        if (!privacyChecked) {
            if (LoginType.UMVerifyLogin != loginType) {
                APP.showToast(R.string.user_login_disallow_agreement_tips);
            }
            return;
        }
        reportLoginClick(getLoginTypeName(loginType));
        // Set before the controller call so the success, error and account callbacks see the
        // current type.
        this.loginType = loginType;
        if (LoginType.ThirdPlatformQQ == loginType) {
            loginController.loginWithPassword("qq", loginFromSource, triggerPosition);
        } else if (LoginType.ThirdPlatformWeixin == loginType) {
            loginController.loginWithPassword("weixin", loginFromSource, triggerPosition);
        } else if (LoginType.TikTok == loginType) {
            loginController.loginWithPassword("tiktok", loginFromSource, triggerPosition);
        } else if (LoginType.UMVerifyLogin == loginType) {
            // Only the four listed types make a controller call. Any other type is tracked and
            // stored as loginType, but no login starts.
            loginController.loginByType(LoginType.UMVerifyLogin, token, APP.getPackageName(), "", loginFromSource);
        }
    }

    /**
     * 配置授权页界面显示
     */
    private void configureAuthUI() {
        // 移除全部自定义控件
        verifyHelper.removeAuthRegisterXmlConfig();
        // Clearing first means the page carries only the three views registered below.
        verifyHelper.removeAuthRegisterViewConfig();
        //标题
        verifyHelper.addAuthRegistViewConfig("title_bar", new UMAuthRegisterViewConfig.Builder()
                .setView(createTitleBarView())
                .setRootViewId(1)
                .build());
        //内容区域
        verifyHelper.addAuthRegistViewConfig("content_view", new UMAuthRegisterViewConfig.Builder()
                .setView(createContentView())
                .setRootViewId(0)
                .build());
        //其他
        verifyHelper.addAuthRegistViewConfig("multi_platform_login", new UMAuthRegisterViewConfig.Builder()
                .setView(createOtherLoginView())
                .setRootViewId(0)
                .build());

        // The vertical offsets interleave with the custom views: number at 142, SDK button at 205,
        // other-number button at 267 and privacy row at 329. The status bar colour and close icon
        // switch when newUserRedEnvelopeCoin is positive.
        UMAuthUIConfig.Builder builder = new UMAuthUIConfig.Builder()
                .setStatusBarHidden(false)
                .setLightColor(true)
                .setStatusBarUIFlag(0)
                .setStatusBarColor(getStatusBarColor())
                .setNavReturnImgPath(getCloseIconPath())
                .setNavReturnImgWidth(28)
                .setNavReturnImgHeight(28)
                .setNavText("")
                .setBottomNavColor(0xffffffff)
                .setLogoHidden(true)
                .setSloganHidden(true)
                .setNumberColor(0xff333333)
                .setNumberSize(24)
                .setNumFieldOffsetY(142)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(APP.getResources().getColor(R.color.verify_login_btn_font_color))
                .setLogBtnTextSize(15)
                .setLogBtnHeight(44)
                .setLogBtnMarginLeftAndRight(20)
                .setLogBtnOffsetY(205)
                .setLogBtnBackgroundPath("bg_login_btn")
                .setSwitchAccHidden(true)
                .setPrivacyState(false)
                .setWebNavTextColor(0xff333333)
                .setWebNavReturnImgPath("ic_nav_back_black")
                .setWebNavColor(0xffffffff)
                .setPrivacyBefore("我已阅读并同意")
                .setPrivacyTextSize(11)
                .setProtocolGravity(Gravity.LEFT)
                .setProtocolLayoutGravity(Gravity.CENTER_VERTICAL)
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setAppPrivacyOne("《用户协议》", URL.URL_USE_PROTOCOL)
                .setAppPrivacyTwo("《隐私政策》", URL.URL_PRIVACY_AGREEMENT)
                .setAppPrivacyColor(0x4d333333, 0x4d333333)
                .setUncheckedImgPath("ic_unallow_agreement2")
                .setCheckedImgPath("ic_allow_agreement2")
                .setPrivacyOffsetY(329)
                .setPrivacyMargin(20)
                .setLogBtnToastHidden(true);
        // The config is applied before startOneKeyLogin calls getLoginToken, so the page opens
        // with this styling.
        verifyHelper.setAuthUIConfig(builder.create());
    }

    /**
     * 预加载一键登录授权页
     */
    public static void accelerateLoginPage() {
        // Preloads the auth page. It does nothing before SDK init, while a preload is pending,
        // after a success, or after five attempts. Example: four failures followed by a success
        // stop further calls, and so do five failures in a row.
        boolean initialized = AdThirdInit.isInitialized();
        if (!initialized) {
            if (PluginRely.isDebuggable()) {
                LOG.I(UMENG_VERIFY_KEY, "accelerateSuccess:调用正式初始化函数UMConfigure.init()之前，不调用UMVerifyHelper接口类的任何 API方法");
            }
            return;
        }
        if (accelerateSucceeded || accelerating) {
            return;
        }
        if (accelerateCount >= MAX_ACCELERATE_TIMES) {
            return;
        }

        // The preload path uses its own listener that ignores token results; only the pre-login
        // listener below changes state.
        UMTokenResultListener tokenListener = new UMTokenResultListener() {
            @Override
            public void onTokenFailed(String msg) {
            }

            @Override
            public void onTokenSuccess(String msg) {
            }
        };
        UMVerifyHelper verifyHelper = createVerifyHelper(APP.getAppContext(), tokenListener);
        // Both flags are set before the asynchronous call, so a repeat call made while it runs
        // returns at the guard.
        accelerating = true;
        accelerateCount++;
        verifyHelper.accelerateLoginPage(3000, new UMPreLoginResultListener() {
            @Override
            public void onTokenSuccess(String accelerateType) {
                accelerateSucceeded = true;
                accelerating = false;
            }

            @Override
            public void onTokenFailed(String accelerateType, String msg) {
                accelerateSucceeded = false;
                accelerating = false;
            }
        });
    }

    /**
     * The title is placed below the image by its id, so the image id must be set before the rule
     * refers to it.
     */
    private View createContentView() {
        RelativeLayout content = new RelativeLayout(context);
        content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ImageView image = new ImageView(context);
        int id = R.id.image;
        image.setId(id);
        image.setImageResource(getContentTopBg());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        image.setLayoutParams(imageParams);
        content.addView(image);

        TextView title = new TextView(context);
        title.setText("登录账号解锁更多功能");
        title.setTextColor(0xff333333);
        title.setTextSize(15);
        title.setId(R.id.content_view);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.BELOW, id);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.topMargin = Util.dipToPixel2(38.33f);
        title.setLayoutParams(titleParams);
        content.addView(title);
        return content;
    }

    /**
     * Fills the SDK's title-bar root, with a background that depends on the red-envelope amount.
     */
    private View createTitleBarView() {
        RelativeLayout titleBar = new RelativeLayout(context);
        titleBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        titleBar.setBackgroundResource(getTitleBarBg());
        return titleBar;
    }

    /**
     * 新用户现金红包相关
     */
    private int getContentTopBg() {
        // parseLaunchParams defaults the amount to -1 when the key is missing, and the field
        // starts at 0. Both pick the default drawable, and only a positive amount picks the
        // alternate one.
        if (newUserRedEnvelopeCoin > 0) {
            return R.drawable.bg_content_top_login2;
        }
        return R.drawable.bg_content_top_login;
    }

    private int getTitleBarBg() {
        if (newUserRedEnvelopeCoin > 0) {
            return R.drawable.bg_title_bar_login2;
        }
        return R.drawable.bg_title_bar_login;
    }

    /**
     * 新用户现金红包相关
     */
    private int getStatusBarColor() {
        // Read while the UI config is built, so context must already be set by login.
        if (newUserRedEnvelopeCoin > 0) {
            return context.getResources().getColor(R.color.verify_login_statusbar_bg2);
        }
        return context.getResources().getColor(R.color.verify_login_statusbar_bg);
    }

    /**
     * 新用户现金红包相关
     */
    private String getCloseIconPath() {
        // These are drawable names, not ids. The SDK builder takes the return-image path as a
        // string.
        if (newUserRedEnvelopeCoin > 0) {
            return "login_close_white";
        }
        return "login_close";
    }

    public static OneKeyLoginManager getInstance() {
        return instance;
    }

    /**
     * Public and static so other login screens can show the same last-used badge with their own
     * background.
     */
    public static View createLastLoginTag(Context context, int bgResId) {
        TextView view = new TextView(context);
        view.setText("上次使用");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xffffffff);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.33f);
        view.setBackgroundResource(bgResId);
        return view;
    }

    /**
     * 初始化数据层login管理者
     */
    private void initLoginModel() {
        // A fresh controller is created on every login, wired to the account, result and no-op
        // loading callbacks above.
        loginController = new LoginManager(context);
        loginController.setAccountListener(accountCallback);
        loginController.setResultView(loginModelCallback);
        loginController.setLoadingView(loginModelEmptyCallback);
    }

    /********************************以下是对外暴露的方法表************************************/
    public boolean isPrivacyChecked() {
        return privacyChecked;
    }

    /**
     * setResultListener and parseLaunchParams should be called first, because the listener and
     * source fields are read during the flow. Without SDK init, no helper call is made and the
     * caller is sent straight to phone login.
     */
    public void login(Context context) {
        boolean initialized = AdThirdInit.isInitialized();
        if (initialized) {
            this.context = context;
            initLoginModel();
            startOneKeyLogin();
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.I(UMENG_VERIFY_KEY, "login:调用正式初始化函数UMConfigure.init()之前，不调用UMVerifyHelper接口类的任何 API方法");
            }
            reportOneKeyFailed("未初始化友盟");
            hideLoadingAndRelease();
            if (resultListener != null) {
                resultListener.onFallbackToPhone(LoginType.Phone, privacyChecked);
            }
        }
    }

    /**
     * Does nothing while context is null, that is, before login sets it or after release clears
     * it.
     */
    public void reportOneKeyFailed(String errMsg) {
        if (context == null) {
            return;
        }
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("source_detail", triggerPosition);
            jsonObject.put("block", "Item");
            jsonObject.put("position", "登录页");
            jsonObject.put("content", "一键登录失败跳至手机号登录");
            jsonObject.put("err_msg", errMsg);
            SensorsDataHelper.trackWithPageCheck("get_Item", jsonObject);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "一键登录失败跳至手机号登录:  " + jsonObject.toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * 登录结果回调
     */
    public void onLoginFinished(final boolean success) {
        // The order matters. The type is saved and tracked first, loading is hidden, the type is
        // captured before release nulls it, then the listener is notified. The broadcast is posted
        // last with a delay from AccountHelper.
        if (loginType != null) {
            LoginModelHelper.saveLastLoginType(loginType.getValue());
        }

        trackToastEvent("", success);
        hideLoading();
        final LoginType finishedLoginType = loginType;
        release();
        if (resultListener != null) {
            resultListener.onLoginResult(finishedLoginType, success);
        }
        // The outer post defers the delay lookup and broadcast until after the current main-loop
        // message. Example: a delay of 0 sends needFinishAnimation true right away.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                int timeout = AccountHelper.getLoginFinishDelay(success);
                mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent it = new Intent("MSG_NOTIFIY_LOGIN_FINISH");
                        it.putExtra("loginSuccess", success);
                        //如果不需要动画效果，就不等动画结束，直接finish
                        it.putExtra("needFinishAnimation", timeout == 0);
                        ActionManager.sendOrderedBroadcast(it);
                    }
                }, timeout);
            }
        });
    }

    /**
     * Fields are assigned only when launcherExtraParam is present. Without it, values from a
     * previous launch stay in the singleton and are used in tracking.
     */
    public void parseLaunchParams(Bundle params) {
        if (params != null) {
            Bundle extraBundle = params.getBundle("launcherExtraParam");
            if (extraBundle != null) {
                loginFromSource = extraBundle.getString("loginFromSource");
                triggerPosition = extraBundle.getString("loginTriggerPosition");
                newUserRedEnvelopeCoin = extraBundle.getFloat("newUser_red_envelope_month_coin", -1);
                if (PluginRely.isDebuggable()) {
                    LOG.D("login_event", "一键登录传递的 source_detail: " + triggerPosition + "--提现金额是：" + newUserRedEnvelopeCoin);
                }
            }
        }
    }

    public void setPrivacyChecked(boolean privacyChecked) {
        this.privacyChecked = privacyChecked;
    }

    public void setResultListener(LoginResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * The checkbox state is sent as content_number, with 1 for checked and 0 for unchecked.
     */
    public void reportPrivacyClick(final String content, final boolean isChecked) {
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("block", "Item");
            jsonObject.put("position", "本机号码一键登录");
            jsonObject.put("button", content);
            jsonObject.put("content_number", isChecked ? 1 : 0);
            jsonObject.put("source_detail", triggerPosition);
            SensorsDataHelper.trackWithPageCheck("click_Item", jsonObject);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "点击是否同意隐私协议布点: " + jsonObject.toString());
            }
        } catch (Exception e) {
        }
    }

    public void reportLoginClick(final String buttonName) {
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("block", "Item");
            jsonObject.put("position", "本机号码一键登录");
            jsonObject.put("button", buttonName);
            jsonObject.put("source_detail", triggerPosition);
            SensorsDataHelper.trackWithPageCheck("click_Item", jsonObject);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "点击布点: " + jsonObject.toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Quits the SDK page and clears per-login state. verifyHelper itself is kept, so a later
     * hideLoading still reaches the last helper.
     */
    public void release() {
        IreaderApplication.getInstance().unregisterActivityLifecycleCallbacks(activityWatcher);
        context = null;
        token = null;
        loginType = null;
        if (verifyHelper != null) {
            verifyHelper.quitLoginPage();
        }
    }

    /**
     * Called by the activity watcher once per resume of the auth activity.
     */
    public void reportPageExposure() {
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("block", "page");
            jsonObject.put("position", "访问登录页");
            jsonObject.put("content", "本机号码一键登录");
            jsonObject.put("source_detail", triggerPosition);
            SensorsDataHelper.trackWithPageCheck("enter_Page", jsonObject);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "登录页曝光布点: " + jsonObject.toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for null and for any type not listed, which leaves the tracking content empty.
     */
    public String getLoginTypeName(LoginType loginType) {
        if (loginType == null) {
            return null;
        }
        String title = null;
        switch (loginType) {
            case PlatformPhone:
            case Phone:
                title = "手机号登录";
                break;
            case ThirdPlatformQQ:
                title = "QQ登录";
                break;
            case ThirdPlatformWeixin:
                title = "微信登录";
                break;
            case TikTok:
                title = "抖音登录";
                break;
            case UMVerifyLogin:
                title = "本机号码一键登录";
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Safe to call before login, because it checks for a helper first.
     */
    public void hideLoading() {
        if (verifyHelper != null) {
            verifyHelper.hideLoginLoading();
        }
    }

    /**
     * Loading is hidden before release quits the page.
     */
    public void hideLoadingAndRelease() {
        hideLoading();
        release();
    }

    /**
     * onFallbackToPhone carries the current privacyChecked value, so the phone screen can keep the
     * user's choice.
     */
    public interface LoginResultListener {
        void onLoginResult(LoginType loginType, boolean success);

        void onCancel2(LoginType loginType);

        void onFallbackToPhone(LoginType loginType, boolean privacyChecked);
    }

    /**
     * Tracks exposure of the SDK auth activity by matching its class name. Example: the page
     * resumes, is paused by the protocol web page and resumes again, which reports exposure twice.
     */
    private class LoginAuthActivityWatcher implements Application.ActivityLifecycleCallbacks {

        private boolean loginPageExposed;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Only the first resume after a pause reports, so several resumes without a pause in
            // between do not send duplicate exposures.
            if (activity != null && activity.getClass() != null && activity.getClass().getName() != null) {
                if (activity.getClass().getName().equals("com.mobile.auth.gatewayauth.LoginAuthActivity")) {
                    if (!loginPageExposed) {
                        loginPageExposed = true;
                        if (PluginRely.isDebuggable()) {
                            LOG.D("login_event", "一键登录页触发曝光");
                        }
                        reportPageExposure();
                    }
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Clearing the flag on pause makes the next return to the page count as a new
            // exposure.
            if (activity != null && activity.getClass() != null && activity.getClass().getName() != null) {
                if (activity.getClass().getName().equals("com.mobile.auth.gatewayauth.LoginAuthActivity")) {
                    loginPageExposed = false;
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
