/*
 * Hosts the login screen and reports the outcome back to whoever started it. onCreate reads the
 * launch extras (data, launcher, target, feeKey), records the current user id, registers a
 * top-priority receiver for login-finish broadcasts and shows the login fragment in a full-screen
 * container. When the receiver calls back, finishLogin sets the activity result according to the
 * launcher, closes any share dialog, finishes, notifies login listeners and broadcasts
 * "action_login" with the login flag and feeKey. onDestroy unregisters the receiver and releases
 * the third-party auth manager.
 */
package com.dorvadex.LangYRead.account.Login.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.collection.ArrayMap;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvadex.LangYRead.account.AccountManager;
import com.dorvadex.LangYRead.account.LoginTarget;
import com.dorvadex.LangYRead.account.LoginLauncher;
import com.dorvadex.LangYRead.account.LoginTracker;
import com.dorvadex.LangYRead.account.Login.model.LoginBroadReceiver;
import com.dorvadex.ddRead.R;
import com.dorvadex.ddRead.download3.LoginNotifier;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareDialogBase;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.thirdAuthor.ThirdAuthorManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.base.ActivityContainer;

import java.io.Serializable;

public class LoginActivity extends ActivityBase implements LoginBroadReceiver.LoginFinishListener {
    private static final String TAG = "LoginActivity";

    private FrameLayout container;
    private LoginFragment loginFragment;
    private boolean fragmentShown;
    /**
     * Stays false unless finishLogin succeeds, so a finish through any other path broadcasts
     * isLogin=false.
     */
    private boolean loggedIn;
    /**
     * Captured in onCreate, before any login happens, from the account manager.
     */
    private String currentUserId;
    public static final String KEY_DATA = "data";
    /**
     * Carries a serializable LoginLauncher; when it is absent onCreate falls back to
     * LoginLauncher.Unknow.
     */
    public static final String KEY_LAUNCHED_BY = "LauncherBy";//LoginLauncher enum
    public static final String KEY_LOGIN_PHONE_NUM = "LoginPhoneNum";
    public static final String KEY_LAUNCHER_FOR = "LauncherFor";//LoginTarget enum
    public static final String KEY_LOGIN_USER_NAME = "LoginUserName";
    public static final String KEY_LAUNCHER_EXTRA_PARAM = "launcherExtraParam";
    public static final String KEY_NEW_USER_COIN_TYPE = "newUser_red_envelope_coin_type";
    public static final String KEY_LOGIN_TRIGGER_POSITION = "loginTriggerPosition";
    public static final String KEY_LOGIN_FROM_SOURCE = "loginFromSource";
    public static final String KEY_NEW_USER_COIN = "newUser_red_envelope_coin";
    public static final String KEY_IS_CHECKED_AGREEMENT = "isCheckedAgreement";
    /**
     * Returned instead of RESULT_CANCELED when an ORDER launch fails; 2 differs from RESULT_OK
     * (-1) and RESULT_CANCELED (0), so the caller can tell the two cases apart.
     */
    public static final int RESULT_ORDER = 2;

    private LoginLauncher launcher;
    private String feeKey;

    private LoginTarget loginFor;
    private LoginBroadReceiver broadcastReceiver;

    /**
     * Taken from KEY_DATA at launch and returned unchanged in the success result.
     */
    private String launchData;

    /**
     * Covers exits that bypass finishLogin, such as navigation back: it notifies only if loggedIn
     * is set, always broadcasts the outcome and disables the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        if (loggedIn) {
            LoginNotifier.getInstance().notifyLoginChanged();
        }
        Intent intent = new Intent("action_login");
        intent.putExtra("isLogin", loggedIn);
        intent.putExtra("feeKey", feeKey);
        sendBroadcast(intent);
        this.overridePendingTransition(0, 0);

    }

    /**
     * Called from both receiver callbacks; the success flag decides the result code and the
     * broadcast content.
     */
    private void finishLogin(final boolean success, boolean needFinishAnimation) {
        try {
            // Any exception is printed and ignored, so the result is still set and the activity
            // still closes.
            broadcastReceiver.abortBroadcastImp();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (success) {
            // A Cloud launch opens the cloud entrance and sets no explicit result.
            if (launcher == LoginLauncher.Cloud) {
                EntranceHelper.openCloud(LoginActivity.this);
            } else {
                if (launcher == LoginLauncher.SwitchUser) {
                    APP.setSwitchUser(true);
                }
            	// Returns the launcher and the original launch data so the caller can continue
            	// where it left off.
            	Intent intent = new Intent();
            	intent.putExtra(KEY_LAUNCHED_BY, launcher);
            	intent.putExtra(KEY_DATA, launchData);
            	setResult(RESULT_OK, intent);
            }

            if (currentUserId != null) {
                currentUserId.equals(AccountManager.getInstance().getCurrentUserId());
            }
        } else {
            if (launcher == LoginLauncher.ORDER) {
                setResult(RESULT_ORDER);
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        // Closes a share dialog that is still open so it does not remain after the login screen
        // closes.
        if (Share.getInstance().getmBase() != null && (Share.getInstance().getmBase() instanceof ShareDialogBase)) {
            ((ShareDialogBase) Share.getInstance().getmBase()).close();
        }

        // loggedIn is set before finishing. super.finish() is called directly, not the override,
        // so the notify and broadcast run once here, with the slide-out animation instead of none.
        loggedIn = success;
        super.finish();
        if (loggedIn) {
            LoginNotifier.getInstance().notifyLoginChanged();
        }
        Util.overridePendingTransition(this, 0, R.anim.push_right_out);
        Intent intent = new Intent("action_login");
        intent.putExtra("isLogin", loggedIn);
        intent.putExtra("feeKey", feeKey);
        sendBroadcast(intent);

        // Analytics flag: tg is "1" on success and "0" on failure.
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("tg", success ? "1" : "0");

        BEvent.event("launchLogin.Result", map);
    }

    private void showInitialFragment() {
        showLoginFragment(false);
    }

    /**
     * fragmentShown makes this run at most once. The fragment receives a copy of the intent extras
     * (or an empty bundle) plus the agreement-checked flag.
     */
    private void showLoginFragment(boolean isChecked) {
        if (fragmentShown) {
            return;
        }
        fragmentShown = true;
        Bundle args = getIntent().getExtras();
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean(KEY_IS_CHECKED_AGREEMENT, isChecked);
        loginFragment = LoginFragment.newInstance(args);
        getCoverFragmentManager().startFragment(loginFragment, container);
    }

    private ThirdAuthorManager.ThirdAuthorData thirdAuthorListener = null;

    /**
     * Order matters: the config is loaded from the extras, the listener is attached, and only then
     * is the manager started with the application context.
     */
    private void initThirdAuthor() {
        ThirdAuthorManager.getInstance().loadFromBundle(getIntent().getExtras());
        ThirdAuthorManager.getInstance().setAuthorData(thirdAuthorListener);
        ThirdAuthorManager.getInstance().start(APP.getAppContext());
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new ActivityContainer(this);
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(container);
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            launchData = extra.getString(KEY_DATA);
            Serializable launcher = extra.getSerializable(KEY_LAUNCHED_BY);
            Serializable target = extra.getSerializable(KEY_LAUNCHER_FOR);
            // Missing values default to Unknow and LOGIN. If there are no extras at all, launcher
            // and loginFor remain null.
            this.launcher = launcher == null ? LoginLauncher.Unknow : (LoginLauncher) launcher;
            this.loginFor = target == null ? LoginTarget.LOGIN : (LoginTarget) target;
            feeKey = extra.getString("feeKey");
        }
        currentUserId = AccountManager.getInstance().getCurrentUserId();

        // Maximum priority so this receiver runs ahead of other receivers of the same action.
        broadcastReceiver = new LoginBroadReceiver(this);
        IntentFilter intentFilter = new IntentFilter(LoginBroadReceiver.ACTION_LOGIN_FINISH);
        intentFilter.setPriority(Integer.MAX_VALUE);
        ActionManager.registerBroadcastReceiver(broadcastReceiver, intentFilter);

        showInitialFragment();
    }

    @Override
    public void onLoginFinishAnimated(boolean success) {
        finishLogin(success, true);
    }

    @Override
    public void onLoginFinish(boolean success) {
        finishLogin(success, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the manager and detaches the listener so the shared singleton keeps no
        // reference to this activity.
        ThirdAuthorManager.getInstance().release();
        ActionManager.unregisterBroadcastReceiver(broadcastReceiver);
        ThirdAuthorManager.getInstance().setAuthorData(null);
        thirdAuthorListener = null;
        tryDismissDialog();
    }

    /**
     * Swipe gestures are off, so the screen closes only through navigation or a login result.
     */
    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    public void onNavigationClick(View view) {
        // The fragment handles back first; only if it declines does the activity navigate away and
        // record a cancel.
        if (loginFragment == null || !loginFragment.onBackPress()) {
            super.onNavigationClick(view);
            LoginTracker.trackCancel(false);
        }
    }



}
