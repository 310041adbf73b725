/*
 * Drives login, verification-code sending and password changes for a login screen, and sends
 * analytics events for that screen. Callers set the mode flags and the LoadingView, CountdownView
 * and LoginResultView first. Each operation then creates a fresh worker wired to one of the inner
 * callbacks, which turn the outcome into view calls according to the mode and getErrorMessage.
 * Most view updates are posted to a main-looper Handler. A login that ends on the bind path stores
 * a token for a later changePwdWithToken, and a successful code send starts a one-second countdown
 * thread.
 */
package com.torbedor.iReader.account.Login.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.AccountPCoder;
import com.torbedor.iReader.account.AccountPWDChanger;
import com.torbedor.iReader.account.AuthStateListener;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.K12PlatformLogin;
import com.torbedor.iReader.account.K12Registrar;
import com.torbedor.iReader.account.LoginAttemptCallback;
import com.torbedor.iReader.account.LoginHandler;
import com.torbedor.iReader.account.LoginResultListener;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.account.PwdChangeCallback;
import com.torbedor.iReader.account.ThirdPartyLoginManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;

/**
 * 账号相关的管理类。控制账号的状态。
 * 结果会通过外边的 UI 接口去更新
 */
public class LoginManager {


    /**
     * 登录
     */
    public static final int MODE_LOGIN = 1;

    /**
     * These are bit flags tested with &, so they can be combined. MODE_VERIFY_ALT has the same
     * value, 2, so isVerifyMode is true for either. Example: mode 5 (MODE_LOGIN | MODE_BIND)
     * passes isLoginMode and isBindMode but not isVerifyMode.
     */
    public static final int MODE_VERIFY = 1 << 1;

    public static final int MODE_VERIFY_ALT = 1 << 1;
    /**
     * 绑定手机号
     */
    public static final int MODE_BIND = 1 << 2;
    /**
     * Compared with Device.channelId by isSpecialChannel.
     */
    public static final String SPECIAL_CHANNEL_ID = "108960";
    private K12Registrar accountLogin;
    /**
     * Held weakly so the manager does not keep the screen alive; get() yields null once the
     * context is collected.
     */
    private WeakReference<Context> contextRef;
    /**
     * Main-looper handler through which worker callbacks and countdown ticks reach the views.
     */
    private Handler mainHandler;
    private LoadingView loadingView;
    private boolean loggingIn;
    private CountdownView countdownView;
    private CountdownTimer countdownTimer;
    private LoginResultView resultView;
    /**
     * Deadline of the running countdown on the uptime clock. Each tick reads it to compute the
     * seconds left, so wall-clock changes do not affect it.
     */
    private long countdownEndTime;
    /**
     * 最近一次发送验证码的时间
     */
    private long lastSendTime;
    private LoginResultListener accountListener;
    private K12PlatformLogin accountManager;
    /**
     * Allows every account change before it happens and returns false afterwards;
     * loginWithPassword and loginByType share this same instance.
     */
    private IAccountChangeCallback accountChangeCallback = new IAccountChangeCallback() {
        private Object lock = new Object();
        private boolean flag;

        @Override
        public boolean onBeforeAccountChange(String oldName, String newName) {
            return true;
        }

        @Override
        public boolean onAfterAccountChange(String oldName, String newName) {
            return false;
        }
    };
    private LoginHandler thirdLogin;
    private LoginAttemptCallback loginAttemptCallback = new LoginAttemptCallback() {

        @Override
        public void onLoginResult(boolean ok, String tip, int errorCode, String errMsg, String rsaToken, boolean autoBind, boolean needRegLog) {
            // Runs before any branch, on whatever thread delivers the result, so loading is hidden
            // for every outcome.
            loadingView.hideLoading();
            // The first match wins. A success with a non-empty token in login or verify mode, or a
            // success with a token, autoBind set and needConfirm false, stores the token and posts
            // onNeedBind(true). Any other success calls onLoginSuccess directly, and a failure
            // with code 0 reports nothing. Example: mode MODE_BIND, token present, autoBind true
            // and needConfirm true reaches onLoginSuccess.
            if (ok && !TextUtils.isEmpty(rsaToken) && (isLoginMode() || isVerifyMode())) {
                token = rsaToken;
                mainHandler.post(new Runnable() {
                    public void run() {
                        // 输入验证码或密码成功，则直接绑定
                        resultView.onNeedBind(true);
                    }
                });
            } else if (ok && !TextUtils.isEmpty(rsaToken) && autoBind && !needConfirm) {
                token = rsaToken;
                mainHandler.post(new Runnable() {
                    public void run() {
                        resultView.onNeedBind(true);
                    }
                });
            } else if (ok) {
                resultView.onLoginSuccess(true);
            } else // 登录失败
            if (errorCode == 0) {
            } else {
                // A non-zero failure code is mapped by getErrorMessage inside the posted task, so
                // the text depends on the mode when the task runs.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String err = getErrorMessage(errorCode, errMsg);
                        resultView.onLoginError(errorCode, err, tip);
                    }
                });
            }
        }

        @Override
        public void showLoading() {
            loadingView.showLoading(APP.getString(R.string.loading));
        }
    };
    private String phone;
    private int mode;
    private boolean needConfirm;
    /**
     * Hides loading, then on the main thread either reports onLoginSuccess(true) or shows the
     * mapped error as a toast. Both resetPassword and changePwdWithToken use it.
     */
    private PwdChangeCallback pwdChangeCallback = new PwdChangeCallback() {

        @Override
        public void onPwdChangeResult(final boolean ok, final int code, final String msg) {
            loadingView.hideLoading();
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (ok) {
                        resultView.onLoginSuccess(true);
                    } else {
                        APP.showToast(getErrorMessage(code, msg));
                    }
                }
            });
        }

        @Override
        public void onStart() {
            loadingView.showLoading(APP.getString(R.string.progressing));
        }
    };
    private AccountPWDChanger pwdChanger;
    private String token;
    private AccountPCoder pCoder;
    /**
     * Handles the result of a code send: a failure shows a toast and resets the countdown view,
     * and a success may start the resend countdown.
     */
    private AuthStateListener pCoderCallback = new AuthStateListener() {

        public void onStart() {

        }

        @Override
        public void onAuthChanged(final boolean result, final int code, final String msg, final int expiresIn, final int nIntervalTime) {
            if (code != 0 || !result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Code 30023 still shows a toast outside login mode, and onCountdownError
                        // follows in every failure case.
                        if (!isLoginMode() || code != 30023) { // 登录模式下不提示 30023 错误
                            APP.showToast(getErrorMessage(code, msg));
                        }
                        countdownView.onCountdownError(code);
                    }
                });
                return;
            }

            // An expiresIn of 1 leaves any running countdown untouched; any other value restarts
            // it from nIntervalTime seconds.
            if (!(expiresIn == 1)) {
                lastSendTime = System.currentTimeMillis();
                // Example: an nIntervalTime of 60 puts the deadline 60000 ms after now on the
                // uptime clock.
                countdownEndTime = SystemClock.uptimeMillis() + nIntervalTime * 1000;
                // A one-element array lets the anonymous Runnable flip the flag, so
                // onCountdownBegin fires only on the first tick.
                final boolean[] firstRun = {true};
                // The previous thread is stopped first, so only one countdown posts ticks to
                // countdownView.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                countdownTimer = new CountdownTimer();
                countdownTimer.startTask(new Runnable() {
                    @Override
                    public void run() {
                        long nLeftMillis = countdownEndTime - SystemClock.uptimeMillis();
                        // Less than one second left counts as finished: the view gets error code
                        // -1 and the timer is cancelled from inside its own tick.
                        if (nLeftMillis < 1000) {
                            countdownView.onCountdownError(-1);
                            if (countdownTimer != null) {
                                countdownTimer.cancel();
                            }
                        } else {
                            if (firstRun[0]) {
                                firstRun[0] = false;
                                countdownView.onCountdownBegin();
                            }
                            // Shows whole seconds, rounded down: 59600 ms left displays
                            // "59s后重新获取".
                            String nText = String.valueOf(nLeftMillis / 1000) + "s后重新获取";
                            countdownView.updateCountdown(true, false, nText);
                        }
                    }
                });
            }
        }
    };

    /**
     * Stores only the weak context and the main handler; views, listener and mode are set
     * afterwards through the setters.
     */
    public LoginManager(Context context) {
        super();
        this.contextRef = new WeakReference<>(context);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 提交同意/不同意事件
     *
     * @param cli_res_id 0- 不同意 1-同意
     */
    public static void reportAgreeClick(int cli_res_id) {
        // Each report method fills an EventMapData with page fields and an ext map of string
        // values, then sends it as a click or show event through Util.
        EventMapData data = new EventMapData();
        data.page_type = "login";
        data.page_name = "登录页";
        data.cli_res_type = "login";
        SimpleArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("login_type", "0");
        ext.put("is_agree", String.valueOf(cli_res_id));
        data.ext = ext;
        Util.clickEvent(data);
    }

    /**
     * 提交登录方式点击事件
     *
     * @param cli_res_id 登录方式
     */
    public static void reportLoginTypeClick(String cli_res_id) {
        EventMapData data = new EventMapData();
        data.page_type = "login";
        data.page_name = "登录页";
        data.cli_res_type = "login";
        SimpleArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("login_type", cli_res_id);
        data.ext = ext;
        Util.clickEvent(data);
    }

    /**
     * 登录页曝光
     */
    public static void reportLoginShow(int login_type) {
        EventMapData data = new EventMapData();
        data.page_type = "login";
        data.page_name = "登录页";
        data.cli_res_type = "show";
        SimpleArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("login_type", String.valueOf(login_type));
        data.ext = ext;
        Util.showEvent(data);
    }

    /**
     * 点击隐私政策
     */
    public static void reportPrivacyClick(int login_type) {
        EventMapData data = new EventMapData();
        data.page_type = "login";
        data.page_name = "登录页";
        data.cli_res_type = "privacy";
        data.block_type = "window";
        data.block_name = "登录权限弹窗";
        SimpleArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("login_type", String.valueOf(login_type));
        data.ext = ext;
        Util.clickEvent(data);
    }

    /**
     * 点击取消
     */
    public static void reportPrivacyCancel() {
        EventMapData data = new EventMapData();
        data.page_type = "login";
        data.page_name = "登录页";
        data.cli_res_type = "cancel";
        data.block_type = "window";
        data.block_name = "登录权限弹窗";
        SimpleArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("login_type", "0");
        data.ext = ext;
        Util.clickEvent(data);
    }

    /**
     * 点击同意按钮
     */
    public static void reportPrivacyAgree() {
        EventMapData data = new EventMapData();
        data.page_type = "login";
        data.page_name = "登录页";
        data.cli_res_type = "argee";
        data.block_type = "window";
        data.block_name = "登录权限弹窗";
        SimpleArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("login_type", "0");
        data.ext = ext;
        Util.clickEvent(data);
    }

    /**
     * 获取验证码点击
     */
    public static void reportGetCodeClick() {
        EventMapData data = new EventMapData();
        data.page_type = "login";
        data.page_name = "登录页";
        data.cli_res_type = "get_code";
        SimpleArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("login_type", "0");
        data.ext = ext;
        Util.clickEvent(data);
    }

    /**
     * 点击用户协议
     */
    public static void reportAgreementClick(int login_type) {
        EventMapData data = new EventMapData();
        data.page_type = "login";
        data.page_name = "登录页";
        data.cli_res_type = "agreement";
        data.block_type = "window";
        data.block_name = "登录权限弹窗";
        SimpleArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("login_type", String.valueOf(login_type));
        data.ext = ext;
        Util.clickEvent(data);
    }

    /**
     * 修改密码页曝光
     */
    public static void reportChangePwdShow(int type) {
        EventMapData data = new EventMapData();
        data.page_type = "change_password";
        data.page_name = "修改密码";
        data.cli_res_type = "show";
        SimpleArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("type", String.valueOf(type));
        data.ext = ext;
        Util.showEvent(data);
    }

    /**
     * 修改密码成功
     */
    public static void reportChangePwdSuccess(int type) {
        EventMapData data = new EventMapData();
        data.page_type = "change_password";
        data.page_name = "修改密码";
        data.cli_res_type = "change_success";
        SimpleArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("type", String.valueOf(type));
        data.ext = ext;
        Util.clickEvent(data);
    }

    public static boolean isSpecialChannel() {
        // The constant comes first, so a null channelId gives false instead of an exception.
        return SPECIAL_CHANNEL_ID.equals(Device.channelId);
    }

    /**
     * 点击获取密码
     */
    public static void reportGetPasswordClick() {
        EventMapData data = new EventMapData();
        data.page_type = "login";
        data.page_name = "登录页";
        data.cli_res_type = "get_password";
        SimpleArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("login_type", "1");
        data.ext = ext;
        Util.clickEvent(data);
    }

    public boolean isLoginMode() {
        // True whenever the MODE_LOGIN bit is set, whatever other bits mode carries.
        return (mode & MODE_LOGIN) == MODE_LOGIN;
    }

    /**
     * Reports the click, then builds a K12PlatformLogin with the current accountListener, so
     * setAccountListener must be called first for the result to be heard. account and pwd are
     * handed on through setLoginSource and setFrom.
     */
    public void loginWithPassword(String cli_res_id, String account, String pwd) {
        reportThirdLoginClick(cli_res_id);
        accountManager = new K12PlatformLogin();
        accountManager.setCallback(accountListener);
        accountManager.setAccountChangeCallback(accountChangeCallback);
        ThirdPartyLoginManager thirdPartyLogin = new ThirdPartyLoginManager(accountManager);
        thirdPartyLogin.setLoginSource(account);
        thirdPartyLogin.setFrom(pwd);
        // The context passed here is null if the weak reference has been cleared.
        thirdPartyLogin.login(contextRef.get(), cli_res_id);

    }

    public void setAccountListener(LoginResultListener accountListener) {
        this.accountListener = accountListener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 设置是否需要确认
     */
    public void setNeedConfirm(boolean cancelable) {
        // Only affects the autoBind case of loginAttemptCallback: when true, an autoBind success
        // reports onLoginSuccess instead of onNeedBind.
        this.needConfirm = cancelable;
    }

    public void setCountdownView(CountdownView countdownView) {
        this.countdownView = countdownView;
    }

    public void setLoadingView(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    public void setResultView(LoginResultView resultView) {
        this.resultView = resultView;
    }

    public void setToken(String token) {
        // Supplies the token that changePwdWithToken sends when no login has stored one.
        this.token = token;
    }

    /**
     * 按登录方式登录
     *
     * @param cli_res_id      登录方式
     * @param account
     * @param pwd
     * @param code
     * @param loginFromString
     */
    public void loginByType(LoginType cli_res_id, String account, String pwd, String code, String loginFromString) {
        // While Util.inQuickClick(200) is true the call does nothing, so no handler is created.
        if (Util.inQuickClick(200)) {
            return;
        }
        // A new LoginHandler is built for each attempt, and its result comes back through
        // loginAttemptCallback.
        thirdLogin = new LoginHandler();
        // The callback reports back through loginAttemptCallback, so the mode and needConfirm decide
        // what follows a success.
        thirdLogin.setDisableCheck(true);
        thirdLogin.setCallback(loginAttemptCallback);
        thirdLogin.setAccountChangeCallback(accountChangeCallback);
        thirdLogin.setLoginSource(loginFromString);
        thirdLogin.login(cli_res_id, account, pwd, code);
    }

    public void changePwd(String user) {
        // Passes autoLogin false, so the changer is told to skip saving.
        changePwdWithToken(user, false);
    }

    public void resetPassword(String oldPwd, String newPwd) {
        // 改密码
        if (Util.inQuickClick(200)) {
            return;
        }
        // Reports its result through pwdChangeCallback, the same as changePwdWithToken.
        pwdChanger = new AccountPWDChanger();
        pwdChanger.setPwdChangeCallback(pwdChangeCallback);
        pwdChanger.changePwdByOldPwd(oldPwd, newPwd);
    }

    public void changePwdWithToken(String pwd, boolean autoLogin) {
        if (Util.inQuickClick(200)) {
            return;
        }
        pwdChanger = new AccountPWDChanger();
        // autoLogin false sets skipSave true.
        pwdChanger.setSkipSave(!autoLogin);
        pwdChanger.setPwdChangeCallback(pwdChangeCallback);
        // Sends the token stored by a bind-path login or by setToken; it is null if neither has
        // happened.
        pwdChanger.changePwdByPcodeSid(token, pwd);
    }

    /**
     * 发送验证码
     *
     * @param phone       手机号
     * @param source
     * @param callSources
     */
    public void sendVerifyCode(String phone, int source, String callSources) {
        // 发送验证码
        if (Util.inQuickClick(200)) {
            return;
        }
        // Stored before the send result arrives, so getPhone returns the number of the latest
        // attempt even if that attempt fails.
        this.phone = phone;
        pCoder = new AccountPCoder();
        pCoder.setCallback(pCoderCallback);
        pCoder.sendCode(phone, source, callSources);
    }

    private String getErrorMessage(int code, String msg) {
        String errorMsg = msg;
        // Codes -1, 30001 and -2 get local strings, the last two chosen by mode; any other code
        // returns msg unchanged. Example: code 30001 in mode MODE_BIND yields login_errno_30001_1.
        switch (code) {
            case -1:
                errorMsg = APP.getString(R.string.login_errno__1);
                break;
            case 30001:
                if (isLoginMode()) {
                    errorMsg = APP.getString(R.string.login_errno_30001);
                } else {
                    errorMsg = APP.getString(R.string.login_errno_30001_1);
                }
                break;
            case -2:
                if (isBindMode()) {
                    errorMsg = APP.getString(R.string.login_bind_phone_fail_switch);
                } else {
                    errorMsg = APP.getString(R.string.login_change_pwd_fail_switch);
                }
                break;

        }
        return errorMsg;
    }

    public String getToken() {
        return this.token;
    }

    public String getPhone() {
        return this.phone;
    }

    /**
     * 提交第三方登录事件
     *
     * @param cli_res_id 第三方登录方式
     */
    public static void reportThirdLoginClick(String cli_res_id) {
        EventMapData data = new EventMapData();
        data.page_type = "login";
        data.page_name = "登录页";
        data.cli_res_type = "third_login";
        SimpleArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("bind_type", cli_res_id);
        data.ext = ext;
        Util.clickEvent(data);
    }

    public boolean isBindMode() {
        return (mode & MODE_BIND) == MODE_BIND;
    }

    public boolean isVerifyMode() {
        // Also true for MODE_VERIFY_ALT, since both flags are 2.
        return (mode & MODE_VERIFY) == MODE_VERIFY;
    }


    public void release() {
    }

    /**
     * A background thread that posts its task to the main handler once a second until cancelled.
     * Each countdown needs a new instance because startTask calls Thread.start, which a thread
     * allows only once.
     */
    private class CountdownTimer extends Thread {
        private Runnable task;
        private boolean cancelled;

        public void cancel() {
            cancelled = true;
        }

        public void startTask(Runnable task) {
            this.task = task;
            this.cancelled = false;
            start();
        }

        @Override
        public void run() {
            while (!cancelled) {
                mainHandler.post(task);
                try {
                    // An interrupt only prints its trace and the loop continues, so only cancel
                    // stops the thread.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Implemented by the screen. loadingView, countdownView and resultView are used without null
     * checks, so each must be set before an operation that reports to it.
     */
    public interface LoadingView {
        void showLoading(String message);

        void hideLoading();
    }

    public interface CountdownView {
        void updateCountdown(boolean enable, boolean exitPage, String text);

        void onCountdownError(int errCode);

        void onCountdownBegin();

        void showMessage(String title);
    }

    public interface LoginResultView {
        void onLoginError(int errType, String errMsg, String title);

        void onLoginSuccess(boolean fromLogin);

        void onNeedBind(boolean b);
    }

}
