/*
 * Base fragment that relays each lifecycle callback to an optional presenter (mPresenter) and to
 * an optional ILifeCycle object loaded from a plugin by reflection. It owns a
 * HandlerMessageHelper, which supplies the Handler and receives resume, pause, stop, destroy and
 * activity-result calls. It registers a local broadcast receiver when a subclass supplies an
 * IntentFilter. Messages go to the presenter first, then to a weakly held parent callback. When a
 * CoverFragmentManager is set, finishing, startActivityForResult and the helper's context go
 * through it. mHelper is created in onAttach and onActivityCreated, and onResume, onPause, onStop,
 * onDestroy and onActivityResult use it without a null check, so they need one of those two to
 * have run first.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.torbedor.analytics.ScreenAutoTracker;
import com.torbedor.iReader.Platform.Collection.behavior.PageLogger;
import com.torbedor.iReader.Plug.ILifeCycle;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.MessageBroadcastReceiver;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.RecBookDialogHelper;
import com.torbedor.iReader.core.softUpdate.SoftUpdatePage;
import com.torbedor.iReader.core.softUpdate.SoftUpdateHelper;
import com.torbedor.iReader.globalDialog.GlobalDialogMgr;
import com.torbedor.iReader.globalDialog.PhoneTimeTipDialog;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.theme.base.ThemeFragment;
import com.torbedor.iReader.toolbar.IToolbar;
import com.torbedor.iReader.toolbar.ToolbarBuilder;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BaseView;
import com.torbedor.iReader.ui.view.FloatViewGroup;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.WindowControl;

import app.voice.AudioPlayEntryUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通not pull Fragment
 */
public class BaseFragment<P extends FragmentPresenter> extends ThemeFragment implements Handler.Callback, BaseView<P>,
        GlobalObserver.NightChangeObserver, IToolbar, SoftUpdatePage, ScreenAutoTracker {
    /**
     * Zero serves three roles here: the default result code, the default request code, and the "no
     * animation" value that enableGesture compares against.
     */
    public static final int RESULT_CANCELED = 0;
    public      WindowControl          mControl;//window控制类
    public      ZyEditorView           mEditorView;
    public      FloatViewGroup         mFloatView;
    protected   ListDialogHelper       mListDialogHelper;
    protected   long                   mResumeTime;
    protected   ZYToolbar              mToolbar;
    /**
     * Every presenter forward below is guarded by a null check, so a page without a presenter runs
     * only the base behaviour.
     */
    public      P                      mPresenter;//Presenter引用，没有的页面可以没有这个引用
    /**
     * Set by onResume and cleared only by onPause, so a repeated onResume with no pause in between
     * does nothing.
     */
    protected   boolean                mIsOnResume  = false;
    int mResultCode    = RESULT_CANCELED;
    int mRequestCode   = RESULT_CANCELED;
    Intent              mResultData = null;
    /**
     * Built in onAttach when still null, then replaced in onActivityCreated; getHandler returns
     * null until one exists.
     */
    protected HandlerMessageHelper   mHelper      = null;//消息回调帮助类
    /**
     * Overwritten in onAttach from the host activity's transparent status bar setting, then handed
     * to the toolbar builder in initToolbar.
     */
    private   boolean                mIsImmersive = true;//是否沉浸式 默认为true
    /* 其他相关变量 */
    private WeakReference<Handler.Callback> mParentCallbak;//传递过来的activity的消息句柄处理函数弱引用
    /**
     * Fallback answer of isFinishing when the host activity is neither finishing nor destroyed.
     */
    private boolean                         mIsFinishing  = false;//该页面是否开始执行Finish流程
    private boolean                         mIsAnimating  = false;//该页面动画是否正在进行
    @VersionCode(730)
    public  int                             mFloatOffset  = 0;//该页面的偏移量
    /**
     * Stays null unless the named plugin is loaded and its class loads and instantiates in
     * onViewCreated; every forward checks for null.
     */
    private ILifeCycle                      mLifeCycle;
    /**
     * Both page fields default to "none" and are sent by setPageInfo on every effective onResume,
     * so subclasses must set them before resuming.
     */
    protected String mPageType = "none";
    protected String mPage     = "none";
    /**
     * When non-null, finish, finishWithoutAnimation, startActivityForResult, onThemeChanged and
     * onCreateHandlerMessager route through it.
     */
    private CoverFragmentManager mFragmentManager;

    /**
     * Default soft-input mode is adjust-pan; subclasses override it to change this.
     */
    public int getInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    /**
     * Returning null means no receiver is registered in onCreate. It is called twice there, so an
     * override should return equivalent filters on each call.
     */
    protected IntentFilter getIntentFilter() {
        return null;
    }

    /**
     * 从消息中筛选需要处理的消息
     *
     * @param context
     * @param intent
     */
    protected void handlerReceive(Context context, Intent intent) {

    }

    ////////////////////////////////////Fragment Life Method Start//////////////////////////////////////////////////////////////////////////////

    private MessageBroadcastReceiver mMessageBroadcastReceiver = new MessageBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            // super handles the intent first, then every received intent is passed to the
            // overridable handlerReceive, whose default ignores it.
            BaseFragment.this.handlerReceive(context, intent);
        }
    };

    /**
     * 是否有右滑
     *
     * @return
     */
    @VersionCode(770)
    public boolean enableScrollRight() {
        return true;
    }

    /**
     * When true, onResume schedules an update check 500 ms later.
     */
    public boolean needCheckHaveUpdate() {
        return true;
    }

    @Override
    public boolean showUpdateOnlyForce() {
        // Passed straight to SoftUpdateHelper.checkUpdate from the delayed runnable in onResume.
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Handler.Callback) {
            mParentCallbak = new WeakReference<>((Handler.Callback) activity);
        }
        if (mPresenter != null) {
            mPresenter.onAttach(activity);
        }
        // Created early so getHandler works before onActivityCreated, which builds a fresh helper
        // anyway.
        if (mHelper == null) {
            mHelper = onCreateHandlerMessager();
        }
        // The cast requires the host to be an ActivityBase; any other activity throws
        // ClassCastException here.
        mIsImmersive = ((ActivityBase) activity).isTransparentStatusBarAble();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens only when a filter is supplied; onDestroy unregisters the receiver
        // in every case.
        if (getIntentFilter() != null) {
            PluginRely.registerReceiverLocalBroadcast(mMessageBroadcastReceiver, getIntentFilter());
        }
        if (mPresenter != null) {
            mPresenter.onCreate(savedInstanceState);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isUseToolbar()) {
            initToolbar(getView());
        }
        // Only a root view of type NightShadowFrameLayout registers for night changes, while
        // onDestroy unregisters in every case.
        if (getView()instanceof NightShadowFrameLayout) {
            GlobalObserver.getInstance().registerNightChangeObserver(this);
        }
        if (mPresenter != null) {
            mPresenter.onViewCreated(view, savedInstanceState);
        }
        // The plugin object is created at most once per fragment, and only when the plugin is
        // loaded. The class is cached in ClassCache so later fragments skip loadClass. Any
        // Throwable is logged and leaves mLifeCycle null, so later forwards are skipped.
        if (mLifeCycle == null && PluginManager.isLoaded("pluginwebdiff_djcommon")) {
            try {
                Class localCls = ClassCache.get("com.torbedor.common.plugin.CommonPlugin");
                if (localCls == null) {
                    localCls = IreaderApplication.getInstance().getClassLoader().loadClass("com.torbedor.common.plugin.CommonPlugin");
                    ClassCache.put("com.torbedor.common.plugin.CommonPlugin", localCls);
                }
                mLifeCycle = (ILifeCycle) localCls.newInstance();
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
        if (mLifeCycle != null) {
            mLifeCycle.onCreate(this);
        }

        // Passes true here, while the same call in onResume passes false.
        GlobalDialogMgr.getInstance().checkToShowFloat(this, this.getClass().getSimpleName(), this.getKey(), true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the helper made in onAttach with one built now that the activity exists,
        // possibly using the cover manager's context.
        mHelper = onCreateHandlerMessager();
        if (mPresenter != null) {
            mPresenter.onActivityCreated(savedInstanceState);
        }
    }

    /**
     * 主题变换时候通知fragment
     *
     * @param isNight
     */
    @Override
    public void onThemeChanged(boolean isNight) {
        super.onThemeChanged(isNight);
        // The status bar cover mode follows the theme only for fragments hosted by a
        // CoverFragmentManager.
        if (mFragmentManager != null) {
            mFragmentManager.setStatusBarMode(ThemeUtil.needAddStatusCover());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.onStart();
        }
        if (mLifeCycle != null) {
            mLifeCycle.onStart(this);
        }
    }

    @Override
    public void onResume() {
        // An early return here skips page info, logging and the update check until onPause clears
        // the flag.
        if (mIsOnResume) {
            return;
        }
        mIsOnResume = true;
        // Page info is sent before super.onResume, from the current mPageType and mPage.
        setPageInfo();
        super.onResume();
        BaseAccountHandler.checkAccountState();
        // Fails if mHelper was never created, which is why onAttach or onActivityCreated must run
        // first.
        mHelper.onResume();
        PhoneTimeTipDialog.showIfNeeded(this);
        if (mPresenter != null) {
            mPresenter.onResume();
        }
        // The window control is created lazily on the first effective resume, so key handling sees
        // null before that.
        setWindowControl();
        BaseAccountHandler.checkAccountState();
        AudioPlayEntryUtils.checkTtsPlaying(false);

        FloatWindowHelper.getInstance().onResumeFromFragment(getFragmentScreenName());
        GlobalDialogMgr.getInstance().checkToShowFloat(this, this.getClass().getSimpleName(), this.getKey(), false);

        RecBookDialogHelper.showOnBookLibrary(getActivity(), getClass().getSimpleName());

        if (mEditorView != null) {
            mEditorView.onResume();
        }
        if (mLifeCycle != null) {
            mLifeCycle.onResume(this);
        }
        GlobalDialogMgr.getInstance().checkToShowDialog(this.getClass().getSimpleName(), this.getKey());
        if (needCheckHaveUpdate()) {//是否需要检测升级
            // The update check runs on the helper's handler after 500 ms and is skipped when no
            // handler exists.
            Handler handler = getHandler();
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        SoftUpdateHelper.checkUpdate(showUpdateOnlyForce());
                    }
                }, 500);
            }
        }
        // Logs a JSON such as {"page":"a.b.MyFragment/a.b.MainActivity","extData":"onResume"}. Any
        // exception, including a null activity, is caught and logged.
        try {
            JSONObject jo = new JSONObject();
            jo.put("page", getClass().getName() + "/" + getActivity().getClass().getName());
            jo.put("extData", "onResume");
            PageLogger.log("PageLog",jo, LOG.LEVEL.INFO);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public boolean needsetFitsSystemWindows() {
        return false;
    }

    @Override
    public void onPause() {
        // The flag is cleared first, so the next onResume runs in full even if a later step here
        // throws.
        mIsOnResume = false;
        super.onPause();
        // Stops any scrolling in the float view so it is not left mid-scroll while paused.
        if (mFloatView != null) {
            mFloatView.setScrolling(false);
        }
        mHelper.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
        }
        if (mEditorView != null) {
            mEditorView.onPause();
        }
        if (mLifeCycle != null) {
            mLifeCycle.onPause(this);
        }
        // Same page log as onResume, with "onPause" as the extData value.
        try {
            JSONObject jo = new JSONObject();
            jo.put("page", getClass().getName() + "/" + getActivity().getClass().getName());
            jo.put("extData", "onPause");
            PageLogger.log("PageLog",jo, LOG.LEVEL.INFO);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Like onPause and onDestroy, this needs mHelper to exist.
        mHelper.onStop();
        if (mPresenter != null) {
            mPresenter.onStop();
        }
        if (mLifeCycle != null) {
            mLifeCycle.onStop(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalObserver.getInstance().unRegisterNightChangeObserver(this);
        mHelper.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
            // The presenter gets onDestroy before destroyUI.
            mPresenter.destroyUI();
        }
        if (mLifeCycle != null) {
            mLifeCycle.onDestory(this);
        }
        APP.watch(this);
        PluginRely.unregisterReceiverLocalBroadcast(mMessageBroadcastReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mPresenter != null) {
            mPresenter.onDetach();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onDestroyView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Under multi-window mode, a configuration change dismisses any list dialog shown through
        // mListDialogHelper.
        if (APP.isInMultiWindowMode) {
            tryDismissDialog();
        }
        if (mEditorView != null) {
            mEditorView.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onNightChanged() {//日夜切换
        View view = getView();
        if (view != null) {
            boolean isNightShadow = view instanceof NightShadowFrameLayout;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPresenter != null) {
            mPresenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are relayed only to the helper, not to the presenter or
        // onFragmentResult.
        mHelper.onActivityResult(requestCode, resultCode, data);
    }

    ///////////////////////////////Fragment Life Method End/////////////////////////////////////////////////////////////////////////

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (mEditorView != null) {
            mEditorView.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    protected HandlerMessageHelper onCreateHandlerMessager() {
        // The helper uses the cover manager's context, cast to Activity, when hosted; otherwise it
        // uses getActivity(). This fragment is passed for both of the other arguments.
        return new HandlerMessageHelper(mFragmentManager == null ? getActivity() : (Activity) mFragmentManager.getContext(), this, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The presenter gets first refusal. If it returns true, the message is consumed. If not, a
        // live parent callback decides. With neither, the result is false.
        if (mPresenter != null && mPresenter.handleMessage(msg)) {
            return true;
        }
        if ( mParentCallbak != null && mParentCallbak.get()  != null) {
            return  mParentCallbak.get().handleMessage(msg);
        }
        return false;
    }

    public WindowControl getWindowControl() {
        return mControl;
    }

    protected boolean isUseToolbar() {
        return true;
    }

    @Override public void setPresenter(P presenter) {
        this.mPresenter = presenter;
    }

    protected void setWindowControl() {
        // Created once and reused for the fragment's lifetime.
        if (mControl == null) {
            mControl = new WindowControl(this);
        }
    }

    /**
     * 获取Handler消息句柄
     *
     * @return
     */
    public Handler getHandler() {
        if (mHelper != null) {
            return mHelper.getHandler();
        }
        return null;
    }

    /**
     * 获取fragment管理器
     */
    public CoverFragmentManager getCoverFragmentManager() {
        return mFragmentManager;
    }

    public void setCoverFragmentManager(CoverFragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /**
     * Keys are passed to the window control only while its menu is showing. The method returns
     * false even then, so callers never see the event as consumed.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mControl != null) {
            if (mControl.hasShowMenu()) {
                mControl.dispathKey(event);
            }
        }
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On release of the menu key, onMenuOpened runs only when a window control exists and
        // shows no menu; the default onMenuOpened returns false.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mControl != null && !mControl.hasShowMenu()) {    //没有显示菜单的时候，显示菜单对话框
                return onMenuOpened();
            }
        }
        return false;
    }

    @Override
    public void onNavigationClick(View v) {
        // The toolbar's navigation button closes the page with animation.
        finish();
    }

    public boolean onMenuOpened() {
        return false;
    }

    public boolean onBackPress() {
        return false;
    }

    /**finish with animation on the main thread; also used by the toolbar navigation click**/
    public void finish() {
        // This needs both a cover manager and a handler; if either is missing, nothing happens.
        // The close is posted to the main thread.
        if (getCoverFragmentManager() != null && getHandler() != null) {
            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                @Override public void run() {
                    getCoverFragmentManager().finishFragmentWithAnimation(BaseFragment.this);
                }
            });
        }
    }

    public void finishWithoutAnimation() {
        // Unlike finish, this needs only the cover manager, not a handler.
        if (getCoverFragmentManager() != null) {
            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                @Override public void run() {
                    getCoverFragmentManager().finishFragment(BaseFragment.this);
                }
            });
        }
    }

    /**
     * 设置当前的页面了是否是完全关闭
     *
     * @param isFinish
     */
    protected void setIsFinishing(boolean isFinish) {
        mIsFinishing = isFinish;
    }

    public boolean isFinishing() {
        ////fragment finished return true
        try {
            // Returns true when the host activity is finishing or, on API 17 and later, destroyed.
            // Exceptions are swallowed, and otherwise mIsFinishing decides.
            if (getActivity() != null) {
                if (getActivity().isFinishing()) {
                    return true;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed()) {
                    return true;
                }
            }
        } catch (Throwable e) {
            /*ignore here*/
        }
        return mIsFinishing;
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }

    protected final void setIsAnimating(boolean isAnimating) {
        // Every state change is reported to onAnimation. Its default calls checkTtsPlaying with
        // true at animation start and false at the end.
        mIsAnimating = isAnimating;
        onAnimation(isAnimating);
    }

    protected void onAnimation(boolean start) {
        AudioPlayEntryUtils.checkTtsPlaying(start);
    }

	protected void tryDismissDialog() {
        // Does nothing when no list dialog helper has been set.
        if (mListDialogHelper != null) {
            mListDialogHelper.tryDimissAlertDialog();
        }
	}

	public boolean isStoped() {
		// Like the dialog helpers below, this casts the host to ActivityBase and delegates to it.
		return ((ActivityBase) getActivity()).isStoped();
	}

    public boolean isShowing() {
        try {
            // True only when the root view exists and isShown, meaning it and all its ancestors
            // are visible. A Throwable is printed and yields false.
            if (getView() != null && getView().isShown()) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isShowDialog() {
        return ((ActivityBase) getActivity()).isShowDialog();
    }

    public void showProgressDialog(String message) {
        ((ActivityBase) getActivity()).showProgressDialog(message);
    }

    @Override public void startActivityForResult(Intent intent, int requestCode) {
        // A hosted fragment lets the cover manager start the activity. Exceptions are printed and
        // swallowed, so callers get no sign of failure.
        try {
            if (mFragmentManager!=null){
                mFragmentManager.startActivityForResult(this,intent,requestCode);
            } else {
                super.startActivityForResult(intent,requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgressDialog(String message,  APP.DialogCancelListener progressCancelListener, Object obj) {
        ((ActivityBase) getActivity()).showProgressDialog(message, progressCancelListener, obj);
    }

    public void hideProgressDialog() {
        ((ActivityBase) getActivity()).hideProgressDialog();
    }

    /**
     * 设置fragment结果码,内部做了同步处理，外界可以随心调用
     *
     * @param resultCode
     */
    public final void setResult(int resultCode) {
        synchronized (this) {
            // Setting only a code also clears any earlier result data; the two-argument setResult
            // keeps data.
            mResultCode = resultCode;
            mResultData = null;
        }
    }

    public void setResultCode(int resultCode) {
        // Unlike setResult, this is unsynchronized and leaves mResultData untouched.
        mResultCode = resultCode;
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    /**
     * fragment结果缓存，内部做了同步处理，外界可以随心调用
     *
     * @param resultCode
     */
    public final void setResult(int resultCode, Intent data) {
        synchronized (this) {
            mResultCode = resultCode;
            mResultData = data;
        }
    }

    public void setParentCallbak(Handler.Callback callbak) {
        // Replaces whatever callback onAttach captured from the activity.
        mParentCallbak = new WeakReference<>(callbak);
    }

    /**
     * 获取fragment结果码
     *
     * @return
     */
    public int getResultCode() {
        return mResultCode;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    /**
     * 获取结果数据
     *
     * @return
     */
    public Intent getResultData() {
        return mResultData;
    }

    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {

    }

    protected boolean enableGesture() {
        // True only when both the enter and exit animations are RESULT_CANCELED (0); a subclass
        // returning, say, 5 for enter disables gestures.
        return onCreateAnimation(true) == RESULT_CANCELED && onCreateAnimation(false) == RESULT_CANCELED;
    }

    /**
     * 设置动画
     *
     * @param enter
     */
    protected int onCreateAnimation(boolean enter) {
        // The default of zero means no custom animation in either direction.
        return RESULT_CANCELED;
    }

    protected String getKey() {
        // The null default is passed as the key to GlobalDialogMgr in onViewCreated and onResume,
        // and is returned by getFragmentKey.
        return null;
    }

    /**
     * Key是调用getKey()获取返回的值
     */
    @VersionCode(720)
    public String getFragmentKey() {
        return getKey();
    }

    /**
     * fragment 页面名称
     *
     * @return
     */
    protected String getFragmentTitle() {
        // The simple class name is the default title and is sent as "$title" in the tracking
        // properties.
        return this.getClass().getSimpleName();
    }

    /**
     * Just fragment
     *
     * @return
     */
    public boolean isFullScreen() {
        return true;
    }

    public boolean isTranslucentStatus() {
        return false;
    }

    /**
     * return 判断当前页面是否有WebView 的控件
     **/
    public boolean hasWebView() {
        return false;
    }

    public void replaceFragment(BaseFragment old,BaseFragment newFragment) {

    }

    public void onAnimEnd() {

    }

    public boolean canRecyle() {
        return true;
    }

    public String getPageType() {
        return mPageType;
    }

    public String getPage() {
        return mPage;
    }

    protected void setPageInfo() {
        // Reports the current page type and page to SensorsDataHelper; onResume calls this before
        // super.onResume.
        SensorsDataHelper.enterPage(mPageType, mPage);
    }

    protected String getFragmentScreenName() {
        // Used by the float window helper on resume and as "$screen_name" in the tracking
        // properties.
        return this.getClass().getSimpleName();
    }

    public String getFragmentScreenName2() {
        return getFragmentScreenName();
    }

    public void onSmoothScrollToTop() {}

    /* 用于fragment统计相关 */
    @Override
    public JSONObject getTrackProperties() throws JSONException {
        // Produces, for example, {"$screen_name":"MyFragment","$title":"MyFragment"}. Any
        // exception yields null instead of being thrown.
        try {
            JSONObject properties = new JSONObject();
            properties.put("$screen_name", getFragmentScreenName());
            properties.put("$title", getFragmentTitle());
            return properties;
        } catch (Exception e) {
            return null;
        }
    }
    @Override
    public String getScreenUrl() {
        return null;
    }

    @Override public boolean onToolMenuItemClick(MenuItem item) {
        return false;
    }

    @Override public void assembleToolbar() {

    }

    protected void initToolbar(View rootView) {
        ToolbarBuilder toolbarBuilder = new ToolbarBuilder();
        // The builder may return null, for example when the layout has no toolbar; then the
        // immersive setting and theme registration are skipped.
        mToolbar = toolbarBuilder.build(this, rootView);
        if (mToolbar == null) {
            return;
        }
        toolbarBuilder.setImmersive(getIsImmersive());
        addThemeView(mToolbar);
    }

    public boolean getIsImmersive() {
        return mIsImmersive;
    }

    public View findViewById(int id) {
        // Returns null before the view is created or after it is destroyed, instead of throwing.
        if (getView() != null) {
            return getView().findViewById(id);
        }
        return null;
    }

}
