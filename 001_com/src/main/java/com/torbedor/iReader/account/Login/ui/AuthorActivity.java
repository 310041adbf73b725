/*
 * Runs the screen on which a logged-in user authorizes another installed app, identified by appId,
 * packageName and packageSign from the launching Intent, and reports the outcome through the
 * static lock, flag and token cache in AccountService. onCreate checks the extras and either shows
 * the app info or opens LoginActivity first. showAppInfo fills the views and starts either an
 * open-token request or a background auth-code fetch. Finishing with success needs two bits in
 * pendingFlags: bit 1 from the submit click or the 3-second timeout, and bit 2 from the
 * authorization result. Cancel paths set a negative error code on authToken and finish with
 * failure.
 */
package com.torbedor.iReader.account.Login.ui;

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

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountService;
import com.torbedor.iReader.account.AuthCodeFetcher;
import com.torbedor.iReader.account.AuthToken;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.LoginListener;
import com.torbedor.iReader.account.OpenAuthTokenRequest;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.uploadicon.AvatartFrameView;

public class AuthorActivity extends ActivityBase {
    /**
     * Only bit 0 of the flag is tested: odd values request an open auth token and even values
     * fetch an auth code.
     */
    public static final int FLAG_AUTH_CODE = 0;
    public static final int FLAG_AUTH_TOKEN = 1;
    public static final int STATE_CONFIRMED = 1;
    public static final int STATE_AUTHORIZED = 2;
    public static final int STATE_READY = 3;
    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_PACKAGE_SIGN = "packageSign";
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_SHOW_LOGIN = "showLogin";
    public static final String EXTRA_AUTH_FLAG = "authFlag";

    private static final String TING_READER_PACKAGE = "com.torbedor.tingreader";
    private static final String EMPTY_STRING = "";
    /**
     * The timeout message sets the confirmation bit on its own, so the user need not press submit
     * within AUTH_TIMEOUT_MS.
     */
    private static final int MSG_AUTH_TIMEOUT = 0x00030000;
    private static final int AUTH_TIMEOUT_MS = 3000;
    /**
     * A failed result with this error code sends the user to login instead of finishing.
     */
    private static final int ERROR_NEED_LOGIN = 6;

    private AuthToken authToken;
    private String appId;
    private String packageSign;
    private String packageName;
    private int authFlag;
    /**
     * Set only after the target app's info is shown, so failures before then never reroute to
     * login.
     */
    private boolean appInfoReady;
    /**
     * Bit 1 means confirmed and bit 2 means the authorization result arrived; see markReady.
     */
    private int pendingFlags;

    private ImageView appIcon;
    private AvatartFrameView avatarView;
    private ImageView ireaderIcon;
    private TextView appNameText;
    private TextView nickText;
    private Button submitButton;

    /**
     * Created on the thread that builds the activity, which is the UI thread, so the timeout runs
     * there.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_AUTH_TIMEOUT) {
                markReady(1);
            }
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            markReady(1);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Only the left header position cancels; it also drops a pending timeout so it cannot call
     * markReady afterwards.
     */
    private OnUiHeaderClickListener headerClickListener = new OnUiHeaderClickListener() {
        @Override
        public void onHeaderClick(Position position) {
            if (position == Position.left) {
                timeoutHandler.removeMessages(MSG_AUTH_TIMEOUT);
                authToken.setErrorCode(-10);
                finishAuthor(false);
            }
        }
    };

    /**
     * Whatever the outcome, the result either sets bit 2 through markReady or sends the user to
     * login.
     */
    private LoginListener authResultCallback = new LoginListener() {
        @Override
        public void onLoginResult(boolean success, int errorCode, AuthToken result, String msg) {
            if (success) {
                authToken = result;
                markReady(2);
                return;
            }

            // Device.getNetType() returning -1 skips this branch, so failures with no network skip
            // the login reroute.
            if (!success && appInfoReady && -1 != Device.getNetType()) {
                if (result != null && authToken != null) {
                    authToken.setErrorCode(result.getErrorCode());
                }
                // Other failures still call markReady(2); once bit 1 is also set, finishAuthor
                // receives true.
                if (result != null && result.getErrorCode() == ERROR_NEED_LOGIN) {
                    openLogin();
                } else {
                    markReady(2);
                }
                return;
            }

            if (result != null && authToken != null) {
                authToken.setErrorCode(result.getErrorCode());
            }
            markReady(2);
        }

        @Override
        public void onStart() {
        }
    };

    // Bit 1: confirmed by click or timeout, bit 2: authorization done; finishes once both are set
    private void markReady(int typeFlag) {
        // Example: a click gives 0 | 1 = 1, with no finish yet; the later result gives 1 | 2 = 3,
        // which passes the mask check and finishes. Callers run on the UI thread and on the
        // "authCode" thread.
        pendingFlags = pendingFlags | typeFlag;
        if ((this.pendingFlags & 3) == 3) {
            finishAuthor(true);
        }
    }

    private void requestAuthorization(String appId, String packageName, String packageSign, int typeFlag) {
        // Token requests report back through authResultCallback; otherwise the code is fetched on
        // a new thread.
        if ((typeFlag & 1) == FLAG_AUTH_TOKEN) {
            OpenAuthTokenRequest request = new OpenAuthTokenRequest();
            request.requestOpenAuthToken(appId, packageName, packageSign, authResultCallback);
        } else if ((typeFlag & 0) == FLAG_AUTH_CODE) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AuthCodeFetcher fetcher = new AuthCodeFetcher();
                    String code = fetcher.fetchAuthCode(appId, packageName, packageSign);
                    // Runs off the UI thread and calls markReady from there, with no result
                    // callback and no error code.
                    authToken.setAuthCode(code);
                    authToken.setUserName(Account.getInstance().getUserName());
                    markReady(2);
                }
            }, "authCode").start();
        }
    }

    private void finishAuthor(boolean success) {
        // Writes the result and calls notify() under authLock, which wakes one thread waiting on
        // that lock for this outcome.
        synchronized (AccountService.authLock) {
            AccountService.authSucceeded = success;
            AccountService.authLock.notify();
            if (success && authToken != null) {
                // On success the token is cached under appId so it can be looked up later by that
                // id.
                AccountService.tokenCache.put(appId, authToken);
            }
        }
        finish();
    }

    private void showAppInfo() {
        PackageInfo packageInfo = Util.getPackageInfoByPackageName(this, packageName);

        // Fails with -104 when the package manager has no info for packageName.
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            authToken.setErrorCode(-104);
            finishAuthor(false);
            return;
        }

        String avatarUrl = Account.getInstance().getAvatar();
        // Loads the user's avatar from its local head-picture path at 48x48; a null result keeps
        // the view's default image.
        Bitmap avatarBitmap = VolleyLoader.getInstance().get(PATH.getUsrHeadPicPath(avatarUrl), 48, 48);
        Drawable appDrawable = null;
        
        // Any failure while loading the icon or label is ignored, leaving the default icon and
        // label.
        try {
            appDrawable = packageInfo.applicationInfo.loadIcon(getPackageManager());
            appNameText.setText(packageInfo.applicationInfo.loadLabel(getPackageManager()));
        } catch (Exception e) {
        }
        
        ireaderIcon.setImageResource(R.mipmap.icon);
        nickText.setText(Account.getInstance().getDisplayName());
        
        if (avatarBitmap != null) {
            avatarView.setImageBitmap(avatarBitmap);
        }
        if (appDrawable != null) {
            appIcon.setImageDrawable(appDrawable);
        }
        submitButton.setOnClickListener(submitClickListener);
        // Set before the request starts, because a failed result reads it to decide whether to
        // open login.
        appInfoReady = true;
        requestAuthorization(appId, packageName, packageSign, authFlag);
    }

    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_LAUNCHER_BY, LauncherByType.OpenAuthor);
        // 28672 is the request code that onActivityResult matches to resume after login.
        startActivityForResult(intent, 28672);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful login resumes at showAppInfo; any other result, including a cancelled
        // login, finishes with -12.
        if (requestCode == 28672) {
            if (resultCode == RESULT_OK) {
                showAppInfo();
            } else {
                authToken.setErrorCode(-12);
                finishAuthor(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Removing the timeout keeps a late markReady(1) from arriving after the failure result is
        // reported.
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(MSG_AUTH_TIMEOUT);
        }
        if (authToken != null) {
            authToken.setErrorCode(-10);
        }
        finishAuthor(false);
        // The activity may already be finishing from finishAuthor, so an IllegalStateException
        // from the superclass is caught and logged.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.AuthorActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        boolean showLogin = true;
        
        // Defaults apply when there is no Intent; with an Intent, a missing auth-flag extra falls
        // back to FLAG_AUTH_TOKEN.
        this.authFlag = FLAG_AUTH_CODE;
        this.appId = null;
        this.packageSign = null;
        this.packageName = null;
        this.authToken = new AuthToken();

        Intent intent = getIntent();
        if (intent != null) {
            appId = intent.getStringExtra(EXTRA_APP_ID);
            packageSign = intent.getStringExtra(EXTRA_PACKAGE_SIGN);
            packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
            showLogin = intent.getBooleanExtra(EXTRA_SHOW_LOGIN, true);
            authFlag = intent.getIntExtra(EXTRA_AUTH_FLAG, FLAG_AUTH_TOKEN);
        }

        setContentView(R.layout.account_author);
        appIcon = (ImageView) findViewById(R.id.icon_app);
        avatarView = (AvatartFrameView) findViewById(R.id.icon_avatar);
        ireaderIcon = (ImageView) findViewById(R.id.icon_ireader);
        appNameText = (TextView) findViewById(R.id.tex_author_app_name);
        nickText = (TextView) findViewById(R.id.tex_account_nick);
        submitButton = (Button) findViewById(R.id.btn_author_submit);

        // Any empty or null extra among the three finishes with -104 before a timeout is
        // scheduled.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(packageSign)) {
            authToken.setErrorCode(-104);
            finishAuthor(false);
        } else {
            // The confirmation timeout starts before login is shown, so it can set bit 1 while the
            // user is still logging in.
            timeoutHandler.sendEmptyMessageDelayed(MSG_AUTH_TIMEOUT, AUTH_TIMEOUT_MS);
            // Both a valid user and isKenAvailable() are needed to skip login; without them and
            // with showLogin false, it fails with -11.
            if (Account.getInstance().isUserValid() && Account.getInstance().isKenAvailable()) {
                showAppInfo();
            } else if (showLogin) {
                openLogin();
            } else {
                authToken.setErrorCode(-11);
                finishAuthor(false);
            }
        }
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.AuthorActivity", "onCreate", false);
    }

    @Override
    public void onNavigationClick(View v) {
        // Same cancel path as the left header: it drops the timeout, records -10 and reports
        // failure.
        timeoutHandler.removeMessages(MSG_AUTH_TIMEOUT);
        authToken.setErrorCode(-10);
        finishAuthor(false);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets its superclass call with onTrace entry and exit
        // markers.
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.AuthorActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.AuthorActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.AuthorActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.AuthorActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.AuthorActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.AuthorActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only the entry marker is recorded for window focus changes.
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.AuthorActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
