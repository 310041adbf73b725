/*
 * Runs an authorization screen through which the signed-in user grants another app, identified by
 * app id, package name and signature, an auth token, then reports the outcome to AccountService's
 * shared fields and closes. Two steps must both complete for success: the authorization step, set
 * by the submit button or by a three-second timeout, and the login step, set when the auth code
 * request returns. If no user is ready, LoginActivity is launched first and the screen is filled
 * only after it returns OK. Each path that closes the screen goes through finishWithResult, which
 * wakes a waiter on AccountService.sLock.
 */
package com.dorvadex.LangYRead.account.Login.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvadex.LangYRead.account.AccountManager;
import com.dorvadex.LangYRead.account.AccountService;
import com.dorvadex.LangYRead.account.AuthCallback;
import com.dorvadex.LangYRead.account.AuthCodeFetcher;
import com.dorvadex.LangYRead.account.AuthRequester;
import com.dorvadex.LangYRead.account.AuthToken;
import com.dorvadex.LangYRead.account.LoginLauncher;
import com.dorvadex.ddRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.uploadicon.AvatartFrameView;

public class AuthorActivity extends ActivityBase {

    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_PACKAGE_SIGN = "packageSign";
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_SHOW_LOGIN = "showLogin";
    public static final String EXTRA_AUTH_FLAG = "authFlag";

    public static final int RESULT_LOGIN_OK = 1;
    public static final int RESULT_CANCEL = 0;

    /**
     * Bit flags OR-ed into completedSteps; STEP_ALL_DONE is 3, so success needs both bits in
     * either order.
     */
    public static final int STEP_AUTH_DONE = 1;
    public static final int STEP_LOGIN_DONE = 2;
    public static final int STEP_ALL_DONE = (STEP_AUTH_DONE | STEP_LOGIN_DONE);

    /**
     * When this message fires after AUTH_TIMEOUT_MS, the authorization step counts as done without
     * a click, so the screen closes as soon as the login step also finishes.
     */
    private static final int MSG_AUTH_TIMEOUT = 0x00030000;
    private static final int AUTH_TIMEOUT_MS = 3000;
    /**
     * Error number in a failed token that makes the callback relaunch login instead of ending the
     * login step.
     */
    private static final int ERROR_CODE_TIMEOUT = 6;

    private static final String EMPTY_STRING = "";
    private static final String TING_READER_PACKAGE = "com.torbedor.tingreader";

    private ImageView appIcon;
    private AvatartFrameView avatarView;
    private ImageView ireaderIcon;
    private TextView appNameText;
    private TextView nickText;
    private Button submitButton;

    private String appId;
    private String packageSign;
    private String packageName;
    /**
     * Set only once the author info is shown; the auth callback reaches its retry branch only when
     * this is true.
     */
    private boolean loginReady;
    private int authFlag;
    /**
     * Bits of STEP_AUTH_DONE and STEP_LOGIN_DONE reached so far; starts at 0 and only gains bits.
     */
    private int completedSteps;

    private AuthToken authToken;

    /**
     * A Handler built without a Looper binds to the creating thread's looper, here the main
     * thread, so the timeout runs there.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_AUTH_TIMEOUT) {
                markStepDone(STEP_AUTH_DONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authFlag = 0;
        appId = null;
        packageSign = null;
        packageName = null;
        authToken = new AuthToken();
        boolean showLogin = true;

        Intent intent = getIntent();
        if (intent != null) {
            appId = intent.getStringExtra(EXTRA_APP_ID);
            packageSign = intent.getStringExtra(EXTRA_PACKAGE_SIGN);
            packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
            showLogin = intent.getBooleanExtra(EXTRA_SHOW_LOGIN, true);
            // Missing extras fall back to showing login and to authFlag 1, which selects the
            // AuthRequester path.
            authFlag = intent.getIntExtra(EXTRA_AUTH_FLAG, 1);
        }

        setContentView(R.layout.account_author);
        appIcon = (ImageView) findViewById(R.id.icon_app);
        avatarView = (AvatartFrameView) findViewById(R.id.icon_avatar);
        ireaderIcon = (ImageView) findViewById(R.id.icon_ireader);
        appNameText = (TextView) findViewById(R.id.tex_author_app_name);
        nickText = (TextView) findViewById(R.id.tex_account_nick);
        submitButton = (Button) findViewById(R.id.btn_author_submit);

        // Any missing identifier ends the screen with -104 before the timeout is scheduled or the
        // account is checked.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appId)
                || TextUtils.isEmpty(packageSign)) {
            authToken.setErrorno(-104);
            finishWithResult(false);
            return;
        }

        // Scheduled before the login check, so the three seconds also run while LoginActivity is
        // open.
        timeoutHandler.sendEmptyMessageDelayed(MSG_AUTH_TIMEOUT, AUTH_TIMEOUT_MS);

        boolean isLogged = AccountManager.getInstance().isLoggedIn();
        boolean userInfoReady = isLogged && AccountManager.getInstance().isUserInfoReady();

        // A user counts as ready only if logged in with user info loaded; otherwise login is
        // launched, or with showLogin false the request fails with -11.
        if (!isLogged || !userInfoReady) {
            if (showLogin == false) {
                authToken.setErrorno(-11);
                finishWithResult(false);
                return;
            } else {
                startLogin();
            }
        } else {
            showAuthorInfo();
        }
    }

    private void showAuthorInfo() {
        PackageInfo packageInfo = Util.getPackageInfoByPackageName(this, packageName);
        // A package that cannot be resolved on the device ends the request with -104, as in
        // onCreate.
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            authToken.setErrorno(-104);
            finishWithResult(false);
            return;
        }

        String uid = AccountManager.getInstance().getUserId();
        // Cached avatar for the current user, requested at 48 by 48; when absent the avatar view
        // keeps its layout image.
        Bitmap iconBitmap = VolleyLoader.getInstance().get(PATH.getUsrHeadPicPath(uid), 48, 48);
        Drawable icon = null;
        // Icon or label failures are ignored; the app icon then keeps its layout image and the
        // name may stay blank.
        try {
            icon = packageInfo.applicationInfo.loadIcon(getPackageManager());
            CharSequence title = packageInfo.applicationInfo.loadLabel(getPackageManager());
            appNameText.setText(title);
        } catch (Exception e) {
        }

        ireaderIcon.setImageResource(R.mipmap.icon);

        nickText.setText(AccountManager.getInstance().getNickName());

        if (null != iconBitmap) {
            avatarView.setImageBitmap(iconBitmap);
        }
        if (null != icon) {
            appIcon.setImageDrawable(icon);
        }

        submitButton.setOnClickListener(submitClickListener);

        // Must be set before requestAuthCode so a failing callback can take the retry branch.
        loginReady = true;

        requestAuthCode(appId, packageName, packageSign, authFlag);
    }

    /**
     * Example: the timeout fires first, 0|1 gives 1 and 1&3 is not 3, so nothing happens; when the
     * auth code returns, 1|2 gives 3 and the screen finishes with true.
     */
    private void markStepDone(int step) {
        completedSteps |= step;
        if ((completedSteps & STEP_ALL_DONE) == STEP_ALL_DONE) {
            finishWithResult(true);
        }
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            markStepDone(STEP_AUTH_DONE);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * A flag with bit 1 set uses AuthRequester and its callback; because any value AND 0 is 0,
     * every other flag takes the background thread, which stores the fetched code and current user
     * id in authToken and then ends the login step.
     */
    private void requestAuthCode(final String appId, final String packageName, final String packageSign, int authFlag) {
        if ((authFlag & 1) == 1) {
            AuthRequester requester = new AuthRequester();
            requester.request(appId, packageName, packageSign, authCallback);
        }else if ((authFlag & 0) == 0) {
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    AuthCodeFetcher fetcher = new AuthCodeFetcher();
                    String temp = fetcher.fetchAuthCode(appId, packageName, packageSign);
                    authToken.setToken(temp);
                    authToken.setUid(AccountManager.getInstance().getCurrentUserId());
                    markStepDone(STEP_LOGIN_DONE);
                }
            },"authCode");
            t.start();
        }
    }

    /**
     * Publishes ok under AccountService.sLock, waking one thread waiting on it, files the token
     * under appId only when ok is true, then closes the activity.
     */
    private void finishWithResult(boolean ok) {
        synchronized (AccountService.sLock) {
            AccountService.sInitialized = ok;
            AccountService.sLock.notify();
            if (ok && authToken != null) {
                AccountService.sTokens.put(appId, authToken);
            }
        }
        finish();
    }

    private AuthorDialogListener authorDialogListener = new AuthorDialogListener() {

        @Override
        public void onButtonClick(AuthorDialogListener.DialogButton clicked) {
            // Only the left button cancels: the pending timeout is dropped and the token carries
            // -10.
            if (clicked == AuthorDialogListener.DialogButton.left) {
                timeoutHandler.removeMessages(MSG_AUTH_TIMEOUT);
                authToken.setErrorno(-10);
                finishWithResult(false);
            }
        }
    };

    private AuthCallback authCallback = new AuthCallback() {
        @Override
        public void onAuthResult(boolean ok, int status, AuthToken token, String errorMsg) {
            if (ok) {
                // On success the returned token replaces the one built in onCreate, so earlier
                // error numbers are discarded.
                authToken = token;
                markStepDone(STEP_LOGIN_DONE);
            } else if (!ok && loginReady && Device.getNetworkType() != -1) {
                if (token != null && authToken != null) {
                    authToken.setErrorno(token.getErrorno());
                }

                if (token != null && token.getErrorno() == ERROR_CODE_TIMEOUT) {
                    startLogin();
                } else {
                    // Ending the login step here lets the screen finish with true while the token
                    // holds the copied error number.
                    markStepDone(STEP_LOGIN_DONE);
                }
            } else {
                // Failures before the info is shown or with network type -1 copy the error number
                // and end the login step directly.
                if (token != null && authToken != null) {
                    authToken.setErrorno(token.getErrorno());
                }
                markStepDone(STEP_LOGIN_DONE);
            }
        }

        @Override
        public void onStart() {
        }

    };

    private void startLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(LoginActivity.KEY_LAUNCHED_BY, LoginLauncher.OpenAuthor);
        // Request code 28672 is matched in onActivityResult.
        startActivityForResult(intent, 28672);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 28672) {
            // A successful login fills the screen and starts the auth request; any other result,
            // including cancel, ends with -12.
            if (resultCode == RESULT_OK) {
                showAuthorInfo();
            } else {
                authToken.setErrorno(-12);
                finishWithResult(false);
            }
        }
    }

    @Override
    public void onNavigationClick(View view) {
        // Dropping the timeout keeps it from marking a step after the screen closes.
        timeoutHandler.removeMessages(MSG_AUTH_TIMEOUT);
        authToken.setErrorno(-10);
        finishWithResult(false);
    }

    @Override
    public void onBackPressed() {
        if (timeoutHandler!=null){
            timeoutHandler.removeMessages(MSG_AUTH_TIMEOUT);
        }
        if (authToken!=null){
            authToken.setErrorno(-10);
        }
        finishWithResult(false);
        // finishWithResult has already called finish; an IllegalStateException from the base back
        // handling is printed and ignored.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
