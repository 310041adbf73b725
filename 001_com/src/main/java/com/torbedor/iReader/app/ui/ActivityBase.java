package com.torbedor.iReader.app.ui;

import android.app.Activity;
import java.util.ArrayList;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.torbedor.analytics.ScreenAutoTracker;
import com.torbedor.iReader.Platform.Share.OnShareSuccessListener;
import com.torbedor.iReader.View.box.listener.NightAnimationInterface;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.theme.base.ThemeFragmentActivity;
import com.torbedor.iReader.toolbar.IToolbar;
import com.torbedor.iReader.toolbar.ToolbarBuilder;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.WindowControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity most screens stand on. It gives every screen a handler (messages go through
 * HandlerMessageHelper to {@link #handleMessage}), the cover page stack (CoverFragmentManager),
 * the pop-up windows (WindowControl), the alert and progress dialogs, the toolbar (id
 * toolbar_layout_id in the content), the reader's brightness and screen-on time, and the
 * night-mode and multi-window notifications.
 */
public class ActivityBase extends ThemeFragmentActivity implements Handler.Callback, IToolbar,
        GlobalObserver.NightChangeObserver, ScreenAutoTracker {

    public WindowControl mControl;
    protected ZYToolbar mToolbar;
    protected ListDialogHelper mListDialogHelper;
    protected boolean mIsOnResume = false;
    protected HandlerMessageHelper mHelper;

    private CoverFragmentManager mCoverFragmentManager;
    private AlertDialogController mAlertDialogController;
    private ProgressDialogHelper mProgressDialogHelper;
    private IDefaultFooterListener mDialogEventListener;
    private OnShareSuccessListener mOnShareListener;
    private boolean mIsStoped = false;
    private boolean mGuestureEnable = true;
    /** The parameter the screen last set for its dialogs; nothing in the base class reads it yet. */
    protected volatile int mDialogParam;

    private final Runnable mScreenOnTimeout = new Runnable() {
        @Override
        public void run() {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handlerReceive(context, intent);
        }
    };

    ////////////////////////////////////// life //////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate, so none of the helpers below exist yet when a screen's
        // hook runs.
        beforeOnCreate();
        super.onCreate(savedInstanceState);
        setCurrAcvitity();
        // getHandler returns null until this line, so nothing may post to the handler before it.
        mHelper = new HandlerMessageHelper(this, this, this);
        mCoverFragmentManager = new CoverFragmentManager(this);
        mControl = new WindowControl(this);
        mAlertDialogController = new AlertDialogController();
        mProgressDialogHelper = new ProgressDialogHelper(this);
        // The overridable hook is read only once. Later changes have to go through
        // setGuestureEnable.
        mGuestureEnable = isEnableGuesture();
        mCoverFragmentManager.setGuestureEnable(mGuestureEnable);
        // The flag is fixed at creation. isTransparentStatusBarAble reads the multi-window state
        // as it is at this moment.
        if (isTransparentStatusBarAble()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Registered only when the screen supports night mode. onDestroy unregisters in every
        // case.
        if (isSupportNight()) {
            GlobalObserver.getInstance().registerNightChangeObserver(this);
        }
        // onDestroy calls getIntentFilter again to decide whether to unregister. An override must
        // give null both times or non-null both times.
        IntentFilter filter = getIntentFilter();
        if (filter != null) {
            PluginRely.registerReceiverLocalBroadcast(mMessageReceiver, filter);
        }
    }

    /**
     * Runs before the framework's onCreate, so a screen can read its intent and give up early.
     */
    protected void beforeOnCreate() {
    }

    /**
     * Makes this the app's current activity; a screen that must not become it overrides this.
     */
    protected void setCurrAcvitity() {
        APP.setCurrActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the stopped state that onStop sets, so isStoped is true only between onStop and
        // the next onStart.
        mIsStoped = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsOnResume = true;
        // Taken again on every resume, so the screen in front becomes the current activity after
        // returning from another.
        setCurrAcvitity();
        mHelper.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so code run during the framework's pause already sees the
        // screen as not resumed.
        mIsOnResume = false;
        super.onPause();
        mHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsStoped = true;
        mHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending screen-on timeout so it cannot run against this window after
        // destruction.
        getHandler().removeCallbacks(mScreenOnTimeout);
        GlobalObserver.getInstance().unRegisterNightChangeObserver(this);
        if (getIntentFilter() != null) {
            PluginRely.unregisterReceiverLocalBroadcast(mMessageReceiver);
        }
        if (mProgressDialogHelper != null) {
            mProgressDialogHelper.release();
        }
        // Dialogs are closed before super.onDestroy, so their windows do not outlive the activity.
        tryDismissDialog();
        mCoverFragmentManager.onDestroy();
        mHelper.onDestroy();
        super.onDestroy();
        // Cleared only if this screen is still the current one. A newer screen may already have
        // set itself in its own onResume.
        if (APP.getCurrActivity() == this) {
            APP.setCurrActivity(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCoverFragmentManager.onActivityResult(requestCode, resultCode, data);
        mHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant builds the toolbar, because it is looked up inside the
        // content just set.
        initToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initToolbar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initToolbar();
    }

    ////////////////////////////////////// screen options //////////////////////////////////////

    /** Whether the swipe to close cover pages is on for this screen. */
    protected boolean isEnableGuesture() {
        return true;
    }

    public void setGuestureEnable(boolean enable) {
        mGuestureEnable = enable;
        if (mCoverFragmentManager != null) {
            mCoverFragmentManager.setGuestureEnable(enable);
        }
    }

    /** Whether this screen follows night mode. */
    protected boolean isSupportNight() {
        return true;
    }

    /** Whether the start-up ad may show when the app comes back to this screen. */
    public boolean isSupportStartShowAd() {
        return true;
    }

    /** Whether this screen asks for an update check. */
    public boolean needCheckHaveUpdate() {
        return true;
    }

    protected boolean isSupportTranslucentBar() {
        return true;
    }

    /** Whether the content is drawn under a translucent status bar. */
    public boolean isTransparentStatusBarAble() {
        return isSupportTranslucentBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && !isInMultiWindow();
    }

    protected boolean isThemeToolbar() {
        return true;
    }

    protected int getStatusBarBgColor() {
        return reader.statusbar.StatusBarUtil.getStatusBarColor();
    }

    /** Immersive reading: no system bars, unless in multi-window mode or switched off. */
    protected boolean isEnableImmersive() {
        return ConfigMgr.getInstance().getReadConfig().isImmersive();
    }

    ////////////////////////////////////// toolbar //////////////////////////////////////

    protected void initToolbar() {
        View content = findViewById(android.R.id.content);
        // The toolbar is built only once. A later setContentView keeps the first one, and a
        // missing content view skips building it.
        if (content == null || mToolbar != null) {
            return;
        }
        ToolbarBuilder builder = new ToolbarBuilder();
        ZYToolbar toolbar = builder.build(this, content);
        // A null result means the layout has no toolbar, and mToolbar stays null.
        if (toolbar == null) {
            return;
        }
        mToolbar = toolbar;
        // Immersive mode is set only after the toolbar exists, and it follows the same status-bar
        // rule as onCreate.
        builder.setImmersive(isTransparentStatusBarAble());
        if (isThemeToolbar()) {
            addThemeView(mToolbar);
        }
    }

    protected void setToolbarTitle(String title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    @Override
    public void assembleToolbar() {
    }

    @Override
    public void onNavigationClick(View view) {
        finish();
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        return false;
    }

    ////////////////////////////////////// messages //////////////////////////////////////

    public Handler getHandler() {
        // Returns null before onCreate and whenever the helper is absent, so callers must check.
        return mHelper == null ? null : mHelper.getHandler();
    }

    /**
     * Messages of this screen's handler; what a screen does not take goes to HandlerMessageHelper.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /** Local broadcasts of getIntentFilter's actions arrive here. */
    protected IntentFilter getIntentFilter() {
        return null;
    }

    protected void handlerReceive(Context context, Intent intent) {
    }

    ////////////////////////////////////// pages and windows //////////////////////////////////////

    public CoverFragmentManager getCoverFragmentManager() {
        return mCoverFragmentManager;
    }

    public WindowControl getWindowControl() {
        return mControl;
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in this order: open menus, then the cover page stack, then the
        // framework.
        if (mControl != null && mControl.hasShowMenu()) {
            mControl.dissmissAll();
            return;
        }
        if (mCoverFragmentManager != null && mCoverFragmentManager.onBackPress()) {
            return;
        }
        try {
            // Any failure in the framework's back handling falls back to finish, so back always
            // leaves the screen.
            super.onBackPressed();
        } catch (Throwable e) {
            LOG.e(e);
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Cover pages see keys and touches first. Only what they do not consume reaches the
        // activity.
        if (mCoverFragmentManager != null && mCoverFragmentManager.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mCoverFragmentManager != null && mCoverFragmentManager.dispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mCoverFragmentManager != null && mCoverFragmentManager.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mCoverFragmentManager != null && mCoverFragmentManager.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    ////////////////////////////////////// dialogs //////////////////////////////////////

    public AlertDialogController getAlertDialogController() {
        return mAlertDialogController;
    }

    /** The footer buttons of the next alert dialog report to this listener. */
    public void setDialogEventListener(IDefaultFooterListener listener) {
        setDialogEventListener(listener, null);
    }

    /** tag is handed back to the listener with the answer. */
    public void setDialogEventListener(IDefaultFooterListener listener, Object tag) {
        // The listener is kept even when the controller is absent, so getDialogEventListener still
        // returns it.
        mDialogEventListener = listener;
        if (mAlertDialogController != null) {
            mAlertDialogController.setListenerResult(listener);
            mAlertDialogController.setTag(tag);
        }
    }

    public void setDialogParam(int param) {
        mDialogParam = param;
    }

    public IDefaultFooterListener getDialogEventListener() {
        return mDialogEventListener;
    }

    public void showProgressDialog(String message) {
        // Nothing is shown once the screen is finishing, so no dialog opens on a closing window.
        if (isFinishing() || mProgressDialogHelper == null) {
            return;
        }
        mProgressDialogHelper.show(message);
    }

    public void showProgressDialog(String message, APP.DialogCancelListener listener, Object tag) {
        if (mProgressDialogHelper == null) {
            return;
        }
        // The listener is stored even when the dialog then does not show because the screen is
        // finishing.
        mProgressDialogHelper.setDialogListener(listener, tag);
        showProgressDialog(message);
    }

    public void showProgressDialog(String message, final APP.ProgressCancelListener listener, Object tag) {
        // A null listener stays null, so the dialog gets no cancel listener rather than an empty
        // one.
        APP.DialogCancelListener cancelListener = listener == null ? null : new APP.DialogCancelListener() {
            @Override
            public void onCancel(Object cancelTag) {
                listener.onCancel(cancelTag);
            }
        };
        showProgressDialog(message, cancelListener, tag);
    }

    /** Sets who is told when the user cancels the progress dialog. */
    public void setDialogListener(APP.DialogCancelListener listener) {
        setDialogListener(listener, null);
    }

    public void setDialogListener(APP.DialogCancelListener listener, Object tag) {
        if (mProgressDialogHelper != null) {
            mProgressDialogHelper.setDialogListener(listener, tag);
        }
    }

    public APP.DialogCancelListener getDialogProgressListener() {
        return mProgressDialogHelper == null ? null : mProgressDialogHelper.getDialogListener();
    }

    public boolean isDialogProgressShown() {
        return mProgressDialogHelper != null && mProgressDialogHelper.isDialogProgressShown();
    }

    public void hideProgressDialog() {
        if (mProgressDialogHelper != null) {
            mProgressDialogHelper.hide();
        }
    }

    /** Cancels the progress dialog, which tells its cancel listener. */
    public void cancelProgressDialog() {
        if (mProgressDialogHelper != null) {
            mProgressDialogHelper.cancel();
        }
    }

    public boolean isShowDialog() {
        return isDialogProgressShown()
                || (mAlertDialogController != null && mAlertDialogController.isShowing())
                || (mListDialogHelper != null && mListDialogHelper.isShowing());
    }

    protected void tryDismissDialog() {
        if (mListDialogHelper != null) {
            mListDialogHelper.tryDimissAlertDialog();
        }
        if (mAlertDialogController != null) {
            mAlertDialogController.dismissDialog();
        }
    }

    public boolean isStoped() {
        return mIsStoped;
    }

    /** Offers the reward video for this position and action. */
    public void showVideoAndBugVip(String position, String action, int count) {
        VideoAdHelper.showVideo(position, action, count, null);
    }

    public void setOnShareListener(OnShareSuccessListener listener) {
        mOnShareListener = listener;
    }

    public OnShareSuccessListener getOnShareListener() {
        return mOnShareListener;
    }

    ////////////////////////////////////// screen //////////////////////////////////////

    /** The reader's brightness, day or night, or the system's when set to automatic. */
    public void setBrightnessToConfig() {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        // Night mode uses its own auto flag and brightness, separate from the day values.
        boolean auto = night ? config.mEnableAutoBrightnessForNight : config.mEnableAutoBrightness;
        float brightness = night ? config.mBrightnessForNight : config.mBrightness;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (auto) {
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            // Clamped to 0.01–1, so 2.0 becomes 1 and 0 or -0.5 becomes 0.01. A manual value never
            // falls to or below zero, where BRIGHTNESS_OVERRIDE_NONE (-1) and its system control
            // lie.
            params.screenBrightness = Math.max(0.01f, Math.min(1f, brightness));
        }
        getWindow().setAttributes(params);
    }

    public void setBrightnessToSystem() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(params);
    }

    /**
     * Restarts the reader's screen-on time: with a custom time set, the screen stays on for that
     * many minutes from now; otherwise the system's timeout applies.
     */
    public void restScreenOn() {
        Handler handler = getHandler();
        // Before onCreate there is no handler, so the screen-on state is left unchanged.
        if (handler == null) {
            return;
        }
        // Any earlier countdown is cancelled, so only the latest call decides when the screen may
        // turn off.
        handler.removeCallbacks(mScreenOnTimeout);
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        if (config.mEnableCustomLightUp && config.mCustomLightUpTime > 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Minutes to milliseconds in long arithmetic: 5 gives 5 × 60 × 1000 = 300000.
            // Multiplying by 60L avoids int overflow for large values.
            handler.postDelayed(mScreenOnTimeout, config.mCustomLightUpTime * 60L * 1000L);
        } else {
            // A zero or negative custom time counts the same as having none set.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public boolean isScreenPortrait() {
        // Every orientation other than landscape counts as portrait, including undefined and
        // square.
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean phoneHasNav() {
        return Util.hasNavigationBar(this);
    }

    public boolean isInMultiWindow() {
        return APP.isInMultiWindowMode;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Stored on APP so that every screen's isInMultiWindow sees the same state, not only this
        // one.
        APP.isInMultiWindowMode = isInMultiWindowMode;
        if (mCoverFragmentManager != null) {
            mCoverFragmentManager.onMultiWindowModeChanged(isInMultiWindowMode);
        }
        // Cover pages are told first, then the overridable hook. The hook's default closes the
        // dialogs.
        onCustomMultiWindowChanged(isInMultiWindowMode);
    }

    /** Told when the screen enters or leaves multi-window mode. */
    public void onCustomMultiWindowChanged(boolean isInMultiWindow) {
        if (isInMultiWindow) {
            // Dialogs are closed only when entering multi-window. Leaving it reopens nothing.
            tryDismissDialog();
        }
    }

    /** The views at the bottom of the screen's open windows; null when none shows. */
    public ArrayList<View> getBottomView() {
        return null;
    }

    /** True on a reading screen. */
    public boolean isReadingPage() {
        return false;
    }

    public void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void hideSoftInput() {
        hideSoftInput(this);
    }

    ////////////////////////////////////// night //////////////////////////////////////

    /** The night shade laid over this screen's decor, or null when it has none. */
    public NightAnimationInterface getNightShadowView() {
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        // Children added straight to the decor are searched first. The first child of the content
        // is tried only after that.
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof NightAnimationInterface) {
                return (NightAnimationInterface) child;
            }
        }
        View content = findViewById(android.R.id.content);
        // The shade inside the content counts only when it is the root view of the layout.
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            View root = ((ViewGroup) content).getChildAt(0);
            if (root instanceof NightAnimationInterface) {
                return (NightAnimationInterface) root;
            }
        }
        return null;
    }

    @Override
    public void onNightChanged() {
    }

    ////////////////////////////////////// tracking //////////////////////////////////////

    protected String getActScreenName() {
        return getClass().getSimpleName();
    }

    protected String getActTitle() {
        return getClass().getSimpleName();
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        // Any failure while building the properties returns null instead of throwing, despite the
        // declared JSONException.
        try {
            JSONObject properties = new JSONObject();
            properties.put("$screen_name", getActScreenName());
            properties.put("$title", getActTitle());
            return properties;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getScreenUrl() {
        return null;
    }
}
