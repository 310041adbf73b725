/*
 * Runs the app's bottom tab bar and hosts one child fragment per tab. It drives each child's
 * lifecycle by hand (attach, create, create view, start, resume, pause, save) instead of using
 * fragment transactions. The tabStates array holds each tab's fragment and its last saved Bundle,
 * and the static MainTabConfig.currentTab is the shared index of the visible tab that almost every
 * method reads. onCreateView adds the tab views, resolves the first tab, shows it through
 * setTabPosition, then preloads the other non-WebView tabs one second later. The class also
 * manages red points and floating community and gold tips added to the window root view, sends
 * analytics, and handles a welfare box countdown through handleMessage.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentHostCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vellelor.iReader.ui.activity.SelectGuideHelper;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.AdThirdManager;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.LaunchStateManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.bookshelf.ui.BaseBKShelfContainerFragment;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.guide.GuideConfig;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.WebBridgeManager;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.thirdAuthor.OneKeyLoginManager;
import com.torbedor.iReader.thirdplatform.push.MessageCountManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeableOverlay;
import com.torbedor.iReader.tools.UnlockActionListener;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentViewWrapper;
import com.torbedor.iReader.ui.presenter.MainTabPresenter;
import com.torbedor.iReader.ui.view.ShelfGoldTipLayout;
import com.torbedor.iReader.ui.view.widget.MainTabItemView;
import com.torbedor.iReader.welfare.widget.WelfareAppWidgetHelper;
import com.torbedor.widge.widget.WelfareWidgetProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import dialog.GlobalDialogManager;
import gold.task.GoldTaskManager;
import app.lifecycle.LoginTipProvider;
import app.mine.MineActivityHelper;
import app.newuser.NewUserDialogHelper;
import app.task.ThirtyTaskCashDialog;

public class MainTabFragment extends BaseFragment<MainTabPresenter> {
    /**
     * Holds one tab's child fragment together with the Bundle that saveCurrentTabState fills when
     * the user leaves that tab; the same Bundle is cleared and refilled on each later switch.
     */
    static class TabState {
        BaseFragment fragment;
        Bundle savedState;
    }

    /**
     * Key under which onSaveInstanceState stores the current tab index; resolveInitialPosition
     * reads it back and gets -1 when it is absent.
     */
    public static final String TAB_FOCUS_KEY = "tabFocus";
    /**
     * SPHelperTemp flag; once it is true, the discovery tab's red point stays hidden.
     */
    public static final String DISCOVERY_RED_POINT_KEY = "discovery_guide_red_point";

    /**
     * Set true at the end of onResume and false in onPause, so the current child fragment is
     * resumed and paused once per cycle even if this fragment's callbacks repeat.
     */
    private boolean isResumed;

    /**
     * Index 3 is the discovery tab (getDiscoveryTab reads index 3). Example: flag false and
     * position 1 gives a red point; position 3 writes the flag and hides it. The flag is saved
     * even when the tab view cannot be found.
     */
    public void updateDiscoveryRedPoint(final int position) {
        // 已点击过“发现”不再显示小红点
        boolean post = SPHelperTemp.getInstance().getBoolean(DISCOVERY_RED_POINT_KEY, false);
        if (position == 3 && !post) {
            SPHelperTemp.getInstance().setBoolean(DISCOVERY_RED_POINT_KEY, true);
            post = true;
        }
        // Null when the tab layout does not hold exactly MainTabConfig.tabCount tabs, in which
        // case the red point is left as it is.
        MainTabItemView discovery = getDiscoveryTab();
        if (discovery != null) {
            if (post) {
                discovery.showRedPoint(false);
            } else {
                discovery.showRedPoint(true);
            }
        }
    }


    /**
     * Shows the mine tab red point when either the message counter or MineActivityHelper reports
     * one. While the mine tab is current, the unread count is reset to 0 and no point is shown.
     */
    public void refreshMineRedPoint() {
        MainTabItemView mine = getMineTab();
        if (mine != null) {
            boolean isShow = MessageCountManager.getInstance().hasRedPoint() || MineActivityHelper.hasRedPoint();
            // Reads the shared current tab, so callers that switch tabs must call this after
            // selectTab to see the new tab.
            if (MainTabConfig.isMineTab()) {
                //如果当前在我的tab，则直接将消息未读数清0
                MessageCountManager.getInstance().setMsgCount(0);
                isShow = false;
            }
            mine.showRedPoint(isShow);
        }
    }

    /**
     * On the welfare tab, records the visit time and clears the tip. On any other tab, sets the
     * configured tip unless the "open box" text is showing, which handleMessage sets when the box
     * countdown ends.
     */
    public void refreshWelfareText() {
        MainTabItemView discounts = getWelfareTab();
        if (discounts != null) {
            if (MainTabConfig.isWelfareTab()) {
                // 进入福利tab后，最近一次进入时间更新，更新底部文案显示内容
                MainTabConfig.saveWelfareTipsTime();
                discounts.setTip("");
            } else {
                // Compares against the string resource text so a finished countdown's prompt is
                // not overwritten by the normal tip.
                boolean welfareTextIsStroking = APP.getString(R.string.main_tag_welfare_open_box).equals(discounts.getTip());
                if (!welfareTextIsStroking) {
                    discounts.setTip(MainTabConfig.getWelfareTips());
                }
            }
        }

    }

    /**
     * Box countdown end time in the clock of PluginRely.getServerTimeOrPhoneTime; 0 means no
     * countdown. handleMessage resets it to 0 when the countdown ends.
     */
    private long boxCountdownEndTime;

    /**
     * When true, each onResume sends message 11002 through APP unless the store tab (index 1) is
     * current.
     */
    private boolean needSwitchAfterResume;

    /**
     * Click handler shared by all bottom tab views; each view's tag is its tab index, set in
     * addBottomTabs.
     */
    class TabClickListener extends UnlockActionListener {
        public TabClickListener() {
            super(100);
        }

        @Override
        public void onAction(View v) {
            // Drops taps that Util reports as too fast after a previous one.
            if (Util.inQuickClick()) {
                return;
            }

            // The tag is the loop index from addBottomTabs, so it equals the tab's position in
            // tabStates and in the tab layout.
            int index = (Integer) (v.getTag());

            // While the welfare web page is intercepting, a tap on another tab is handed to the
            // page and no switch happens.
            if (interceptWebTab(index)) {
                return;
            }

            int i = MainTabConfig.currentTab;

            // On a real switch the ad SDK may be started, posted to the main handler so it runs
            // after this click handling. Then the tab is shown and the shelf and analytics are
            // notified in that order, because refreshShelfIfVisible reads the already updated
            // current tab.
            if (index != i) {
                // Re-tapping the current tab instead sends 910030 to getHandler(), which is the
                // current child fragment's handler once a tab exists.
                if (AdThirdManager.INSTANCE.needInitSdk()) {
                    IreaderApplication.getInstance().getMainHandler().post(() -> {
                        initAdSdk();
                    });
                }
                selectTab(index);
                refreshShelfIfVisible();
                reportTabClick(index);
                reportTabSwitch(index);
            } else {
                // 重复点击当前的tab处理
                getHandler().sendEmptyMessage(910030);
            }

            // Runs on both paths, after the switch, so the texts match the new current tab.
            refreshWelfareText();
            refreshMineRedPoint();
            // Index 0 is the shelf; reaching it while the select guide has not been shown marks
            // that guide as shown.
            if (!PluginRely.hasShowedSelect() && index == 0) {
                SelectGuideHelper.markSelectGuideShown();
            }
            // Tells the shelf container it is hidden whenever the current tab is no longer 0.
            notifyShelfHidden();
        }

        /**
         * Passes this fragment's class name to the ad SDK start call.
         */
        private void initAdSdk() {
            LOG.D(LOG.DJ_APM_INIT_AD_SDK, "Activity可见，尝试初始化广告SDK");
            APP.initDJAdSDK(MainTabFragment.this.getClass().getName());
        }

        /**
         * 从福利 Web Tab 切走时交给网页处理。
         *
         * @param clickedIndex 点击的 tab 下标
         * @return true 表示事件已被消费（拦截），false 表示放行
         */
        private boolean interceptWebTab(int clickedIndex) {
            // Only applies when leaving tab 2 (welfare) for a different tab; tapping welfare
            // itself, or any tap from another tab, is passed through.
            if (MainTabConfig.currentTab != 2 || clickedIndex == MainTabConfig.currentTab) {
                return false;
            }
            WebBridgeManager manager = WebBridgeManager.getInstance();
            if (manager == null || !manager.isIntercepting()) {
                return false;
            }
            // The event is dispatched only when tab 2's fragment has been created and is a
            // WebFragment; returning true leaves the current tab unchanged.
            BaseFragment fragment = getFragmentAt(2);
            if (fragment instanceof WebFragment) {
                manager.dispatchEvent(((WebFragment) fragment).getWebView(), "switchTab");
                return true;
            }
            return false;
        }
    }

    /**
     * One instance serves every tab view.
     */
    private final TabClickListener tabClickListener = new TabClickListener();

    public static final int CLICK_QUEUE_SIZE = 100;

    /**
     * Runs each time the main looper's queue becomes idle. If the tab layout has a pending layout
     * request, it walks up to the first ancestor without one and calls requestLayout on it, so a
     * layout pass reaches the tab layout.
     */
    private MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            // Ancestors that already requested layout are skipped, because requesting again on
            // them would add nothing.
            if (tabLayout != null && tabLayout.isLayoutRequested()) {
                ViewParent parent = tabLayout.getParent();
                while (parent != null && parent.isLayoutRequested()) {
                    parent = parent.getParent();
                }
                if (parent != null) {
                    parent.requestLayout();
                }
            }

            // Returning true keeps this handler registered while the tab layout is attached to a
            // parent; false removes it from the queue. onDestroy also removes it.
            return tabLayout != null && tabLayout.getParent() != null;
        }
    };

    /**
     * Set true before the community tip runnable is posted and cleared only by hideCommunityTip;
     * while true, showCommunityBadge returns at once.
     */
    private boolean isCommunityTipShowing;
    /**
     * Read by showGoldReward to skip a new gold tip; hideGoldTip resets it.
     */
    private boolean isTipShowing;
    /**
     * Set when checkCommunityTip runs while this fragment is not the cover top; setCoverTop(true)
     * then runs the check again.
     */
    private boolean isCommunityTipPending;
    /**
     * Updated by setCoverTop; checkCommunityTip shows the badge only while it is true.
     */
    private boolean isCoverTop;
    /**
     * The container passed to onCreateView, used both as this fragment's view and as the parent of
     * every tab view and child fragment view.
     */
    private NightAnimateMainTabFrameLayout tabLayout;
    /**
     * Built lazily by showCommunityBadge and added to the window root view, so it floats above the
     * tab bar; hiding sets GONE and keeps it attached for reuse.
     */
    private LinearLayout communityTipLayout;
    private ShelfGoldTipLayout goldTipLayout;

    /**
     * Wall-clock millis taken in onCreateView; handleReturnFromOtherPage treats a resume more than
     * 1000 ms later as a return from another page.
     */
    public long createTime;

    /**
     * The tab whose title resource is tab_welfare, matched by name in addBottomTabs. It gets the
     * animation pause and resume and shows the countdown text.
     */
    public MainTabItemView welfareTab;
    /**
     * Created on first need by showGuideIfNeeded and reused afterwards.
     */
    private com.torbedor.iReader.guide.GuidePopup guideView;

    @Override
    protected void handlerReceive(Context context, Intent intent) {
        // The gold info action is in the intent filter but is dropped here, so only the
        // thirty-task dialog action goes on.
        if (intent == null || TextUtils.isEmpty(intent.getAction()) || "action_exitread_request_gold_info".equals(intent.getAction())) {
            return;
        }
        // The dialog is shown only when the presenter's view is attached, this fragment is
        // resumed, the welfare tab is not current, no global dialog is open, the extra is
        // ThirtyTaskData and the activity is not finishing.
        if ("dj.action.showthirtytask.dialog".equals(intent.getAction()) && mPresenter.isViewAttached() && isResumed) {
            if (MainTabConfig.isWelfareTab()) {
                if (PluginRely.isDebuggable())
                    LOG.D("UserThirtyTask_dialog", "当前在福利tab,不弹窗");
                return;
            }

            if (GlobalFieldRely.isShowingGlobalDialog) {
                if (PluginRely.isDebuggable())
                    LOG.D("UserThirtyTask_dialog", "有全局弹窗正在展示，不显示");
                return;
            }
            Parcelable parcelableExtra = intent.getParcelableExtra("param_parcelable_data");
            if (parcelableExtra != null && parcelableExtra instanceof ThirtyTaskData) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ThirtyTaskCashDialog dataDialog = new ThirtyTaskCashDialog(activity);
                    dataDialog.bindTaskData((ThirtyTaskData) parcelableExtra);
                    dataDialog.show();
                }
            }
        }
    }

    /**
     * True only when the gold tip is a child of the root view and INVISIBLE, the state onPause
     * leaves it in; a tip hidden with GONE by hideGoldTip does not count, so onResume does not
     * bring it back.
     */
    private boolean isGoldTipHidden() {
        boolean bAttach = false;
        if (goldTipLayout != null) {
            if (getView() != null && getView().getRootView() != null) {
                bAttach = ((ViewGroup) getView().getRootView()).indexOfChild(goldTipLayout) > -1;
            }
        }
        return bAttach && goldTipLayout.getVisibility() == View.INVISIBLE;
    }

    /**
     * Resumes the welfare tab animation on each call. The block guarded by isResumed forwards
     * onResume to the current child and refreshes tab state once per pause cycle; the box
     * countdown refresh runs on every call.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainTabItemView tabView = welfareTab;
        if (tabView != null) {
            tabView.resumeAnimation();
        }

        // handleReturnFromOtherPage runs only when the current tab's fragment exists.
        if (!isResumed) {
            TabState state = getCurrentTabState();
            if (state != null) {
                BaseFragment fragment = state.fragment;
                if (fragment != null) {
                    fragment.onResume();
                    handleReturnFromOtherPage(state);
                }
            }

            refreshMineRedPoint();
            refreshWelfareText();
            // Saves a launch state code for the current tab: tab 0 saves 1, tab 1 saves 5, tab 2
            // saves 6, tab 4 saves 4, and tab 3 saves nothing.
            setLaunchState(MainTabConfig.currentTab);
            reportItemEvent("get_Item", "tab曝光");

            // Restores a gold tip that onPause made INVISIBLE.
            if (isGoldTipHidden()) {
                setGoldTipVisibility(View.VISIBLE);
            }
        }

        isResumed = true;

        // Runs on every resume so an account change or a new stored end time is picked up.
        refreshBoxCountdown();

        if (needSwitchAfterResume) {
            if (MainTabConfig.currentTab != 1) {
                APP.sendEmptyMessage(11002);
            }
        }
    }

    /**
     * Acts only while the select guide has not been shown. After the first second since
     * onCreateView, a shelf container goes to handleReturnToShelf and a BookLibraryFragment sends
     * message 186 through APP. Within that second, only a BKShelfContainerFragment is handled, by
     * marking the guide shown when ThemeableOverlay is enabled.
     */
    private void handleReturnFromOtherPage(TabState tabState) {
        if (!PluginRely.hasShowedSelect()) {
            // The 1000 ms gap separates the first resume right after creation from later returns
            // to this screen.
            if (System.currentTimeMillis() - createTime > 1000L) {
                if (tabState.fragment instanceof BaseBKShelfContainerFragment) {
                    // 从其他页面回来
                    LOG.I("common_reyun", "从其他界面回来发送显示正常选男女消息" + tabState.fragment);
                    handleReturnToShelf("监听从其他界面回来时");
                } else if (tabState.fragment instanceof com.torbedor.iReader.ui.fragment.BookLibraryFragment) {
                    // 从其他页面回来
                    LOG.I("common_reyun", "从其他界面回来发送显示正常选男女消息" + tabState.fragment);
                    APP.sendMessage(186, "监听从其他界面回来时");
                }
            } else if (tabState.fragment instanceof BKShelfContainerFragment) {
                if (ThemeableOverlay.isEnabled()) {
                    SelectGuideHelper.markSelectGuideShown();
                }
            }
        }
    }

    /**
     * True when the gold tip is a child of the root view and VISIBLE or INVISIBLE; onPause and the
     * 3-second timer use this check.
     */
    private boolean isGoldTipAttached() {
        boolean result = false;
        if (goldTipLayout != null) {

            if (this.getView() != null && this.getView().getRootView() != null) {
                result = ((ViewGroup) (this.getView().getRootView())).indexOfChild(goldTipLayout) > -1;
            }

        }
        return result && goldTipLayout.getVisibility() != View.GONE;
    }

    /**
     * Does nothing before createGoldTip has built the tip.
     */
    private void setGoldTipVisibility(int viewVisibleSetting) {
        if (goldTipLayout != null) {
            goldTipLayout.setVisibility(viewVisibleSetting);
        }
    }


    /**
     * Uses GONE, which isGoldTipHidden ignores, so a tip hidden here is not shown again by
     * onResume.
     */
    private void hideGoldTip() {
        if (goldTipLayout != null) {
            setGoldTipVisibility(View.GONE);
            isTipShowing = false;
        }
    }


    /**
     * Sends a click event with page type tab_bar, the tab index as cli_res_id and act_type switch.
     */
    private void reportTabSwitch(int tabId) {

        Map<String, String> ext = new HashMap<>();
        ext.put("page_type", "tab_bar");
        ext.put("cli_res_type", "fn_tab");
        ext.put("cli_res_id", String.valueOf(tabId));
        ext.put("act_type", "switch");
        BEvent.clickEvent(ext, true, null);
    }


    /**
     * Passes the read duration and coin count to the tip view; no-op before the tip exists.
     */
    private void updateGoldTip(int readDuration, int coins) {
        if (goldTipLayout != null) {
            goldTipLayout.setGoldData(readDuration, coins);
        }
    }

    /**
     * Callers must have called createGoldTip first, since goldTipLayout is used without a null
     * check here. The tip is shown, reported as exposed, added to the root view once, and hidden
     * 3000 ms later if it is still attached.
     */
    private void showGoldTip(View v) {
        if (getView() == null) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) getView().getRootView();
        if (viewGroup == null) {
            return;
        }
        setGoldTipVisibility(View.VISIBLE);
        goldTipLayout.onExpose();

        // indexOfChild returns -1 for a view that is not a child, so the tip is added only once
        // and later calls reuse it.
        if (viewGroup.indexOfChild(goldTipLayout) <= -1) {
            viewGroup.addView(goldTipLayout);
        }

        // The delayed hide is posted on the anchor view; hideGoldTip then uses GONE so it does not
        // come back.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isGoldTipAttached()) {
                    hideGoldTip();
                }
            }
        }, 3000);

    }

    /**
     * Builds the gold tip and places it vertically above the anchor view; the X position is not
     * set here.
     */
    private void createGoldTip(View v) {

        goldTipLayout = new ShelfGoldTipLayout(getActivity());
        goldTipLayout.setOnTipClickListener(view -> onGoldTipClick(view));

        // The tip sits (37 dp + 5 dp) above the anchor's y. Example: if dipToPixel2 returns 74 and
        // 10 pixels, y is -84, plus the status bar height when the window is not immersive.
        int height = Util.dipToPixel2(37);
        int delta = Util.dipToPixel2(5);
        int y = -height - delta;
        if (!getIsImmersive()) {
            y = y + Util.getStatusBarHeight();
        }

        goldTipLayout.setY(v.getY() + y);


    }

    /**
     * Tapping the gold tip opens the welfare tab and hides the tip, then records the click for
     * analytics.
     */
    @SensorsDataInstrumented
    private void onGoldTipClick(View view) {
        // When the welfare tab was not already current, setTabPosition also hides the tip; the
        // next line covers the case where it was.
        selectTab(2);
        hideGoldTip();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    /**
     * Maps tab indexes 0 to 4 to shelf, store, welfare, category and mine labels; any other index
     * reports nothing.
     */
    private void reportTabClick(int tab) {

        if (tab == 0) {
            reportItemEvent("click_Item", "书架tab点击");
        } else if (tab == 1) {
            reportItemEvent("click_Item", "书城tab点击");
        } else if (tab == 2) {
            reportItemEvent("click_Item", "福利tab点击");
        } else if (tab == 3) {
            reportItemEvent("click_Item", "分类tab点击");
        } else if (tab == 4) {
            reportItemEvent("click_Item", "我的tab点击");
        }

    }

    /**
     * Builds a content string from the welfare tab's report text plus a comma, then the mine red
     * point state, e.g. "<text>,有红点". Any exception is swallowed so analytics cannot break a tab
     * switch or resume.
     */
    private void reportItemEvent(String event, String block) {

        try {
            StringBuilder builder = new StringBuilder();
            // The welfare text and its comma are added only when the tab exists and has non-empty
            // report text.
            if (getWelfareTab() != null && !TextUtils.isEmpty(getWelfareTab().getReportText())) {
                String welfareText = getWelfareTab().getReportText();
                builder.append(welfareText).append(",");
            }
            if (getMineTab() != null) {
                if (getMineTab().isRedPointShowing()) {
                    builder.append("有红点");
                } else {
                    builder.append("无红点");
                }
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "Item");
            jsonObject.put("position", block);
            jsonObject.put("content", builder.toString());
            SensorsDataHelper.trackWithPageCheck(event, jsonObject);

        } catch (Exception ignored) {
        }

    }

    /**
     * A null args leaves the fragment untouched. Otherwise keys in args overwrite keys of the same
     * name in the fragment's existing arguments, or args becomes the arguments when there are
     * none.
     */
    private void mergeArguments(Bundle args, BaseFragment fragment) {
        if (args != null) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                arguments.putAll(args);
                fragment.setArguments(arguments);
            } else {
                fragment.setArguments(args);
            }
        }
    }

    /**
     * The A/B result for the given key overrides the start tab: bt1 or bt3 gives tab 2, bt2 gives
     * the shelf (0) when it holds valid books and the store (1) otherwise, and any other result
     * keeps baseTab.
     */
    private int resolveInitialTab(int baseTab) {
        String flowBranch = ABTestUtil.getAbResult("f_43915FE5ADF04742A826C9EE277A7577");
        if (PluginRely.isDebuggable()) {
            LOG.D("ContinueRead", "继续阅读 冷启动landing策略：" + flowBranch);
        }
        if ("bt1".equals(flowBranch) || "bt3".equals(flowBranch)) {
            return 2;
        }
        if ("bt2".equals(flowBranch)) {
            if (!Util.isEmpty(DBAdapter.getInstance().getValidShlefBookIdsFromDao())) {
                return 0;
            }
            return 1;
        }
        // This is applied last in resolveInitialPosition, so an A/B result beats even the
        // navPosition intent extra.
        return baseTab;
    }

    /**
     * Chooses the first tab. The base comes from the launch recover state when the device start
     * mode is not -1, otherwise from the saved tab or tab 1. The pending select guide forces 2,
     * then the welfare jump flag, the navPosition extra and the A/B test can each replace the
     * result in that order.
     */
    private int resolveInitialPosition(Bundle savedInstanceState) {
        int position = 0;
        int tabFocus;
        // On a fresh start the shared current tab is reset to -1, so setTabPosition never sees the
        // first tab as already selected.
        if (savedInstanceState == null) {
            MainTabConfig.currentTab = -1;
            // The read value is not kept.
            SPHelper.getInstance().getBoolean("enterBookStore", false);
            tabFocus = 1;
        } else {
            // After recreation the saved index is used, or -1 when the key is missing.
            tabFocus = savedInstanceState.getInt(TAB_FOCUS_KEY, -1);
        }
        // Any start mode other than -1 sends the choice through the recover-state codes below.
        int continueCode = Device.getStartMode();
        if (continueCode != -1) {
            int code = LaunchStateManager.getRecoverState();
            LOG.I("common_reyun", "initPosition  recoverState>>>>  " + code);
            switch (code) {
                // Case 1 picks the store (1) when exactly one book exists in the database,
                // otherwise the shelf (0).
                case 1:
                    position = DBAdapter.getInstance().queryALLBook().size() == 1 ? 1 : 0;
                    break;
                // Case 2 picks the shelf when the recover extra is 1, otherwise the store.
                case 2:
                    position = LaunchStateManager.getRecoverExtra() == 1 ? 0 : 1;
                    break;
                case 3:
                case 5:
                    position = 0;
                    break;
                case 4:
                    // The interval is stored in hours and converted to ms; the default of 1 hour
                    // gives 3,600,000 ms.
                    long sp_home_key = SPHelperTemp.getInstance().getLong("sp_home_key", 0);
                    int appLimiTime = SPHelperTemp.getInstance().getInt("APP_LAUNCH_INTERVAL", 1) * 60 * 60 * 1000;

                    // Picks the store when the interval is 0, or when a home-key time is stored
                    // and at least the interval has passed; e.g. a key saved 2 hours ago with a
                    // 1-hour interval gives position 1. Otherwise the position stays 0.
                    if (appLimiTime == 0 || (sp_home_key != 0L && (System.currentTimeMillis() - sp_home_key) >= appLimiTime)) {
                        position = 1;
                    }
                    // The home-key time is cleared so it is used by only one launch.
                    SPHelperTemp.getInstance().setLong("sp_home_key", 0);
                    break;
                case 6:
                    position = 2;
                    break;
                case 7:
                    position = 1;
                    break;
                default:
                    position = tabFocus;
                    break;
            }
        }

        // While the select guide has not been shown, the recover-state result is replaced by 2.
        if (!PluginRely.hasShowedSelect()) {
            Device.getStartMode();
            position = 2;
        }

        // The recover-state result is used when there is one. Otherwise the saved tab is used, or
        // tab 1 on a fresh start. While the guide is pending the position is always 2.
        int targetPosition = continueCode != -1 ? position : (tabFocus > -1 ? tabFocus : 1);
        // Keeps the forced 2 even when no recover state was used.
        if (!PluginRely.hasShowedSelect()) {
            targetPosition = position;
        }

        // The welfare jump flag overrides everything above except the intent extra and the A/B
        // test.
        if (CONSTANT.IS_JUMP_TO_WELFARE) {
            targetPosition = 2;
        }

        // A navPosition extra of 0 or more on the activity's intent selects that tab directly.
        if (getActivity() != null && getActivity().getIntent() != null) {
            int welfareTab = getActivity().getIntent().getIntExtra("navPosition", -1);
            if (welfareTab > -1) {
                targetPosition = welfareTab;
            }
        }

        // The A/B test has the final say, as described in resolveInitialTab.
        position = resolveInitialTab(targetPosition);
        LOG.W("initPosition", "position = " + position);
        return position;
    }

    /**
     * 显示社区通知气泡提醒
     */
    private void showCommunityBadge(final long timestamp, final int badgeCount) {
        // Shows the community badge over the mine tab. It runs only when no badge is showing, the
        // mine tab and this fragment's view exist, enough time has passed since the last badge,
        // and the message is newer than the last one shown.
        if (isCommunityTipShowing) {
            return;
        }

        final View anchorView = getMineTab();
        if (anchorView == null) {
            return;
        }
        if (getView() == null) {
            return;
        }

        // Both values are stored per channel; "community" is the only channel used here.
        long lastTime = MessageCountManager.getInstance().getLastShowTime("community");
        long lastEndAt = MessageCountManager.getInstance().getLastShownMsgTime("community");
        // 显示间隔时间
        long intervalTime = MessageCountManager.getInstance().getShowInterval();

        // Both the display interval and a newer message timestamp are required; e.g. a message
        // already shown, or one arriving inside the interval, is ignored.
        if ((System.currentTimeMillis() - lastTime >= intervalTime) && (timestamp > lastEndAt)) {
            // When the badge is already visible, only its count, width and position change and the
            // message time is recorded; the 5-second hide timer is not restarted.
            if (isCommunityTipAttached() && communityTipLayout != null) {
                updateCommunityBadge(badgeCount, anchorView);
                MessageCountManager.getInstance().setLastShownMsgTime(timestamp, "community");
                return;
            }

            // Set before posting so that repeat calls made before the runnable runs return at
            // once.
            isCommunityTipShowing = true;

            // 没有显示过社区提示，则展示
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    // The runnable runs later, so the view, the config switch and the cover top
                    // are checked again at that time.
                    if (getView() == null) {
                        return;
                    }
                    if (!ConfigMgr.getInstance().getGeneralConfig().mEnableCommunityTip) {
                        return;
                    }
                    if (getCoverFragmentManager() == null)
                        return;
                    // The badge appears only while MainTabFragment is the top fragment of the
                    // cover stack, not under another page.
                    boolean topFragmentIsMainTab = getCoverFragmentManager().getTopFragment() instanceof MainTabFragment;
                    if (!topFragmentIsMainTab) {
                        return;
                    }

                    // A layout from an earlier badge is reused: its count is updated and it is
                    // shown again.
                    if (communityTipLayout != null) {
                        updateCommunityBadge(badgeCount, anchorView);
                        showCommunityTip(timestamp, anchorView);
                        return;
                    }

                    // Builds an icon plus count text inside a centered LinearLayout with the
                    // community tip background.
                    communityTipLayout = new LinearLayout(getActivity());
                    communityTipLayout.setBackgroundResource(R.drawable.community_msg_tip);
                    communityTipLayout.setGravity(Gravity.CENTER);
                    ImageView communityTipIcon = new ImageView(getActivity());
                    communityTipIcon.setImageBitmap(VolleyLoader.getInstance().get(getActivity(), R.drawable.community_msg_icon));
                    communityTipIcon.setLayoutParams(new LinearLayout.LayoutParams(Util.dipToPixel2(14), (int) Util.dipToPixel4(14.4f)));
                    TextView communityTipText = new TextView(getActivity());
                    communityTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    communityTipText.setTextColor(getResources().getColor(R.color.color_dark_text_primary));
                    communityTipText.setIncludeFontPadding(false);

                    // Counts above 99 show as "99+".
                    String text = badgeCount > 99 ? "99+" : badgeCount + "";
                    communityTipText.setText(text);
                    communityTipText.setPadding(Util.dipToPixel2(3), 0, 0, 0);
                    communityTipLayout.addView(communityTipIcon);
                    communityTipLayout.addView(communityTipText);
                    int leftRightPad = Util.dipToPixel2(15);
                    communityTipLayout.setPadding(leftRightPad, Util.dipToPixel2(7), leftRightPad, Util.dipToPixel2(15));
                    communityTipLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            // A click clears the community count, opens MessageFragment on the
                            // cover stack when there is one, and reports the click.
                            MessageCountManager.getInstance().setCommunityCount(0);
                            if (getCoverFragmentManager() != null) {
                                getCoverFragmentManager().startFragment(new MessageFragment());
                            }
                            reportCommunityClick();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });

                    // The badge is centered over the anchor: deltaX = (anchor width - badge width)
                    // / 2, e.g. 200 px and 108 px give 46 px. Its top is one badge height minus 12
                    // dp above the anchor's y, plus the status bar height when not immersive.
                    int height = Util.dipToPixel2(46);
                    int width = calcCommunityBadgeWidth(badgeCount);
                    communityTipLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                    int deltaX = (anchorView.getMeasuredWidth() - width) / 2;
                    int deltaYPadding = Util.dipToPixel2(12);
                    int y = -height + deltaYPadding;
                    if (!getIsImmersive()) {
                        y = y + Util.getStatusBarHeight();
                    }
                    communityTipLayout.setX(anchorView.getX() + deltaX);
                    communityTipLayout.setY(anchorView.getY() + y);
                    showCommunityTip(timestamp, anchorView);
                }
            });
        }
    }

    /**
     * 展示社区提示
     */
    private void showCommunityTip(long timestamp, final View anchorView) {
        // Makes the badge visible, adds it to the root view once, reports exposure, records the
        // show time and message time that showCommunityBadge compares against, and hides it after
        // 5000 ms if it is still visible.
        if (getView() == null) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) getView().getRootView();
        if (viewGroup == null) {
            return;
        }
        communityTipLayout.setVisibility(View.VISIBLE);
        // indexOfChild returns -1 when the badge is not yet a child, so it is added only once.
        if (viewGroup.indexOfChild(communityTipLayout) <= -1) {
            viewGroup.addView(communityTipLayout);
        }

        // The exposure event is named after the current tab, not the mine tab.
        reportTabExpose();

        // 记录状态
        MessageCountManager.getInstance().setLastShowTime(System.currentTimeMillis(), "community");
        // Storing the timestamp makes the same message fail the timestamp check in
        // showCommunityBadge next time.
        MessageCountManager.getInstance().setLastShownMsgTime(timestamp, "community");

        // The hide is posted on the anchor view and checks visibility first, so a badge already
        // hidden by onPause is left alone.
        anchorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isCommunityTipAttached()) {
                    hideCommunityTip();
                }
            }
        }, 5000);
    }

    /**
     * Under 10 gives 54 dp, 11 to 99 gives 64 dp, and anything else, including exactly 10, gives
     * 72 dp.
     */
    private int calcCommunityBadgeWidth(int badgeCount) {
        if (badgeCount < 10) {
            return Util.dipToPixel2(54);
        } else if (badgeCount > 10 && badgeCount < 100) {
            return Util.dipToPixel2(64);
        } else {
            return Util.dipToPixel2(72);
        }
    }

    /**
     * Relies on the layout built in showCommunityBadge, where child 1 is the count TextView; any
     * other shape is left unchanged.
     */
    private void updateCommunityBadge(int badgeCount, View anchorView) {
        if (communityTipLayout.getChildCount() > 1 && communityTipLayout.getChildAt(1) instanceof TextView) {
            TextView communityTipText = (TextView) communityTipLayout.getChildAt(1);
            String current = badgeCount > 99 ? "99+" : badgeCount + "";
            int width = calcCommunityBadgeWidth(badgeCount);
            // Width and X are recomputed with the same centering rule used when the badge was
            // built.
            if (communityTipLayout.getLayoutParams() != null) {
                communityTipLayout.getLayoutParams().width = width;
            }
            int deltaX = (anchorView.getMeasuredWidth() - width) / 2;
            communityTipLayout.setX(anchorView.getX() + deltaX);
            // The text is set only when the shown value differs, e.g. 120 and 150 both read "99+"
            // and cause no change.
            if (communityTipText.getText() != null && !current.equals(communityTipText.getText().toString())) {
                communityTipText.setText(current);
            }
        }
    }

    /**
     * True only when the badge is a child of the root view and VISIBLE, so a badge hidden with
     * GONE counts as not attached.
     */
    private boolean isCommunityTipAttached() {
        boolean result = false;
        if (communityTipLayout != null) {

            if (this.getView() != null && this.getView().getRootView() != null) {
                result = ((ViewGroup) (this.getView().getRootView())).indexOfChild(communityTipLayout) > -1;
            }
        }
        return result && communityTipLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets GONE but keeps the badge in the root view for reuse, and lets showCommunityBadge run
     * again.
     */
    private void hideCommunityTip() {
        if (communityTipLayout != null) {
            communityTipLayout.setVisibility(View.GONE);
            isCommunityTipShowing = false;
        }
    }

    /**
     * 上报社区气泡点击
     */
    private void reportCommunityClick() {
        // Reports a tab_bar click of type news for the interaction message badge.
        EventMapData params = new EventMapData();
        params.page_type = "tab_bar";
        params.cli_res_type = "news";
        params.cli_res_name = "互动消息";
        Util.clickEvent(params);
    }

    /**
     * The presenter is set at construction so handlerReceive can query it.
     */
    public MainTabFragment() {

        setPresenter(new MainTabPresenter(this));
    }

    /**
     * 检查是否显示社区气泡提醒
     */
    private void checkCommunityTip() {
        // Needs the cover fragment manager, and this fragment must be its top fragment. When this
        // fragment is not the cover top, the check is deferred through isCommunityTipPending until
        // setCoverTop(true).
        if (!ConfigMgr.getInstance().getGeneralConfig().mEnableCommunityTip) {
            return;
        }

        if (getCoverFragmentManager().getTopFragment() != this) {
            return;
        }

        // Clearing the pending flag here stops setCoverTop from running the check twice for one
        // request.
        if (isCoverTop) {
            isCommunityTipPending = false;
            int badgeCount = MessageCountManager.getInstance().getUnreadCount("community");
            long timestamp = MessageCountManager.getInstance().getLatestMsgTime("community");
            if (badgeCount > 0 && timestamp > 0) {
                showCommunityBadge(timestamp, badgeCount);
            }
        } else {
            isCommunityTipPending = true;
        }

    }

    // 切换到书架tab时通知书架
    private void refreshShelfIfVisible() {
        // Called right after selectTab, so the current tab is already the new one; only the shelf
        // tab (0) is notified.
        if (MainTabConfig.currentTab == 0) {
            TabState shelfState = tabStates[MainTabConfig.currentTab];
            if (shelfState != null) {
                BaseFragment fragment = shelfState.fragment;
                // The shelf is notified only while this fragment is showing and tab 0 holds a
                // shelf container.
                if (isShowing() && fragment != null && fragment instanceof BaseBKShelfContainerFragment) {
                    ((BaseBKShelfContainerFragment) fragment).onShelfTabSelected();
                }
            }
        }
    }

    /**
     * Called only when an existing welfare fragment is reused. It sends one local
     * "dj.action.welfare.refresh" broadcast, chosen by priority: page token first, then the
     * new-user task flag, then the widget task. Example: args with both a token and the new-user
     * flag send only the token broadcast; args with none of them send nothing.
     */
    private void sendWelfareRefresh(int tabFocus, Bundle args) {
        // 如果切换到福利页面，需要进行刷新
        if (tabFocus == 2) {
            LOG.I("换量", "要跳转的是福利页>>>>>");

            // An empty or missing token falls through to the task flags.
            String welfareTagToken = "";
            if (args != null && !TextUtils.isEmpty(args.getString("param_welfare_page_token", ""))) {
                welfareTagToken = args.getString("param_welfare_page_token", "");
            }

            if (!TextUtils.isEmpty(welfareTagToken)) {
                LOG.I("换量", "当前换量的拼接完token 为 ： >>>>>  " + welfareTagToken + " 发送广播，刷新福利页");
                Intent intent = new Intent();
                intent.setAction("dj.action.welfare.refresh");
                intent.putExtra("param_welfare_page_token", welfareTagToken);
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            } else {
                // A null args counts as no new-user task.
                boolean isNewUserTask = args == null ? false : args.getBoolean("param_welfare_page_new_user_do_task", false);
                if (isNewUserTask) {
                    NewUserDialogHelper.log("福利页已经创建，本次要刷新福利页！");
                    Intent intent = new Intent();
                    intent.setAction("dj.action.welfare.refresh");
                    intent.putExtra("param_welfare_page_new_user_do_task", true);
                    LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
                } else {
                    // Here args is non-null whenever isWidgetTask is true, so the reads below can
                    // use it directly.
                    boolean isWidgetTask = (args == null || TextUtils.isEmpty(args.getString("param_welfare_page_widget_do_task", "")) ? false : true);
                    if (isWidgetTask) {
                        WelfareAppWidgetHelper.log("福利页已经创建，本次为刷新福利页");
                        Intent intent = new Intent();
                        intent.setAction("dj.action.welfare.refresh");
                        // refName is forwarded only when it is non-empty.
                        String refName = args.getString("refName");
                        if (!TextUtils.isEmpty(refName)) {
                            intent.putExtra("refName", refName);
                        }
                        intent.putExtra("param_welfare_page_widget_do_task", args.getString("param_welfare_page_widget_do_task", ""));
                        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
                    }
                }
            }
        }

    }

    /**
     * Indexed by tab position with MainTabConfig.tabCount slots. A slot stays null until its
     * fragment is created by getOrCreateFragment or preloaded by initOtherTabs, and
     * replaceFragment can null it again.
     */
    private TabState[] tabStates = new TabState[MainTabConfig.tabCount];

    /**
     * 添加bottomTab
     */
    private void addBottomTabs(NightAnimateMainTabFrameLayout tabLayout) {
        // Creates one tab view per configured tab. The accessibility tag array has five entries,
        // so the config must return at most five tabs.
        List<MainTabConfig.BookStoreBottomTab> tabs = MainTabConfig.getTabs();
        int tabCount = tabs.size();
        String accessibilityTags[] = new String[]{"bookshelf_button", "bookstore_button", "welfare_button", "discovery_button", "mine_button",};
        for (int i = 0; i < tabCount; i++) {
            MainTabConfig.BookStoreBottomTab tab = tabs.get(i);
            MainTabItemView tabView = new MainTabItemView(getActivity(), tab.type);
            tabView.setIcons(tab.tabIconNormal, tab.tabIconSelected, tab.rawResNormal, tab.rawResSelected);
            tabView.setTitle(getResources().getString(tab.tabName));
            Util.setContentDesc(tabView, accessibilityTags[i]);
            // The tag is the tab index that TabClickListener reads back.
            tabView.setTag(i);
            tabView.setOnClickListener(tabClickListener);
            tabLayout.addTab(tabView);
            // Works because addTab has just placed this view at index i; all tabs start unselected
            // until setTabPosition selects one.
            setTabSelected(i, false);
            addThemeView(tabView);
            // The welfare tab is found by its name resource, not by index.
            if (tab.tabName == R.string.tab_welfare) {
                welfareTab = tabView;
            }
        }

    }

    // 获取发现页
    private MainTabItemView getDiscoveryTab() {
        // These getters use fixed indexes (2 welfare, 3 discovery, 4 mine) and return null unless
        // the layout holds exactly tabCount tabs. They need tabLayout, so they work only after
        // onCreateView.
        if (tabLayout.getTabCount() != MainTabConfig.tabCount) {
            return null;
        }

        return (MainTabItemView) tabLayout.getTabView(3);
    }

    // 获取我的页面
    private MainTabItemView getMineTab() {
        if (tabLayout.getTabCount() != MainTabConfig.tabCount) {
            return null;
        }

        return (MainTabItemView) tabLayout.getTabView(4);
    }

    private MainTabItemView getWelfareTab() {
        if (tabLayout.getTabCount() != MainTabConfig.tabCount) {
            return null;
        }

        return (MainTabItemView) tabLayout.getTabView(2);
    }

    /**
     * One second after creation, preloads every tab without a fragment whose fragment has no
     * WebView. It uses the same manual attach sequence as getOrCreateFragment, except that the
     * fragment is built with the one-argument factory and attached with getContext() as the host
     * context.
     */
    private void initOtherTabs(final Bundle savedInstanceState) {
        // 延迟预加载不含WebView的其他tab
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Time taken is printed for performance logging.
                long startTime = SystemClock.elapsedRealtime();
                for (int i = 0; i < tabStates.length; i++) {
                    // Tabs already created, such as the first tab shown, are skipped.
                    if (tabStates[i] == null || tabStates[i].fragment == null) {
                        BaseFragment fragment = MainTabConfig.createTabFragment(i);
                        // A fragment with a WebView is dropped here and created only when its tab
                        // is first selected.
                        if (!fragment.hasWebView()) {
                            TabState fragmentState = new TabState();
                            fragment.setCoverFragmentManager(getCoverFragmentManager());
                            // Util.setField is given the androidx Fragment field names
                            // mParentFragment, mHost and mView, so the child gets a parent, a host
                            // whose onGetHost returns null, and its view without a transaction.
                            Util.setField(fragment, "mParentFragment", MainTabFragment.this);
                            FragmentHostCallback host = new FragmentHostCallback(getContext(), getHandler(), 0) {

                                @Override
                                public Object onGetHost() {
                                    return null;
                                }
                            };
                            Util.setField(fragment, "mHost", host);
                            Util.setField(fragment.getChildFragmentManager(), "mHost", host);
                            // The child fragment manager is prepared before onAttach and onCreate
                            // run, so the child can use its own child fragments.
                            Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());
                            fragment.onAttach(getActivity());
                            fragment.onCreate(savedInstanceState);
                            // The view is created with tabLayout as its parent but not added to
                            // it; setTabPosition adds it when the tab is selected.
                            View fragmentView = fragment.onCreateView(fragment.getLayoutInflater(), tabLayout, savedInstanceState);
                            //wrap fragment view
                            if (fragmentView.getParent() == null) {
                                // A view that has no parent is wrapped by FragmentViewWrapper
                                // before it is stored as the fragment's view.
                                fragmentView = FragmentViewWrapper.wrap(fragmentView);
                            }
                            Util.setField(fragment, "mView", fragmentView);
                            fragment.onViewCreated(fragmentView, savedInstanceState);
                            fragment.onActivityCreated(savedInstanceState);
                            fragment.setParentCallbak(MainTabFragment.this);
                            fragmentState.fragment = fragment;
                            // Storing the state marks this tab as ready, so setTabPosition later
                            // reuses the fragment.
                            tabStates[i] = fragmentState;
                        }
                    }
                }
                long endTime = SystemClock.elapsedRealtime();
                System.out.println("PerfLOG initOtherTab:" + (endTime - startTime));
            }
        }, 1000);
    }

    /**
     * Reuses a tab's fragment when its state exists, merging args and sending the welfare refresh.
     * Otherwise it creates and attaches a new one with the scroll-to-welfare options and stores it
     * in tabStates. The index must be a valid tab, since it indexes tabStates directly.
     */
    private BaseFragment getOrCreateFragment(int tabFocus, Bundle savedInstanceState, Bundle args, boolean scrollToWelfare, int welfareTab) {
        BaseFragment fragment = null;
        if (tabFocus != -1 && tabStates[tabFocus] != null) {
            fragment = tabStates[tabFocus].fragment;
            mergeArguments(args, fragment);
            // Only the reuse path sends the refresh broadcast, because a new welfare fragment
            // reads the same args when it is created.
            sendWelfareRefresh(tabFocus, args);
        } else {
            TabState tabState = new TabState();
            // The three-argument factory passes the scroll-to-welfare request and target into the
            // new fragment.
            fragment = MainTabConfig.createTabFragment(tabFocus, scrollToWelfare, welfareTab);
            fragment.setCoverFragmentManager(getCoverFragmentManager());
            Util.setField(fragment, "mParentFragment", MainTabFragment.this);
            FragmentHostCallback host = new FragmentHostCallback(getActivity(), getHandler(), 0) {

                @Override
                public Object onGetHost() {
                    return null;
                }
            };
            Util.setField(fragment, "mHost", host);
            Util.setField(fragment.getChildFragmentManager(), "mHost", host);
            Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());
            // Arguments are merged before onAttach and onCreate so the new fragment sees them
            // during creation.
            mergeArguments(args, fragment);
            fragment.onAttach(getActivity());
            fragment.onCreate(savedInstanceState);
            LOG.time("Maintab onCreateView");
            View fragmentView = fragment.onCreateView(fragment.getLayoutInflater(), tabLayout, savedInstanceState);
            //wrap fragment view
            if (fragmentView.getParent() == null) {
                fragmentView = FragmentViewWrapper.wrap(fragmentView);
            }
            Util.setField(fragment, "mView", fragmentView);
            fragment.onViewCreated(fragmentView, savedInstanceState);
            fragment.onActivityCreated(savedInstanceState);
            fragment.setParentCallbak(MainTabFragment.this);
            tabState.fragment = fragment;
            // The new fragment's view is not yet in tabLayout; the caller adds it.
            tabStates[tabFocus] = tabState;
        }
        return fragment;

    }

    /**
     * Ignores negative positions, such as the current tab being -1 before the first selection.
     */
    private void setTabSelected(int position, boolean selected) {
        if (position < 0) {
            return;
        }
        MainTabItemView tabView = (MainTabItemView) tabLayout.getTabView(position);
        tabView.setSelected(selected);

    }

    /**
     * Prepares the outgoing tab before a switch: the child is paused and stopped if this fragment
     * is showing, its state is saved into the tab's Bundle, and its view is set GONE while staying
     * inside tabLayout for later reuse.
     */
    private void saveCurrentTabState() {
        int tabFocus = MainTabConfig.currentTab;
        if (tabFocus != -1) {
            TabState currentTabState = tabStates[tabFocus];
            if (currentTabState != null) {
                BaseFragment currentFragment = currentTabState.fragment;
                // When this fragment is not showing, the child was not resumed here, so it is not
                // paused again.
                if (isShowing()) {
                    currentFragment.onPause();
                    currentFragment.onStop();
                }
                Bundle savedState = currentTabState.savedState;
                // The tab's Bundle is created once and then cleared and refilled on each save.
                if (savedState == null) {
                    savedState = new Bundle();
                } else {
                    savedState.clear();
                }
                currentFragment.onSaveInstanceState(savedState);
                currentTabState.savedState = savedState;
                if (currentFragment.getView() != null) {
                    // GONE rather than removal lets setTabPosition show the view again just by
                    // setting VISIBLE.
                    currentFragment.getView().setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Tells the shelf container (tab 0) that it is hidden whenever another tab is current and the
     * shelf has been created.
     */
    private void notifyShelfHidden() {
        if (MainTabConfig.currentTab != 0) {
            TabState shelfState = tabStates[0];
            if (shelfState != null) {
                BaseFragment fragment = shelfState.fragment;
                if (fragment != null && fragment instanceof BaseBKShelfContainerFragment) {
                    ((BaseBKShelfContainerFragment) fragment).onShelfTabHidden();
                }
            }
        }
    }

    /**
     * When ThemeableOverlay is enabled, the select guide is marked shown; otherwise message 185 is
     * sent through APP with -1 and 0.
     */
    private void handleReturnToShelf(String source) {
        if (ThemeableOverlay.isEnabled()) {
            SelectGuideHelper.markSelectGuideShown();
        } else {
            APP.sendMessage(185, -1, 0);
        }
    }


    /**
     * Launch state codes per tab: 0 gives 1, 1 gives 5, 2 gives 6, 4 gives 4; tab 3 saves nothing
     * here, unlike reportTabStat.
     */
    private void setLaunchState(int tab) {
        switch (tab) {
            case 0:
                LaunchStateManager.saveState(1);
                break;
            case 1:
                LaunchStateManager.saveState(5);
                break;
            case 2:
                LaunchStateManager.saveState(6);
                break;
            case 4:
                LaunchStateManager.saveState(4);
                break;
        }
    }

    /**
     * Called on every tab switch from setTabPosition. It uses the same codes as setLaunchState,
     * with tab 3 also saving 4.
     */
    public void reportTabStat(int position) {
        switch (position) {
            case 0:
                LaunchStateManager.saveState(1);
                break;
            case 1:
                LaunchStateManager.saveState(5);
                break;
            case 2:
                LaunchStateManager.saveState(6);
                break;
            case 3:
                LaunchStateManager.saveState(4);
                break;
            case 4:
                LaunchStateManager.saveState(4);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isUseToolbar() {
        return false;
    }


    @Override
    protected void setPageInfo() {
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    /**
     * Reports a WebView only while tab 1 is current, based on the shared current tab.
     */
    @Override
    public boolean hasWebView() {
        return MainTabConfig.currentTab == 1;
    }

    @Override
    public boolean showUpdateOnlyForce() {
        return false;
    }

    /**
     * Coming back to the cover top re-runs a community badge check that was deferred earlier.
     */
    public void setCoverTop(boolean isCoverTop) {
        this.isCoverTop = isCoverTop;
        if (isCoverTop && isCommunityTipPending) {
            checkCommunityTip();
        }
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    /**
     * Forwarded to every created tab fragment, not only the current one, before the base class
     * handles it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < tabStates.length; i++) {
            if (tabStates[i] != null && tabStates[i].fragment != null) {
                tabStates[i].fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The current tab's fragment handles back first; the base class runs only when it does not
     * consume the event.
     */
    @Override
    public boolean onBackPress() {

        TabState tabState = getCurrentTabState();
        if (tabState != null) {
            BaseFragment fragment = tabState.fragment;
            if (fragment != null && fragment.onBackPress()) {
                return true;
            }
        }
        return super.onBackPress();
    }

    /**
     * The tab bar is built inside the container itself, which is returned as this fragment's view.
     * The order matters: tabs must exist before setTabPosition selects one, and preloading starts
     * afterwards so the first tab is not built twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.time("MainTabFragment onCreateView");
        // tabLayout is set only when the container is a NightAnimateMainTabFrameLayout.
        if (container instanceof NightAnimateMainTabFrameLayout) {
            tabLayout = (NightAnimateMainTabFrameLayout) container;
        }
        // Children may draw outside their bounds.
        tabLayout.setClipChildren(false);
        createTime = System.currentTimeMillis();
        addBottomTabs(tabLayout);
        int position = resolveInitialPosition(savedInstanceState);
        LOG.time("MainTabFragment setPosition start");
        // The first tab is shown with skipAd true, so no screen pop ad appears at startup.
        setTabPosition(position, null, null, true, false, 0);

        initOtherTabs(savedInstanceState);
        // The whole tab layout is registered for theme changes, in addition to each tab view.
        addThemeView(tabLayout);
        return tabLayout;
    }

    /**
     * Destroys every created tab fragment after this fragment, then removes the idle handler from
     * this thread's looper queue.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < tabStates.length; i++) {
            if (tabStates[i] != null && tabStates[i].fragment != null) {
                tabStates[i].fragment.onDestroy();
            }
        }
        try {
            if (idleHandler != null) {
                Looper.myQueue().removeIdleHandler(idleHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Calls BaseFragment's onFragmentResult on the current tab's fragment through reflection,
        // then lets the base class handle it. A current tab state must exist.
        Method method = Util.getMethod(BaseFragment.class, "onFragmentResult", new Class[]{int.class, int.class, Intent.class});
        try {
            method.invoke(getCurrentTabState().fragment, requestCode, resultCode, data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        super.onFragmentResult(requestCode, resultCode, data);
    }

    /**
     * The current tab's fragment answers first when it exists.
     */
    @Override
    public boolean onMenuOpened() {
        if (getCurrentTabState().fragment != null) {
            return getCurrentTabState().fragment.onMenuOpened();
        }
        return super.onMenuOpened();
    }

    /**
     * Forwarded to every created tab fragment, like onActivityResult.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        for (int i = 0; i < tabStates.length; i++) {
            if (tabStates[i] != null && tabStates[i].fragment != null) {
                tabStates[i].fragment.onMultiWindowModeChanged(isInMultiWindowMode);
            }
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    /**
     * Pauses the welfare tab animation and, once per cycle, the current child. The community badge
     * is hidden with GONE, while the gold tip is only made INVISIBLE so onResume can bring it
     * back.
     */
    @Override
    public void onPause() {
        super.onPause();

        MainTabItemView tabView = welfareTab;
        if (tabView != null) {
            tabView.pauseAnimation();
        }

        // The child is paused only if this fragment resumed it, matching the guard in onResume.
        if (isResumed) {
            TabState state = getCurrentTabState();
            if (state != null) {
                BaseFragment fragment = state.fragment;
                if (fragment != null) {
                    fragment.onPause();
                }
            }
        }
        isResumed = false;

        if (isCommunityTipAttached()) {
            hideCommunityTip();
        }

        // INVISIBLE is the state isGoldTipHidden looks for on resume.
        if (isGoldTipAttached()) {
            setGoldTipVisibility(View.INVISIBLE);
        }
    }

    /**
     * Saves the current tab index and each tab's non-empty saved Bundle under the tab index as a
     * string key, e.g. "2" for welfare.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        int currentTab = MainTabConfig.currentTab;
        outState.putInt(TAB_FOCUS_KEY, currentTab);
        for (int i = 0; i < tabStates.length; i++) {
            if (tabStates[i] != null && tabStates[i].savedState != null && !tabStates[i].savedState.isEmpty()) {
                outState.putBundle(String.valueOf(i), tabStates[i].savedState);
            }
        }
    }

    /**
     * Only the current tab's fragment is started and stopped; hidden tabs were already stopped by
     * saveCurrentTabState.
     */
    @Override
    public void onStart() {
        super.onStart();
        TabState state = getCurrentTabState();
        if (state != null) {
            BaseFragment fragment = state.fragment;
            if (fragment != null) {
                fragment.onStart();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TabState state = getCurrentTabState();
        if (state != null) {
            BaseFragment fragment = state.fragment;
            if (fragment != null) {
                fragment.onStop();
            }
        }
    }

    /**
     * The guide popup is scheduled and the idle handler is registered once the view exists;
     * onDestroy removes the handler.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showGuideIfNeeded();
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    /**
     * When prev is the current tab's fragment, next takes its place in the same TabState and goes
     * through the manual attach sequence with no saved state. When prev belongs to a hidden tab,
     * that slot is cleared so the tab is created again on its next selection.
     */
    @Override
    public void replaceFragment(BaseFragment prev, BaseFragment next) {

        if (getCurrentTabState() != null && getCurrentTabState().fragment == prev) {
            TabState state = getCurrentTabState();
            state.fragment = next;

            //寻找上一级的界面栈
            next.setCoverFragmentManager(getCoverFragmentManager());

            Util.setField(next, "mParentFragment", MainTabFragment.this);

            // Falls back to the application's main handler when no handler is available.
            Handler hostHandler = getHandler();
            if (hostHandler == null) {
                hostHandler = IreaderApplication.getInstance().getMainHandler();
            }

            FragmentHostCallback host = new FragmentHostCallback(getActivity(), hostHandler, 0) {

                @Override
                public Object onGetHost() {
                    return null;
                }
            };

            Util.setField(next, "mHost", host);
            Util.setField(next.getChildFragmentManager(), "mHost", host);
            Util.setFragmentManagerViewModel(next.getChildFragmentManager());
            next.onAttach(getActivity());
            // The replacement starts fresh, with null saved state, through the whole sequence.
            next.onCreate(null);
            View fragmentView = next.onCreateView(next.getLayoutInflater(), tabLayout, null);
            //wrap fragment view
            if (fragmentView.getParent() == null) {
                fragmentView = FragmentViewWrapper.wrap(fragmentView);
            }
            Util.setField(next, "mView", fragmentView);
            Util.setField(next.getChildFragmentManager(), "mHost", host);
            Util.setFragmentManagerViewModel(next.getChildFragmentManager());
            next.onViewCreated(fragmentView, null);
            next.onActivityCreated(null);
            next.setParentCallbak(MainTabFragment.this);
            // An already parented view is just made visible. Otherwise prev's view is removed and
            // the new view is inserted at index 0, before the tab views in tabLayout.
            if (fragmentView.getParent() != null) {
                fragmentView.setVisibility(View.VISIBLE);
            } else {
                if (fragmentView.getLayoutParams() == null) {
                    fragmentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                tabLayout.removeView(prev.getView());
                tabLayout.addView(fragmentView, 0);
            }
        } else {
            for (int i = 0; i < tabStates.length; i++) {
                if (tabStates[i] != null && tabStates[i].fragment == prev) {
                    tabStates[i] = null;
                }
            }
        }
    }

    /**
     * Plain switch with no saved state or arguments; ads may show for tabs 0 and 1.
     */
    public void selectTab(int position) {
        selectTabWithArgs(position, null, null);
    }

    /**
     * Switches with extra arguments; a non-null args makes even the current tab go through the
     * full switch.
     */
    public void selectTabWithArgs(int position, Bundle savedInstanceState, Bundle args) {
        setTabPosition(position, savedInstanceState, args, false, false, 0);
    }

    /**
     * Central tab switch used by clicks, messages and startup. Selecting the current tab with null
     * args only forwards the welfare scroll. Otherwise the outgoing tab is saved, the target
     * fragment is reused or created and shown, selection and the shared index are updated,
     * tab-specific work runs, and the child is started and resumed if this fragment is showing.
     */
    public void setTabPosition(int position, Bundle savedInstanceState, Bundle args, boolean skipAd, boolean scrollToWelfare, int welfareTab) {

        // Example: tapping welfare while on welfare with no args sends only the scroll message.
        if (position == MainTabConfig.currentTab && args == null) {
            scrollToWelfare(scrollToWelfare, welfareTab);
            return;
        }

        // A hot start that asks not to refresh is ignored while welfare is already current.
        if (args != null) {
            boolean isHotStart = args.getBoolean("param_welfare_hot_not_refresh");
            if (MainTabConfig.currentTab == 2 && isHotStart) {
                WelfareWidgetProvider.log("热启动 已经再福利页 不用刷新");
                return;
            }
        }

        // The host activity must be ActivityBookShelf, since it is cast on the next line.
        reportTabStat(position);
        ((ActivityBookShelf) getActivity()).setStatusBarTint(position);
        // Must run before the shared current tab changes, because it saves the tab that index
        // still points to. With the same tab and non-null args, the current fragment is paused,
        // saved and hidden, then shown again below.
        saveCurrentTabState();
        BaseFragment fragment = getOrCreateFragment(position, savedInstanceState, args, scrollToWelfare, welfareTab);
        // A reused view is still inside tabLayout and only needs VISIBLE; a new one is added at
        // index 0, before the tab views.
        View fragmentView = fragment.getView();
        if (fragmentView.getParent() != null) {
            fragmentView.setVisibility(View.VISIBLE);
        } else {
            if (fragmentView.getLayoutParams() == null) {
                fragmentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            tabLayout.addView(fragmentView, 0);
        }
        LOG.time("Maintab addView");
        // The old index is deselected before the shared index is overwritten; -1 is ignored by
        // setTabSelected.
        setTabSelected(MainTabConfig.currentTab, false);
        setTabSelected(position, true);
        // From here on, every reader of MainTabConfig.currentTab, including getHandler and
        // getCurrentTabState, sees the new tab.
        MainTabConfig.currentTab = position;

        // The chosen tab is also stored in SPHelperTemp under SP_MAIN_TAB.
        SPHelperTemp.getInstance().setInt("SP_MAIN_TAB", MainTabConfig.currentTab);
        //点击福利tab的时候

        if (position == 2) {
            // Entering welfare pushes and pulls gold task data and hides the gold tip, which
            // points at that tab.
            GoldHelper.getInstance().pushTask(null);
            GoldHelper.getInstance().pullCfgAndSave();
            GoldTaskManager.getInstance().uploadDefaultTasks();
            hideGoldTip();
        }

        // The child is started and resumed only while this fragment is showing; otherwise onStart
        // and onResume of this fragment forward them later.
        if (isShowing()) {
            LOG.time("fragment.onStart");
            fragment.onStart();
            LOG.time("fragment.onStart2");
            fragment.onResume();
            LOG.time("fragment.onResume");
            LOG.E("jump_welfare", "setPosition : 跳转Welfare" + welfareTab);
            scrollToWelfare(scrollToWelfare, welfareTab);
        }

        // Entering the mine tab uploads its tasks and, 100 ms later, prepares the one-key login
        // page.
        if (position == 4) {
            MineRely.uploadTasks();
            IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    OneKeyLoginManager.accelerateLoginPage();
                }
            }, 100);
        }

        // The screen pop ad is checked only for the shelf and store tabs, and not when skipAd is
        // set.
        if (!skipAd && (position == 0 || position == 1)) {
            showScreenPopAd();
        }

    }

    /**
     * Asks AdUtil whether the SCREEN_POP position may show an ad, and shows it only then.
     */
    private void showScreenPopAd() {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle params = new Bundle();
        params.putString("position_id", "SCREEN_POP");
        if (AdUtil.isShowScreenPopAd(adProxy, params)) {
            AdUtil.showScreenPopAd(adProxy, "SCREEN_POP");
        }
    }

    /**
     * 通知福利页滚动到指定位置
     */
    private void scrollToWelfare(boolean scrollToWelfare, int welfareTab) {
        // Sends message 8900000 with the target in arg1 through getHandler(), which is the current
        // child fragment's handler once a tab exists.
        if (scrollToWelfare) {
            if (getHandler() != null) {
                LOG.E("jump_welfare", "sendMsg : scrollTo ： " + scrollToWelfare);
                Message msg = getHandler().obtainMessage();
                msg.what = 8900000;
                msg.arg1 = welfareTab;
                getHandler().sendMessage(msg);

            }
        }
    }

    /**
     * Sends an exposure event of type float whose name is the current tab's title and whose pos is
     * the current tab index.
     */
    private void reportTabExpose() {
        EventMapData data = new EventMapData();
        data.page_type = "tab_bar";
        data.cli_res_type = "expose";
        data.blocks = new ArrayList<>();
        ExposeBlock expose = new ExposeBlock();
        expose.id = "";

        String text = "";
        // The name stays empty when the index is out of range, the tab entry is null, or the
        // resource lookup throws.
        int index = MainTabConfig.currentTab;
        if (MainTabConfig.getTabs() != null && index < MainTabConfig.getTabs().size() && MainTabConfig.getTabs().get(index) != null) {
            try {
                int textResId = MainTabConfig.getTabs().get(index).tabName;
                if (getResources() != null && textResId > -1) {
                    text = getResources().getString(textResId);
                }
            } catch (Exception e) {
                text = "";
            }
        }
        expose.name = text;
        expose.type = "float";
        expose.pos = MainTabConfig.currentTab + "";
        data.blocks.add(expose);
        Util.showEvent(data);
    }

    /**
     * When GuideConfig allows guide9, the guide popup is shown over the tab layout 800 ms later,
     * unless a global dialog is showing or the activity is gone or finishing.
     */
    private void showGuideIfNeeded() {
        if (tabLayout == null) {
            return;
        }
        boolean isTabShow = GuideConfig.shouldShow("guide9", 1002);

        if (isTabShow) {
            if (guideView == null) {
                guideView = new com.torbedor.iReader.guide.GuidePopup();
            }

            tabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (GlobalDialogManager.getInstance().isShowing()) {
                        return;
                    }
                    if (tabLayout == null || getActivity() == null) {
                        return;
                    }
                    if (getActivity().isFinishing()) {
                        return;
                    }
                    try {
                        // Failures while showing the popup are printed and ignored.
                        guideView.show(getActivity().getParent(), tabLayout, "guide9");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 800);
        }
    }

    /**
     * Returns the current tab's state, or null while the shared index is negative, e.g. -1 before
     * the first selection.
     */
    private TabState getCurrentTabState() {
        int currentTab = MainTabConfig.currentTab;
        if (currentTab < 0 || currentTab > tabStates.length) {
            return null;
        }
        return tabStates[currentTab];
    }

    /**
     * Returns the current tab view's name, or an empty string before the tab layout or that view
     * exists.
     */
    public String getCurrentTabTag() {
        if (tabLayout == null) {
            return "";
        }
        MainTabItemView tabView = (MainTabItemView) tabLayout.getTabView(MainTabConfig.currentTab);
        if (tabView == null) {
            return "";
        }
        return tabView.getTabName();
    }

    /**
     * Null until the current tab's fragment exists.
     */
    public BaseFragment getCurrentFragment() {
        TabState state = getCurrentTabState();
        if (state != null) {
            return state.fragment;
        }
        return null;
    }

    /**
     * The position must be a valid tab index; a tab not yet created gives null.
     */
    public BaseFragment getFragmentAt(int position) {
        TabState state = tabStates[position];
        if (state != null) {
            return state.fragment;
        }
        return null;
    }

    /**
     * Once a tab exists, handler traffic for this fragment goes to that child's handler. Messages
     * sent through getHandler() here, such as 910030, 8900000 and 910041, therefore reach the
     * current tab's fragment.
     */
    @Override
    public Handler getHandler() {
        TabState state = getCurrentTabState();
        if (state != null) {
            return state.fragment.getHandler();
        }
        return super.getHandler();
    }

    private void setGoldRewardPending(boolean isSet) {

    }

    /**
     * Registers both actions; handlerReceive drops the gold info one.
     */
    @Override
    protected IntentFilter getIntentFilter() {
        return ACTION.getIntentFilter("action_exitread_request_gold_info", "dj.action.showthirtytask.dialog");
    }

    /**
     * Shows the gold reward tip above the mine tab when both duration and coins are positive. It
     * is skipped while a tip is showing, or on the shelf tab while the shelf's login tip is
     * visible.
     */
    private void showGoldReward(int readDuration, int coins) {
        if (isTipShowing) {
            if (PluginRely.isDebuggable()) {
                LOG.D("gold_recon", "当前页面正在展示提示，不再显示");
            }
            return;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("gold_recon", "准备显示的阅读时长是：" + readDuration + "--金币数是：" + coins);
        }
        // Zero or negative values show nothing.
        if (readDuration > 0 && coins > 0) {

            if (MainTabConfig.isShelfTab()) {
                BaseFragment currentFragment = getCurrentFragment();
                if (currentFragment != null && currentFragment instanceof BaseBKShelfContainerFragment) {
                    BaseFragment fragment = ((BaseBKShelfContainerFragment) currentFragment).getChildContentFragment();
                    if (fragment != null && fragment instanceof LoginTipProvider && ((LoginTipProvider) fragment).isLoginTipShowing()) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("gold_recon", "当前页面正在展示登录提示提示，不再显示金币提示");
                        }
                        return;
                    }
                }
            }

            MainTabItemView tab = getMineTab();
            // The tip is built the first time only when the mine tab and this view exist and
            // MainTabFragment is the cover stack's top fragment; later calls reuse it.
            if (goldTipLayout == null) {
                if (tab == null) {
                    return;
                }
                if (getView() == null) {
                    return;
                }
                boolean topFragmentIsMainTab = getCoverFragmentManager() != null && getCoverFragmentManager().getTopFragment() instanceof MainTabFragment;
                if (getView() != null && topFragmentIsMainTab) {
                    createGoldTip(tab);
                    updateGoldTip(readDuration, coins);
                    showGoldTip(tab);
                }

            } else {
                // Later rewards update the existing tip and show it again, re-adding it to the
                // root view if needed.
                updateGoldTip(readDuration, coins);
                showGoldTip(tab);
            }

        }
    }

    /**
     * Syncs the countdown with the stored user and end time. With none running, it starts one for
     * the same account when the end is in the future, or clears a stale stored end time. With one
     * running, an account change stops the tick and restores the welfare title, and a new stored
     * end time for the same account is adopted.
     */
    private void refreshBoxCountdown() {
        SPHelper sp = SPHelper.getInstance();
        // The defaults "def" and 0 mean no stored countdown.
        String boxUser = sp.getString("BOX_COUNTDOWN_USER", "def");
        long endTime = sp.getLong("BOX_COUNTDOWN_ENDTIME", 0);
        // 0 means no countdown is running in this fragment.
        if (boxCountdownEndTime == 0) {
            if (boxUser.equals(Account.getInstance().getUserName()) && endTime > PluginRely.getServerTimeOrPhoneTime()) {
                startBoxCountdown(boxUser, endTime);
                setBoxCountdownActive(true);
            } else if (endTime != 0) {
                sp.setLong("BOX_COUNTDOWN_ENDTIME", 0);
            }
        } else if (!boxUser.equals(Account.getInstance().getUserName())) {
            // Removing pending 920042 messages stops the per-second tick.
            mHelper.getHandler().removeMessages(920042);
            if (welfareTab != null) {
                welfareTab.setTitleText(getString(R.string.tab_welfare), 0);
            }
            setBoxCountdownActive(false);
        } else if (boxCountdownEndTime != endTime) {
            // Same account, but the stored end time changed; the next tick uses the new value.
            boxCountdownEndTime = endTime;
        }
    }

    public void startBoxCountdown(String user, long endTime) {

    }

    private void setBoxCountdownActive(boolean isActive) {

    }

    /**
     * Formats the remaining ms as HH:MM:SS on the welfare tab, rounding up by adding one second
     * after truncation. Example: 3,725,400 ms gives 3725 + 1 = 3726 s, which is "01:02:06";
     * exactly 2,000 ms shows "00:00:03".
     */
    private void formatCountdown(long time) {
        long longT = time / 1000 + 1;
        String mm = "";
        String ss = "";
        long second = longT % 60;
        ss = ":" + ((second < 10) ? "0" + second : String.valueOf(second));

        longT /= 60;
        long minute = longT % 60;
        mm = ":" + ((minute < 10) ? "0" + minute : String.valueOf(minute));

        longT /= 60;
        // Hours are not capped, so 100 or more hours show three digits.
        String hh = (longT < 10) ? "0" + longT : String.valueOf(longT);
        String text = hh + mm + ss;
        if (welfareTab != null) {
            welfareTab.setTitleText(text, 1);
        }

    }


    /**
     * Each case acts and then passes the message on to the base class, except 910041, which is
     * consumed here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handle = true;
        switch (msg.what) {
            // 11001 and 11002 go to setGoldRewardPending with true and false.
            case 11001:
                setGoldRewardPending(true);
                handle = false;
                break;
            case 11002:
                setGoldRewardPending(false);
                handle = false;
                break;
            case 102002:
                hideGoldTip();
                handle = false;
                break;
            // Starts a countdown for the user and endTime in the message data.
            case 920041:
                if (msg.getData() != null) {
                    setBoxCountdownActive(true);
                    startBoxCountdown(msg.getData().getString("user"), msg.getData().getLong("endTime", 0));
                }
                handle = false;
                break;
            // Countdown tick: while the end lies ahead, the text is redrawn and the next tick is
            // scheduled. When time runs out, the welfare title is restored, the open-box tip is
            // shown unless welfare is current, and the end time is reset.
            case 920042:
                if (boxCountdownEndTime > PluginRely.getServerTimeOrPhoneTime()) {
                    formatCountdown(boxCountdownEndTime - PluginRely.getServerTimeOrPhoneTime());
                    long time = PluginRely.getServerTimeOrPhoneTime() % 1000;
                    // Aims the next tick just past the next whole second: delay = 1001 - (now %
                    // 1000), e.g. 300 ms into a second gives 701 ms.
                    long nextTime = (1000 + 1 - time);
                    mHelper.getHandler().sendEmptyMessageDelayed(920042, nextTime);
                } else {
                    if (welfareTab != null) {
                        setBoxCountdownActive(false);
                        welfareTab.setTitleText(getString(R.string.tab_welfare), 0);
                        if (!MainTabConfig.isWelfareTab()) {
                            welfareTab.setTip(APP.getString(R.string.main_tag_welfare_open_box));
                        }
                    }
                    // Reset to 0 so refreshBoxCountdown treats the countdown as finished.
                    boxCountdownEndTime = 0;
                }
                handle = false;
                break;
            case 910031:
                refreshMineRedPoint();
                handle = false;
                break;
            // Switches to the store tab first, so getHandler() below returns the store fragment's
            // handler, then forwards the same what and arg1 to it.
            case 910041: {
                selectTab(1);
                Message msgSend = getHandler().obtainMessage();
                msgSend.what = 910041;
                msgSend.arg1 = msg.arg1;
                getHandler().sendMessage(msgSend);
                break;
            }
            default:
                handle = false;
                break;
        }

        if (handle) {
            return handle;
        }

        return super.handleMessage(msg);
    }


}
