/*
 * Runs the login screen. onCreate reads the launch extras that say who started the login and for
 * what, remembers the current account name, registers a top-priority receiver for the login-finish
 * message, and shows a login fragment in a full-screen container. When the receiver reports,
 * finishWithResult sets the activity result or opens the cloud entrance, starts a bookshelf sync
 * if the account changed, finishes, and broadcasts "action_login". A one-key login path reports
 * through a weakly held callback that either finishes or falls back to the fragment. The
 * loginSuccess flag is shared between finishWithResult and the overridden finish.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import audio.fee.ClubFeeHelper;
import com.torbedor.iReader.Entrance.CloudLoginEntrance;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.QqShareHandler;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.thirdAuthor.OneKeyLoginManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentViewWrapper;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class LoginActivity extends ActivityBase implements LoginBroadReceiver.LoginReceiverListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_LAUNCHER_BY = "LauncherBy";
    public static final String EXTRA_LAUNCHER_FOR = "LauncherFor";
    public static final String EXTRA_LOGIN_PHONE_NUM = "LoginPhoneNum";
    public static final String EXTRA_LOGIN_USER_NAME = "LoginUserName";

    public static final String EXTRA_LAUNCHER_PARAM = "launcherExtraParam";
    //第一方快速登录进来时，是否已选中用户协议
    public static final String EXTRA_CHECKED_AGREEMENT = "isCheckedAgreement";

    public static final String EXTRA_LOGIN_SOURCE = "loginFromSource";
    //登录位置
    public static final String EXTRA_TRIGGER_POSITION = "loginTriggerPosition";
    public static final String EXTRA_NEW_USER_RED_ENVELOPE_COIN = "newUser_red_envelope_coin";
    public static final String EXTRA_NEW_USER_RED_ENVELOPE_MONTH_COIN = "newUser_red_envelope_month_coin";
    public static final String EXTRA_NEW_USER_RED_ENVELOPE_COIN_TYPE = "newUser_red_envelope_coin_type";

    public static final String EXTRA_LOGIN_REWARD_MONTH = "login_reward_month";
    public static final String EXTRA_LOGIN_REWARD = "login_reward";

    /**
     * Result code for a failed login that was launched by ORDER. It differs from RESULT_OK (-1)
     * and RESULT_CANCELED (0), so the caller can tell that case apart.
     */
    public static final int RESULT_ORDER = 2;

    private String launchData;
    private LauncherByType launcherBy;
    private LauncherForType launcherFor;
    private String feeKey;
    private FrameLayout fragmentContainer;
    private LoginFragment loginFragment;
    /**
     * loginSuccess is written only in finishWithResult and read in finish. fragmentStarted makes
     * sure the login fragment is started at most once.
     */
    private boolean loginSuccess, fragmentStarted;
    private LoginBroadReceiver broadReceiver;
    /**
     * Account name captured in onCreate, before any login happens. It is compared on success to
     * decide whether the bookshelf must follow a new account.
     */
    private String previousUserName;

    /**
     * The message is aborted first so that lower-priority receivers of the same ordered
     * login-finish broadcast do not also handle it. Any exception from the abort is printed and
     * ignored, so the result is still delivered.
     */
    private void finishWithResult(boolean success, boolean broadcast) {
        try {
            broadReceiver.abortBroadcastImp();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (success) {
            // Cloud launches open the cloud entrance instead of returning a result to the caller.
            if (launcherBy == LauncherByType.Cloud) {
                CloudLoginEntrance.startCloud(this);
            } else {
                if (launcherBy == LauncherByType.SwitchUser) {
                    APP.setSwitchUser(true);
                }
                Intent data = new Intent();
                data.putExtra(EXTRA_LAUNCHER_BY, launcherBy);
                data.putExtra(EXTRA_DATA, launchData);
                setResult(RESULT_OK, data);
            }
            
            // A sync runs when there was no earlier account or the name changed. For example, "a"
            // before and "b" now triggers it, while "a" both times skips it.
            if (previousUserName == null || !previousUserName.equals(Account.getInstance().getUserName())) {
                BookshelfSyncManager.getInstance().onLauncherChanged(launcherBy);
            }
        } else if (launcherBy == LauncherByType.ORDER) {
            setResult(RESULT_ORDER);
        } else {
            setResult(RESULT_CANCELED);
        }

        if (Share.getInstance().getmBase() != null && Share.getInstance().getmBase() instanceof QqShareHandler) {
            ((QqShareHandler) Share.getInstance().getmBase()).disableResultHandling();
        }

        // The flag is set before super.finish(). That call is ActivityBase's finish, not the
        // override below, so the club fee bundle is not cleared on this path and the broadcast is
        // sent here instead.
        loginSuccess = success;
        super.finish();

        Util.overridePendingTransition(this, 0, R.anim.push_right_out);

        // feeKey is null when the activity was started without extras.
        Intent intent = new Intent("action_login");
        intent.putExtra("isLogin", loginSuccess);
        intent.putExtra("feeKey", feeKey);
        sendBroadcast(intent);

        ArrayMap<String, String> map = new ArrayMap<>();
        // Analytics outcome: "1" for success, "0" for failure.
        map.put("tg", success ? "1" : "0");
        BEvent.event("launchLogin.Result", map);
    }

    private void startLogin() {
        showLoginFragment(false);
    }

    /**
     * Passes the launch extras plus the agreement flag to the fragment. getExtras returns a copy,
     * so adding the flag does not change the intent. A new Bundle stands in when there are no
     * extras.
     */
    private void showLoginFragment(boolean isCheckedAgreement) {
        // A later call, such as a phone fallback after the fragment is already showing, is
        // ignored.
        if (fragmentStarted) {
            return;
        }
        fragmentStarted = true;
        Bundle params = getIntent().getExtras();
        if (null == params) {
            params = new Bundle();
        }
        params.putBoolean(EXTRA_CHECKED_AGREEMENT, isCheckedAgreement);
        loginFragment = LoginFragment.newInstance(params);
        getCoverFragmentManager().startFragment(loginFragment, fragmentContainer);
    }

    /**
     * The listener is installed before login starts, so results from OneKeyLoginManager reach this
     * activity.
     */
    private void initThirdAuth() {
        OneKeyLoginManager.getInstance().parseLaunchParams(getIntent().getExtras());
        OneKeyLoginManager.getInstance().setResultListener(thirdAuthListener);
        OneKeyLoginManager.getInstance().login(APP.getAppContext());
    }

    /**
     * Reached from back navigation and from the one-key callback. loginSuccess stays false unless
     * finishWithResult ran, so the fee bundle is cleared only after a success. The animation is
     * turned off.
     */
    @Override
    public void finish() {
        super.finish();
        if (loginSuccess) {
            ClubFeeHelper.getInstance().clearBundle();
        }

        Intent intent = new Intent("action_login");
        intent.putExtra("isLogin", loginSuccess);
        intent.putExtra("feeKey", feeKey);
        sendBroadcast(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onCreate", true);
        super.onCreate(savedInstanceState);

        fragmentContainer = new FragmentViewWrapper(this);
        fragmentContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(fragmentContainer);

        // Without extras, launcherBy and launcherFor stay null. The Unknow and LOGIN defaults
        // apply only when a bundle exists but lacks those keys.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            launchData = bundle.getString(EXTRA_DATA);
            Serializable launcherByValue = bundle.getSerializable(EXTRA_LAUNCHER_BY);
            Serializable launcherForValue = bundle.getSerializable(EXTRA_LAUNCHER_FOR);

            launcherBy = null == launcherByValue ? LauncherByType.Unknow : (LauncherByType) launcherByValue;
            launcherFor = null == launcherForValue ? LauncherForType.LOGIN : (LauncherForType) launcherForValue;
            feeKey = bundle.getString("feeKey");
        }

        previousUserName = Account.getInstance().getUserName();

        // Maximum priority lets this receiver see the ordered message before others, which it can
        // then abort in finishWithResult.
        broadReceiver = new LoginBroadReceiver(this);
        IntentFilter filter = new IntentFilter("MSG_NOTIFIY_LOGIN_FINISH");
        filter.setPriority(Integer.MAX_VALUE);
        ActionManager.registerBroadcastReceiver(broadReceiver, filter);

        // A normal launch shows the fragment directly with the agreement unchecked.
        startLogin();
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onCreate", false);
    }

    /**
     * Releases the one-key manager and unregisters the receiver. The listener is cleared both in
     * the manager and in the field, so nothing keeps calling into this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OneKeyLoginManager.getInstance().hideLoadingAndRelease();
        ActionManager.unregisterBroadcastReceiver(broadReceiver);
        OneKeyLoginManager.getInstance().setResultListener(null);
        thirdAuthListener = null;
        tryDismissDialog();
    }

    @Override
    public void onFinish(boolean isSuccess) {
        finishWithResult(isSuccess, true);
    }

    @Override
    public void onNavigationClick(View v) {
        // The fragment gets the first chance to consume the press. Only if it declines does
        // default navigation run and the login-active flag get cleared.
        if (loginFragment == null || !loginFragment.onBackPress()) {
            super.onNavigationClick(v);
            AccountHelper.setLoginActive(false);
        }
    }

    @Override
    public void onLoginNotify(boolean isSuccess) {
        finishWithResult(isSuccess, false);
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets the super call with start and end trace events for the
        // same method name.
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onStart", false);
    }

    /**
     * Holds the activity weakly, so the OneKeyLoginManager singleton cannot keep a finished
     * activity alive. Each method does nothing once the reference is cleared.
     */
    private static class LoginActivityCallback implements OneKeyLoginManager.LoginResultListener {
        private WeakReference<LoginActivity> activityRef = null;

        public LoginActivityCallback(final LoginActivity activity) {
            activityRef = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void onCancel2(final LoginType type) {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().hideProgressDialog();
                activityRef.get().finish();
            }
        }

        @Override
        public void onLoginResult(final LoginType type, final boolean success) {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().hideProgressDialog();
                activityRef.get().finish();
            }
        }

        @Override
        public void onFallbackToPhone(LoginType type, boolean showSdkLogin) {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().hideProgressDialog();
                activityRef.get().showLoginFragment(OneKeyLoginManager.getInstance().isPrivacyChecked());
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Created along with the activity and passed to the manager in initThirdAuth. onDestroy clears
     * it.
     */
    private OneKeyLoginManager.LoginResultListener thirdAuthListener = new LoginActivityCallback(this);
}
