/*
 * Runs a locked-down teen-mode screen with two tabs, a store page and a "mine" page, each shown in
 * its own web fragment. The fragments are not added through a fragment manager, so this activity
 * drives their lifecycle calls itself. The mode flag is read once from preferences and cached in a
 * static field. setModeAndApply posts the shared switcher to the UI thread, where it saves the new
 * mode and then either launches this screen over the bookshelf or dismisses it. While the mode is
 * on, finish exits the app instead of closing the screen.
 */
package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentHostCallback;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.BackgroundService;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.widget.MainTabItemView;
import com.torbedor.iReader.widget.ShortcutHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.voice.AudioPlayEntryUtils;
import app.calendar.CalendarHelper;

public class ActivityTeenagers extends ActivityBase {

    public static final String TAG = "ActivityTeenagersModel";
    public static final String VALUE_OPEN = "open";
    public static final String VALUE_CLOSE = "close";
    public static final String KEY_IS_TEENAGERS = "key_is_teenagers";

    /**
     * Stays null until the first isTeenagersMode call loads it from preferences. After that, only
     * the switcher changes it, and it writes the stored value at the same time.
     */
    private static Boolean teenagersMode;  //未读取配置前为空
    /**
     * One shared runnable serves every setModeAndApply call, and each call overwrites its mode. A
     * run therefore uses whichever value was set last before it executes.
     */
    private static TeenagersModeSwitcher modeSwitcher = new TeenagersModeSwitcher();
    /**
     * Set in onCreate and onNewIntent and cleared in onDestroy. A non-null value is what
     * isActivityShown reports, and it stops a second launch and enables dismissal.
     */
    private static ActivityTeenagers instance = null;
    private ViewGroup storeContainer;
    private ViewGroup mineContainer;
    private LinearLayout bottomNav;
    private WebFragment storeFragment;
    private WebFragment mineFragment;
    private WebFragment currentFragment;
    /**
     * Parallel lists: the view at index i in tabViews is built from the config at index i in
     * bottomTabs.
     */
    private List<MainTabConfig.BookStoreBottomTab> bottomTabs = new ArrayList<MainTabConfig.BookStoreBottomTab>();
    private List<MainTabItemView> tabViews = new ArrayList<MainTabItemView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityTeenagers", "onCreate", true);
        super.onCreate(savedInstanceState);
        if (PluginRely.isDebuggable()) {
            log("onCreate");
        }
        // Set before the UI is built so that a launch request arriving meanwhile sees the screen
        // as already shown.
        instance = this;
        setContentView(R.layout.act_teenagers);
        storeContainer = (ViewGroup) findViewById(R.id.online_layout);
        mineContainer = (ViewGroup) findViewById(R.id.online_layout_mine);
        bottomNav = (LinearLayout) findViewById(R.id.nav_bottom);
        setGuestureEnable(false);
        buildBottomTabs();
        showStoreTab();
        // Index 0 is the store tab added first in buildBottomTabs, so the highlight matches the
        // page that showStoreTab just made visible.
        selectTab(tabViews.get(0));
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityTeenagers", "onCreate", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (PluginRely.isDebuggable()) {
            log("onDestroy");
        }
        // dismissInstance may already have removed the cover; removing it again finds no view and
        // does nothing.
        if (instance != null) {
            removeCoverView();
            instance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (PluginRely.isDebuggable()) {
            log("onNewIntent");
        }
        instance = this;
    }

    public static void launchIfTeenagers(Activity activity) {
        if (activity == null) {
            return;
        }
        // Launches only when the mode is on and no instance exists. Repeated calls while the
        // screen is up have no effect.
        if (isTeenagersMode() && !isActivityShown()) {
            startTeenagersActivity(activity);
        }
    }

    /**
     * Covers the bookshelf before starting the activity, so the bookshelf stays hidden behind the
     * screen. The switch animation is then disabled, and background service, voice playback,
     * shortcuts and the calendar sign-in event are all shut off.
     */
    private static void startTeenagersActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // 书架增加遮挡
        addCoverView();
        // 跳转到青少年模式界面
        Intent intent = new Intent(activity, ActivityTeenagers.class);
        activity.startActivity(intent);
        // 屏蔽Activity切换动画
        activity.overridePendingTransition(0, 0);
        // teenagers - 隐藏后台服务
        BackgroundService.hide(APP.getAppContext());
        // teenagers - 停止在线播报
        AudioPlayEntryUtils.stopPlayback(false, 0);
        // teenagers - 关闭快捷方式
        ShortcutHelper.removeAllShortcuts();
        // teenagers - 关闭日历签到
        CalendarHelper.deleteSignInEvent();
    }

    private static boolean isActivityShown() {
        return instance != null;
    }

    private static void dismissInstance() {
        if (instance != null) {
            removeCoverView();
            instance.finish();
        }
    }

    /**
     * The fragments were attached by hand, so nothing else calls their onDestroy. They are
     * destroyed here only on the path where the activity really finishes.
     */
    @Override
    public void finish() {
        if (PluginRely.isDebuggable()) {
            log("finish");
        }
        // 青少年模式不允许关闭
        if (isTeenagersMode()) {
            // teenagers - 青少年模式强制关闭进程
            APP.onAppExit();
        } else {
            if (mineFragment != null) {
                mineFragment.onDestroy();
            }
            if (storeFragment != null) {
                storeFragment.onDestroy();
            }
            super.finish();
        }
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityTeenagers", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityTeenagers", "onStart", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityTeenagers", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityTeenagers", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityTeenagers", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityTeenagers", "onResume", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityTeenagers", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    public static boolean isTeenagersMode() {
        // Lazy load: the value is read from preferences only on the first call, with false as the
        // default when the key is absent.
        if (teenagersMode == null) {
            teenagersMode = SPHelperTemp.getInstance().getBoolean(KEY_IS_TEENAGERS, false);
        }
        return teenagersMode;
    }

    private void log(String msg) {
        LOG.I(TAG, msg);
    }

    /**
     * The cover sits in the content frame that holds the bookshelf root view. If the bookshelf is gone or that
     * parent is null, nothing happens.
     */
    private static void removeCoverView() {
        WeakReference<ActivityBase> ref = ActivityBookShelf.getCurrentActivityRef();
        ActivityBookShelf bookShelf = ref != null && ref.get() instanceof ActivityBookShelf
                ? (ActivityBookShelf) ref.get() : null;
        if (bookShelf != null) {
            ViewGroup bookShelfRootView = (ViewGroup) bookShelf.findViewById(android.R.id.content);
            if (bookShelfRootView == null) {
                return;
            }
            // Looks the cover up by the same fixed id that addCoverView assigns, so only that view
            // is removed.
            View coverView = bookShelfRootView.findViewById(R.id.teenagers_cover_view);
            if (coverView != null) {
                coverView.setVisibility(View.GONE);
                bookShelfRootView.removeView(coverView);
            }
        }
    }

    /**
     * Puts a full-size white view over the bookshelf content frame, creating it once and reusing
     * it afterwards. An existing cover is detached and added again, which places it after the
     * other children so it draws on top. Nothing happens if no bookshelf is alive.
     */
    private static void addCoverView() {
        WeakReference<ActivityBase> ref = ActivityBookShelf.getCurrentActivityRef();
        ActivityBookShelf bookShelf = ref != null && ref.get() instanceof ActivityBookShelf
                ? (ActivityBookShelf) ref.get() : null;
        if (bookShelf != null) {
            ViewGroup bookShelfRootView = (ViewGroup) bookShelf.findViewById(android.R.id.content);
            if (bookShelfRootView == null) {
                return;
            }
            int id = R.id.teenagers_cover_view;
            View coverView = bookShelfRootView.findViewById(id);
            if (coverView == null) {
                coverView = new View(bookShelf);
                coverView.setId(id);
                coverView.setBackgroundColor(Color.WHITE);
                coverView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                // Android's addView throws if the child already has a parent, so the view must be
                // detached before it is re-added below.
                Util.removeParent(coverView);
            }
            bookShelfRootView.addView(coverView);
            coverView.setVisibility(View.VISIBLE);
        }
    }

    private void buildBottomTabs() {
        MainTabConfig.BookStoreBottomTab tabStore = new MainTabConfig.BookStoreBottomTab();
        tabStore.tabIconNormal = R.drawable.main_tab_icon_store_n_new;
        tabStore.tabIconSelected = R.drawable.main_tab_icon_store_p_new;
        tabStore.tabName = R.string.tab_bookstore;
        // The types 1 (store) and 4 (mine) become the tab view tags that tabClickListener switches
        // on. A tab of any other type would do nothing when clicked.
        tabStore.type = 1;
        bottomTabs.add(tabStore);

        MainTabConfig.BookStoreBottomTab tab2 = new MainTabConfig.BookStoreBottomTab();
        tab2.tabIconNormal = R.drawable.main_tab_icon_mine_n_new;
        tab2.tabIconSelected = R.drawable.main_tab_icon_mine_p_new;
        tab2.tabName = R.string.tab_me;
        tab2.type = 4;
        bottomTabs.add(tab2);

        // 添加底部菜单
        for (int i = 0; i < bottomTabs.size(); i++) {
            MainTabConfig.BookStoreBottomTab tab = bottomTabs.get(i);
            MainTabItemView tabView = new MainTabItemView(getActivity(), tab.type);
            tabView.setIcons(tab.tabIconNormal, tab.tabIconSelected, 0, 0);
            tabView.setTitle(getResources().getString(tab.tabName));
            tabView.setOnClickListener(tabClickListener);
            tabView.setTag(tab.type);
            // Width 0 with weight 1 splits the bar equally, so with two tabs each takes half.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            tabView.setLayoutParams(params);
            tabViews.add(tabView);
            bottomNav.addView(tabView);
        }
    }

    /**
     * Shows the store container and starts and resumes its fragment, then pauses and stops the
     * mine fragment. On the first call from onCreate the mine fragment is still null, so that step
     * is skipped.
     */
    private void showStoreTab() {
        ensureStoreFragment();
        currentFragment = storeFragment;
        storeContainer.setVisibility(View.VISIBLE);
        mineContainer.setVisibility(View.GONE);
        resumeFragment(storeFragment);
        pauseAndStopFragment(mineFragment);
    }

    private void showMineTab() {
        ensureMineFragment();
        currentFragment = mineFragment;
        storeContainer.setVisibility(View.GONE);
        mineContainer.setVisibility(View.VISIBLE);
        resumeFragment(mineFragment);
        pauseAndStopFragment(storeFragment);
    }

    /**
     * Created and attached only once; later tab switches reuse the same fragment.
     */
    private void ensureStoreFragment() {
        if (storeFragment != null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", URL.URL_TEENAGERS_BOOKSTORE);
        bundle.putBoolean("isShowLeftBtn", false);
        storeFragment = WebFragment.newInstance(bundle);
        attachFragmentToContainer(storeContainer, storeFragment);
    }

    private void ensureMineFragment() {
        if (mineFragment != null) {
            return;
        }
        // Example: when the mode is on, the URL is URL_TEENAGERS_ENTRANCE followed by
        // "status=open". The status is read only when this fragment is first built.
        String status = isTeenagersMode() ?
                "status=" + ActivityTeenagers.VALUE_OPEN :
                "status=" + ActivityTeenagers.VALUE_CLOSE;
        String mineUrl = URL.URL_TEENAGERS_ENTRANCE + status;
        Bundle bundle = new Bundle();
        bundle.putString("url", mineUrl);
        bundle.putBoolean("isShowLeftBtn", false);
        bundle.putBoolean("isEnablePull", false);
        mineFragment = WebFragment.newInstance(bundle);
        attachFragmentToContainer(mineContainer, mineFragment);
    }

    /**
     * Applies the last mode given to setMode: it persists the value if it changed, then opens or
     * closes the teen screen to match.
     */
    public static class TeenagersModeSwitcher implements Runnable {
        private String mode;

        public void setMode(String modeValue) {
            this.mode = modeValue;
        }

        @Override
        public void run() {
            // Only the exact string "open" turns the mode on; null or any other value means off.
            boolean newMode = TextUtils.equals(mode, VALUE_OPEN);
            // 更新青少年模式配置
            if (isTeenagersMode() != newMode) {
                teenagersMode = newMode;
                SPHelperTemp.getInstance().setBoolean(KEY_IS_TEENAGERS, newMode);
            }
            // 根据青少年模式配置启动关闭
            if (ActivityTeenagers.isTeenagersMode()) {
                if (!isActivityShown()) {
                    Activity activity = APP.getCurrActivity();
                    // Nothing is launched when there is no current activity or it is finishing.
                    // The mode stays saved, so a later launchIfTeenagers call can still open the
                    // screen.
                    if (activity != null && !activity.isFinishing()) {
                        PluginRely.jumpToMainPage(APP.getCurrActivity(), 1);
                        ActivityTeenagers.launchIfTeenagers(activity);
                    }
                }
            } else {
                if (isActivityShown()) {
                    // Removes the cover and finishes the screen. Because the mode is already off,
                    // finish takes the normal close path instead of exiting the app.
                    dismissInstance();
                }
            }
        }
    }

    /**
     * Hosts a fragment without a fragment manager. A host object is injected by reflection into
     * the fragment and its child manager, and then onAttach, onCreate, onCreateView and
     * onActivityCreated are called in that order. If onCreateView returns null, the method stops
     * before adding anything or calling onActivityCreated.
     */
    private void attachFragmentToContainer(ViewGroup container, final WebFragment fragment) {
        CoverFragmentManager coverFragmentManager = getCoverFragmentManager();
        coverFragmentManager.setGuestEnable(false);
        fragment.setCoverFragmentManager(coverFragmentManager);
        // 手动托管fragment，通过反射注入宿主
        FragmentHostCallback host = new FragmentHostCallback(this, getHandler(), 0) {
            @Override
            public Object onGetHost() {
                return null;
            }
        };
        Util.setField(fragment, "mHost", host);
        Util.setField(fragment.getChildFragmentManager(), "mHost", host);
        Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());
        fragment.onAttach(getActivity());
        fragment.onCreate(null);
        View view = fragment.onCreateView(fragment.getLayoutInflater(), container, null);
        if (view == null) {
            return;
        }
        // The fragment may already have attached its view to the container; adding it again would
        // throw.
        if (view.getParent() == null) {
            container.addView(view);
        }
        fragment.onActivityCreated(null);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // Clicks within 100 ms of the previous one are ignored but still reported to tracking.
            if (Util.inQuickClick(100L)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // The tag holds the tab type set in buildBottomTabs, so it unboxes to 1 or 4.
            int type = (Integer) view.getTag();
            if (type == 1) {
                showStoreTab();
                selectTab((MainTabItemView) view);
            } else if (type == 4) {
                showMineTab();
                selectTab((MainTabItemView) view);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    private void selectTab(MainTabItemView tabView) {
        // Marks only the passed view as selected and clears all the others; this relies on
        // tabViews being as long as bottomTabs.
        for (int i = 0; i < bottomTabs.size(); i++) {
            MainTabItemView view = tabViews.get(i);
            view.setSelected(view == tabView);
        }
    }

    private void pauseAndStopFragment(WebFragment fragment) {
        if (fragment != null) {
            fragment.onPause();
            fragment.onStop();
        }
    }

    private void resumeFragment(WebFragment fragment) {
        if (fragment != null) {
            fragment.onStart();
            fragment.onResume();
            // Each page can need a different keyboard behaviour, so the window's soft input mode
            // is switched to the fragment being shown.
            getWindow().setSoftInputMode(fragment.getInputMode());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The visible fragment gets each key first; the activity handles the key only if the
        // fragment does not consume it.
        return currentFragment.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    private Activity getActivity(){
        return this;
    }

    /**
     * 在主线程中更新青少年模式并打开或关闭青少年模式界面
     *
     * @param teenagersMode "open" 为开启
     */
    public static void setModeAndApply(String teenagersMode) {
        modeSwitcher.setMode(teenagersMode);
        // The mode is stored on the shared switcher before posting, so the UI thread reads it when
        // the runnable runs.
        PluginRely.runOnUiThread(modeSwitcher);
    }
}
