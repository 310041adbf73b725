/*
 * Hosts one BaseFragment that PageRouter builds from the "url" extra, inside a FragmentViewWrapper
 * that becomes the content view. Extras read once in onCreate fix the orientation, night-mode
 * support and finish animation, and the URL's enableGesture query parameter controls the gesture
 * setting. handleMessage switches the system bars and TTS/audio between two states on 11001 and
 * 11002, scheduling or cancelling a guide popup, and opens a WindowVideoRecBookList under window
 * id 900000015 on 11003. Messages 920006/920007 pass a shelf-add result to that window, and back
 * presses and onResume check the same window id.
 */
package com.torbedor.iReader.ui.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.listener.NightAnimationInterface;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.guide.GuidePopup;
import com.torbedor.iReader.guide.GuideConfig;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentViewWrapper;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowVideoRecBookList;

import reader.statusbar.StatusBarUtil;

/**
 * 承载Fragment的Activity
 */
public class ActivityContainer extends ActivityBase
{
    /**
     * The keys of the three extras are read once in onCreate, and each defaults to true when
     * missing.
     */
    public static final String EXTRA_FULL_SCREEN_CONTENT = "isFullScreenContent";

    public static final String EXTRA_SHOW_FINISH_ANIM = "isShowFinishAnim";
    public static final String EXTRA_PORTRAIT = "isPortrait";

    private ViewGroup contentContainer;
    private boolean fromLogin;

    /**
     * Stays true unless the url carries an enableGesture query parameter that parses as false.
     */
    private boolean enableGesture = true;

    private boolean swipeEnabled = true;

    private boolean isStopped;

    private boolean showFinishAnim = true;// 退出时是否显示动画

    private boolean fullScreenContent = true;// 页面是否全屏，非全屏情况下不支持夜间模式

    private boolean portrait = true;// 是否竖屏

    /**
     * Checks mIsOnResume when it runs, not when it is posted, because it fires 300 ms later and
     * the activity may have paused meanwhile.
     */
    private final Runnable guideChannelRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            if (mIsOnResume)
            {
                GuidePopup guidePopup = new GuidePopup();
                guidePopup.show(ActivityContainer.this, contentContainer,
                                                           "guide_video_channel");
            }
        }
    };

    @Override
    public void finish()
    {
        super.finish();
        if (!showFinishAnim)
        {
            // Passing 0 for both animations turns off the transition for this closing.
            Util.overridePendingTransition(this, 0, 0);
        }
        else
        {
            // Two extras choose the enter and exit animations separately; for example
            // inBottomAnim=true and outBottomAnim=false give push_bottom_in with push_right_out.
            boolean inBottom = getIntent().getBooleanExtra("inBottomAnim", false);
            boolean outBottom = getIntent().getBooleanExtra("outBottomAnim", false);
            int enterPush = inBottom ? R.anim.push_bottom_in : R.anim.push_right_in;
            int exitPush = outBottom ? R.anim.push_bottom_out : R.anim.push_right_out;
            Util.overridePendingTransition(this, enterPush, exitPush);
        }
    }

    @Override
    public boolean handleMessage(Message m)
    {
        // Only branches that set handled stop the message; 11001, 11002 and any unmatched cases
        // also reach super.handleMessage at the end.
        boolean handled = false;
        switch (m.what)
        {
            case 11001:
                // Bar colours and audio change only while resumed, so a message that arrives in
                // the background changes nothing on screen.
                if (mIsOnResume)
                {
                    MineRely.pauseTTSOrAudio();
                    NightAnimationInterface nightAnimationInterface = getNightShadowView();
                    if (nightAnimationInterface instanceof NightShadowFrameLayout)
                    {
                        ((NightShadowFrameLayout) nightAnimationInterface).setNightModeAfterLastAdjustNavigationBar(
                                ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                    }
                    SystemBarUtil.setNavigationBarColor(getWindow(), 0xFF161616);
                    StatusBarUtil.setLightStatusBar(this, false);
                    if (GuideConfig.needShow("guide_video_channel"))
                    {
                        // Posted on contentContainer so that message 11002 can cancel it there
                        // with removeCallbacks before it fires.
                        contentContainer.postDelayed(guideChannelRunnable, 300);
                    }
                }
                break;
            case 11002:
                if (mIsOnResume)
                {
                    MineRely.resumeTTSOrAudio();
                    StatusBarUtil.setLightStatusBar(this, true);
                    NightAnimationInterface nightAnimationInterface = getNightShadowView();
                    if (nightAnimationInterface instanceof NightShadowFrameLayout)
                    {
                        SystemBarUtil.adjustNavigationBarColorForDayOrNightMode(
                                (NightShadowFrameLayout) nightAnimationInterface);
                    }
                }
                // Cancels outside the resume check, so a pending guide popup is dropped even if
                // 11002 arrives while paused.
                contentContainer.removeCallbacks(guideChannelRunnable);
                break;
            case 11003:
                handled = true;
                // The window is built with m.arg1 before the mControl check and is shown only if
                // mControl exists, but the message counts as handled either way.
                WindowVideoRecBookList windowVideoRecBookList = new WindowVideoRecBookList(this,
                                                                                          m.arg1);
                if (mControl != null)
                {
                    mControl.show(900000015, windowVideoRecBookList);
                    windowVideoRecBookList.setListenerWindowStatus(
                            new ListenerWindowStatus()
                    {
                        @Override
                        public void onOpened(int index)
                        {
                        }

                        @Override
                        public void onClosed(int index)
                        {
                            // When the window closes, the dark bars are applied again, but only if
                            // the activity is still resumed.
                            if (mIsOnResume)
                            {
                                SystemBarUtil.setNavigationBarColor(getWindow(), 0xFF161616);
                                StatusBarUtil.setLightStatusBar(ActivityContainer.this, false);
                            }
                        }
                    });
                }
                break;
            // Both results pass arg1 to the open window, and 920007 also shows a failure toast; if
            // no such window is open, handled stays false and super receives the message.
            case 920006:
            case 920007:
                if (mControl != null)
                {
                    AbsWindow window = mControl.getWindow(900000015);
                    if (window instanceof WindowVideoRecBookList)
                    {
                        ((WindowVideoRecBookList) window).onAddShelfFinish(m.arg1);
                        if (m.what == 920007)
                        {
                            PluginRely.showToast("加入书架失败");
                        }
                        handled = true;
                    }
                }
                break;
        }
        // Same as handled || super.handleMessage(m): super runs only when no branch claimed the
        // message.
        return handled ? handled : super.handleMessage(m);
    }

    @Override
    protected boolean isEnableGuesture()
    {
        return enableGesture;
    }

    @Override
    protected boolean isSupportNight()
    {
        // Night mode is supported only for full-screen content, so non-full-screen pages get no
        // night styling.
        return fullScreenContent;
    }

    @Override
    public void onBackPressed()
    {

        // A back press first closes the video window if it is showing; only a later press reaches
        // the normal back handling.
        if (mControl != null && mControl.isShowing(900000015))
        {
            mControl.dissmiss(900000015);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onCreate", true);
        super.onCreate(bundle);
        fromLogin = getIntent().getBooleanExtra("isFromLogin", true);

        // All extras are read before the content view is built, so orientation and animation
        // choices are fixed for the activity's lifetime.
        showFinishAnim = getIntent().getBooleanExtra(EXTRA_SHOW_FINISH_ANIM, true);
        fullScreenContent = getIntent().getBooleanExtra(EXTRA_FULL_SCREEN_CONTENT, true);
        portrait = getIntent().getBooleanExtra(EXTRA_PORTRAIT, true);
        if (!portrait)
        {
            // 非竖屏显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else
        {
            // 竖屏显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        contentContainer = new FragmentViewWrapper(this);
        setContentView(contentContainer);
        String url = getIntent().getStringExtra("url");
        // Parsed only for a non-empty url; getBooleanQueryParameter returns the default true when
        // the parameter is absent, and false for "false" or "0".
        if (!TextUtils.isEmpty(url))
        {
            Uri uri = Uri.parse(url);
            enableGesture = uri.getBooleanQueryParameter(
                    "enableGesture", true);
        }
        // Receives the url, which may be null or empty, together with all extras; a null result
        // finishes the activity at once, with no fragment started.
        BaseFragment baseFragment = PageRouter.createFragment(url, getIntent().getExtras());
        if (baseFragment == null)
        {
            finish();
        }
        else
        {
            getCoverFragmentManager().startFragment(baseFragment, contentContainer);
        }
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onCreate", false);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onResume", true);
        super.onResume();
        if (mControl != null)
        {
            // Passes onResume on to the video window when one is registered, so it can refresh
            // after the activity comes back.
            AbsWindow videoRecBookList = mControl.getWindow(900000015);
            if (videoRecBookList instanceof WindowVideoRecBookList)
            {
                ((WindowVideoRecBookList) videoRecBookList).onResume();
            }
        }
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onResume", false);
    }

    @Override
    protected void onStart()
    {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onStart", true);
        super.onStart();
        // isStopped follows the start/stop lifecycle: false after onStart and true after onStop.
        isStopped = false;
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onStart", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    public void onRestart()
    {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onRestart", false);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
