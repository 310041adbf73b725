package com.torbedor.iReader.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;

/**
 * Opens the login screen and runs an action once the user is signed in. Signed in means the account
 * holds an online token. One pending action is kept at a time: a new login request replaces it.
 * The login screen reports its end through {@link #onLoginResult} / {@link #getLoginFinishDelay}
 * (or {@link #setLoginActive} false when it is left), which runs the action on success and tells
 * the failure callback otherwise.
 */
public final class AccountHelper {

    /** Told once when the login screen that was opened ends. */
    public interface FinishCallback {
        void onFinish(boolean isLogin);
    }

    /** Time the login screen stays after a success while the pending action starts, in ms. */
    private static final int FINISH_DELAY_WITH_ACTION = 300;

    /**
     * Bound to the main looper, so posted actions run on the UI thread whichever thread calls
     * onLoginResult.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * This static state is shared by all callers; only one pending request exists at a time.
     */
    private static boolean sLoginActive;
    private static Runnable sOnSuccess;
    private static Runnable sOnFail;
    private static FinishCallback sFinishCallback;
    private static int sSuccessDelay;

    private AccountHelper() {
    }

    public static boolean isLogin() {
        return Account.getInstance().isOnlineTokenAvailable();
    }

    // ------------------------------------------------------------------ opening the login screen

    public static void startLogin(Activity activity) {
        startLogin(activity, null, 0, null);
    }

    public static void startLogin(Activity activity, Bundle bundle) {
        startLogin(activity, bundle, 0, null);
    }

    public static void startLogin(Activity activity, Bundle bundle, FinishCallback callback) {
        startLogin(activity, bundle, 0, callback);
    }

    /**
     * Opens the login screen with the bundle as its extras; with a requestCode above 0 it is
     * started for a result.
     */
    public static void startLogin(Activity activity, Bundle bundle, int requestCode, FinishCallback callback) {
        // Drops any action still pending from an earlier request; only the new callback waits.
        setPending(null, null, callback, 0);
        open(activity, bundle, requestCode);
    }

    public static void login(Activity activity) {
        startLogin(activity, null, 0, null);
    }

    public static void loginByWx(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(LoginActivity.EXTRA_LAUNCHER_FOR, LauncherForType.LoginByWx);
        startLogin(activity, bundle, 0, null);
    }

    public static void loginByPhone(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(LoginActivity.EXTRA_LAUNCHER_FOR, LauncherForType.LoginByPhone);
        startLogin(activity, bundle, 0, null);
    }

    /** Signed in: the account screen, where the user can switch accounts; else the login screen. */
    public static void startAccountCenter(Activity activity) {
        Bundle bundle = new Bundle();
        if (isLogin()) {
            bundle.putSerializable(LoginActivity.EXTRA_LAUNCHER_BY, LauncherByType.SwitchUser);
        }
        startLogin(activity, bundle, 0, null);
    }

    // ------------------------------------------------------------------ login, then run

    /** Runs the action now when signed in; otherwise after a successful login. */
    public static void loginThenRun(Activity activity, Runnable onSuccess) {
        run(activity, null, onSuccess, null, 0);
    }

    public static void loginThen(Activity activity, Runnable onSuccess) {
        run(activity, null, onSuccess, null, 0);
    }

    public static void loginAndRun(Activity activity, Runnable onSuccess) {
        run(activity, null, onSuccess, null, 0);
    }

    public static void runAfterLogin(Activity activity, Runnable onSuccess) {
        run(activity, null, onSuccess, null, 0);
    }

    public static void checkLogin(Activity activity, Runnable onSuccess) {
        run(activity, null, onSuccess, null, 0);
    }

    public static void checkLoginAndRun(Activity activity, Runnable onSuccess) {
        run(activity, null, onSuccess, null, 0);
    }

    public static void loginIfNeed(Activity activity, Runnable onSuccess) {
        run(activity, null, onSuccess, null, 0);
    }

    public static void loginIfNeed(Activity activity, Bundle bundle, Runnable onSuccess) {
        run(activity, bundle, onSuccess, null, 0);
    }

    public static void afterLogin(Activity activity, Runnable onSuccess) {
        run(activity, null, onSuccess, null, 0);
    }

    public static void afterLogin(Activity activity, Bundle bundle, Runnable onSuccess) {
        run(activity, bundle, onSuccess, null, 0);
    }

    public static void login(Activity activity, Runnable onSuccess) {
        run(activity, null, onSuccess, null, 0);
    }

    public static void login(Activity activity, Runnable onSuccess, Runnable onFail) {
        run(activity, null, onSuccess, onFail, 0);
    }

    public static void login(Activity activity, Bundle bundle, Runnable onSuccess) {
        run(activity, bundle, onSuccess, null, 0);
    }

    public static void loginWithCallback(Activity activity, Runnable onSuccess) {
        run(activity, null, onSuccess, null, 0);
    }

    public static void loginWithCallback(Activity activity, Bundle bundle, Runnable onSuccess, Runnable onFail) {
        run(activity, bundle, onSuccess, onFail, 0);
    }

    /** As {@link #loginThenRun}, the action running delayMs after a login that had to be made. */
    public static void loginWithBundle(Activity activity, Bundle bundle, Runnable onSuccess, int delayMs) {
        run(activity, bundle, onSuccess, null, delayMs);
    }

    /** As {@link #loginThenRun}, the action running delayMs after a login that had to be made. */
    public static void H(Activity activity, Runnable onSuccess, int delayMs) {
        run(activity, null, onSuccess, null, delayMs);
    }

    /**
     * For posting text in public: with no network onNoNetwork runs; signed in with a bound phone,
     * onReady runs. Not signed in, loginTip is shown and the login screen opens, and the check is
     * made again after a login. Signed in without a phone, bindTip is shown and onNoPhone runs.
     */
    public static void checkLoginAndBindPhone(final String entrance, final Runnable onReady, final Runnable onNoNetwork,
                                              final String loginTip, final String bindTip, final String text,
                                              final Runnable onNoPhone) {
        // A net type of -1 counts as no network; nothing else is checked then.
        if (Device.getNetType() == -1) {
            runSafe(onNoNetwork);
            return;
        }
        if (!isLogin()) {
            if (!TextUtils.isEmpty(loginTip)) {
                APP.showToast(loginTip);
            }
            // After a login the whole check runs again, so the phone is checked on the fresh
            // account; if the login fails nothing runs.
            run(APP.getCurrActivity(), null, new Runnable() {
                @Override
                public void run() {
                    checkLoginAndBindPhone(entrance, onReady, onNoNetwork, loginTip, bindTip, text, onNoPhone);
                }
            }, null, 0);
            return;
        }
        // A null or empty phone counts as not bound.
        if (TextUtils.isEmpty(Account.getInstance().getPhone())) {
            if (!TextUtils.isEmpty(bindTip)) {
                APP.showToast(bindTip);
            }
            runSafe(onNoPhone);
            return;
        }
        runSafe(onReady);
    }

    /** Same as {@link #checkLoginAndBindPhone}. */
    public static void checkPhoneAndRun(String entrance, Runnable onReady, Runnable onNoNetwork, String loginTip,
                                        String bindTip, String text, Runnable onNoPhone) {
        checkLoginAndBindPhone(entrance, onReady, onNoNetwork, loginTip, bindTip, text, onNoPhone);
    }

    // ------------------------------------------------------------------ the end of the login screen

    /**
     * Called by the login screen when it ends. On success the pending action is posted and the
     * delay before the screen closes is returned; 0 when nothing waits.
     */
    public static int onLoginResult(boolean success) {
        Runnable onSuccess;
        Runnable onFail;
        FinishCallback callback;
        int successDelay;
        // State is taken and cleared under the lock before anything is called, so an action that
        // starts a new login keeps its own fresh state, and a repeated call finds nothing and
        // returns 0.
        synchronized (AccountHelper.class) {
            onSuccess = sOnSuccess;
            onFail = sOnFail;
            callback = sFinishCallback;
            successDelay = sSuccessDelay;
            sOnSuccess = null;
            sOnFail = null;
            sFinishCallback = null;
            sLoginActive = false;
        }
        // The callback hears both outcomes, before the action is posted; a throw from it is caught
        // so the action still runs.
        if (callback != null) {
            try {
                callback.onFinish(success);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (success) {
            if (onSuccess != null) {
                // Posted, not run, so the action starts after the login screen reports back; the
                // screen is asked to stay 300 ms.
                postSafe(onSuccess, successDelay);
                return FINISH_DELAY_WITH_ACTION;
            }
        } else if (onFail != null) {
            postSafe(onFail, 0);
        }
        // A failure, or a success with no action waiting, gives no delay.
        return 0;
    }

    /** Same as {@link #onLoginResult}. */
    public static int getLoginFinishDelay(boolean success) {
        return onLoginResult(success);
    }

    /** The login screen is shown (true) or left without a result (false, which ends as a failure). */
    public static void setLoginActive(boolean active) {
        boolean ended;
        synchronized (AccountHelper.class) {
            // Only a change from shown to not shown ends the login; false twice ends it once, and
            // after onLoginResult has cleared the flag no second failure is reported.
            ended = sLoginActive && !active;
            sLoginActive = active;
        }
        if (ended) {
            onLoginResult(false);
        }
    }

    public static boolean isLoginActive() {
        // Read without the lock.
        return sLoginActive;
    }

    // ------------------------------------------------------------------ inner

    private static void run(Activity activity, Bundle bundle, Runnable onSuccess, Runnable onFail, int delayMs) {
        // When already signed in the action runs at once on the caller's thread: delayMs and
        // bundle are ignored, pending state is left as is, and onFail never runs.
        if (isLogin()) {
            runSafe(onSuccess);
            return;
        }
        // Replaces any earlier pending action; that one is dropped, neither run nor failed.
        setPending(onSuccess, onFail, null, delayMs);
        open(activity, bundle, 0);
    }

    private static synchronized void setPending(Runnable onSuccess, Runnable onFail, FinishCallback callback, int delayMs) {
        sOnSuccess = onSuccess;
        sOnFail = onFail;
        sFinishCallback = callback;
        // A negative delay is clamped to 0.
        sSuccessDelay = Math.max(0, delayMs);
    }

    private static void open(Activity activity, Bundle bundle, int requestCode) {
        Activity from = activity != null ? activity : APP.getCurrActivity();
        // With no usable activity the request ends as a failure at once, so onFail is posted and
        // the callback is told.
        if (from == null || from.isFinishing()) {
            onLoginResult(false);
            return;
        }
        Intent intent = new Intent(from, LoginActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Marked active before the start, so a screen that reports quickly already finds it active
        // and its end is counted.
        synchronized (AccountHelper.class) {
            sLoginActive = true;
        }
        // A requestCode of 0 or below starts the screen plainly; no result comes back to the
        // calling activity.
        if (requestCode > 0) {
            from.startActivityForResult(intent, requestCode);
        } else {
            from.startActivity(intent);
        }
    }

    private static void postSafe(final Runnable r, int delayMs) {
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runSafe(r);
            }
        }, delayMs);
    }

    /**
     * A null action is allowed; any throw is caught and printed, so a failing action cannot crash
     * the caller or the handler.
     */
    private static void runSafe(Runnable r) {
        if (r == null) {
            return;
        }
        try {
            r.run();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
