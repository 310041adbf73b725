/*
 * Static configuration of the five bottom tabs on the home screen and of the fragments behind
 * them. getTabs builds the tab list once and caches it, in the same order as the TAB_ constants,
 * so a type doubles as a list index; getCurrentTabName relies on this together with currentTab.
 * createTabFragment turns a tab type into a native or web fragment, then lets a plugin page
 * replace it. The welfare tip shows once the current time passes a timestamp that
 * saveWelfareTipsTime stores in preferences.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.os.Bundle;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.MineFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页Tab配置类
 */
public class MainTabConfig {

    private static final String TAG = "MainTabConfig";

    public static final int TAB_SHELF = 0; // 书架
    public static final int TAB_STORE = 1; //书城
    public static final int TAB_DISCOVER = 3; //分类,原发现
    public static final int TAB_WELFARE = 2; //福利
    public static final int TAB_MINE = 4; //我的
    public static final int TAB_DEFAULT = TAB_STORE;  //默认选中tab
    public static final int TAB_NONE = -1; //未选中
    /**
     * Runs getTabs during class initialisation, so the list exists from first use of the class and
     * tabCount is 5.
     */
    public static final int tabCount = getTabs().size();
    public static int welfareTipsInterval = 24 * 3600 * 1000;//福利提示间隔 1天为周期
    public static int currentTab = TAB_NONE;

    /**
     * Has no initializer, so class initialisation does not reset it to null after tabCount above
     * has built the list. Adding one would make the next getTabs call build a second list.
     */
    private static List<BookStoreBottomTab> tabs;
    private static String welfareTipText;

    public static List<BookStoreBottomTab> getTabs() {
        if (tabs != null) { //单例
            return tabs;
        }
        // Built in the order shelf, store, welfare, discover, mine, so each tab's position equals
        // its type value, 0 to 4.
        tabs = new ArrayList<>();
        //书架
        BookStoreBottomTab tab = new BookStoreBottomTab();
        tab.tabIconNormal = R.drawable.main_tab_icon_shelf_n_new;
        tab.tabIconSelected = R.drawable.main_tab_icon_shelf_p_new;
        tab.tabName = R.string.tab_bookshelf;
        // Only the shelf and store tabs get a tabUrl; the other three leave it null.
        tab.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        tab.type = TAB_SHELF;
        tabs.add(tab);
        //书城
        tab = new BookStoreBottomTab();
        tab.tabIconNormal = R.drawable.main_tab_icon_store_n_new;
        tab.tabIconSelected = R.drawable.main_tab_icon_store_p_new;
        tab.tabName = R.string.tab_bookstore;
        tab.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        tab.type = TAB_STORE;
        tabs.add(tab);
        //福利
        tab = new BookStoreBottomTab();
        tab.tabIconNormal = R.drawable.main_tab_icon_welfare_n_new;
        tab.tabIconSelected = R.drawable.main_tab_icon_welfare_p_new;
        // Only the welfare tab sets raw resources alongside its drawables; the other tabs leave
        // both at 0.
        tab.rawResNormal = R.raw.main_tab_icon_welfare_n;
        tab.rawResSelected = R.raw.main_tab_icon_welfare_p;
        tab.tabName = R.string.tab_welfare;
        tab.type = TAB_WELFARE;
        tabs.add(tab);
        //发现
        tab = new BookStoreBottomTab();
        tab.tabIconNormal = R.drawable.main_tab_icon_discover_n_new;
        tab.tabIconSelected = R.drawable.main_tab_icon_discover_p_new;
        tab.tabName = R.string.tab_discover;
        tab.type = TAB_DISCOVER;
        tabs.add(tab);
        //我的
        tab = new BookStoreBottomTab();
        tab.tabIconNormal = R.drawable.main_tab_icon_mine_n_new;
        tab.tabIconSelected = R.drawable.main_tab_icon_mine_p_new;
        tab.tabName = R.string.tab_me;
        tab.type = TAB_MINE;
        tabs.add(tab);

        return tabs;
    }

    //构建标签页参数
    private static Bundle buildTabArguments(String url, String channelName) {
        Bundle args = new Bundle();
        args.putBoolean("isShowTitle", false);
        args.putBoolean("isShow", true);

        args.putBoolean("isShowTitleBar", false);
        args.putBoolean("isShowLeftBtn", false);
        args.putBoolean("isAddPaddingTop", true);
        args.putBoolean("isShowBackground", true);
        args.putBoolean("hideRightIcon", true);
        args.putBoolean("isHomePage", true);//标记首页Fragment

        args.putString("channelName", channelName);
        args.putBoolean("loadDataOnVisible", true);
        // The marker is joined with & or ? depending on whether the url passed in already had a
        // query, judged before appendURLParam runs. A url ending in ?a=1 gets &pca=channel-visit,
        // and one with no ? gets ?pca=channel-visit.
        if (url.contains("?")) {
            args.putString("url", URL.appendURLParam(url) + "&pca=channel-visit");//地址里带参数 需要先拼接上行参数
        } else {
            args.putString("url", URL.appendURLParam(url) + "?pca=channel-visit");//地址里不带参数 拼接问号
        }
        return args;
    }

    //获取当前底部标签名称
    public static String getCurrentTabName() {
        // Indexes the list by currentTab, so it works only after a tab has been chosen; at
        // TAB_NONE (-1) get throws IndexOutOfBoundsException.
        return APP.getString(tabs.get(currentTab).tabName);
    }

    //获取福利参数参数
    public static String getWelfareParam() {
        // Asks the ad module through a command bundle. It returns "" when the proxy is absent,
        // gives no reply, or lacks the key.
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle argBundle = new Bundle();
            argBundle.putString("transact_command", "COMMAND_GET_WELFARE_PARAM");
            Bundle returnValue = adProxy.transact(argBundle, null);
            if (returnValue != null) {
                return returnValue.getString("PARAMS_WELFARE_PARAM", "");
            }
        }
        return "";
    }

    //获取福利红点提示文案
    public static String getWelfareTips() {
        long saveTime = SPHelper.getInstance().getLong("main_tab_welfare_tips", 0L);
        LOG.E(TAG, "上次显示福利提示时间" + saveTime);
        LOG.E(TAG, "WelfareTips--getServerTimeOrPhoneTime-saveTime: " + (Util.getServerTimeOrPhoneTime() - saveTime));
        // The stored value is the next time the tip may show, so the default 0 shows it on the
        // first check. The text is chosen once by the A/B flag and kept for the life of the
        // process. Returns null while the tip is not due.
        if (saveTime < Util.getServerTimeOrPhoneTime()) {
            if (welfareTipText == null) {
                if (ABTestUtil.isKeyVBt1()) {
                    welfareTipText = APP.getString(R.string.main_tag_welfare_tips_new);
                } else {
                    welfareTipText = APP.getString(R.string.main_tag_welfare_tips);
                }
            }
            LOG.E(TAG, "显示提示语： " + welfareTipText);
            return welfareTipText;
        }
        return null;
    }

    public static boolean isShelfTab() {
        return currentTab == TAB_SHELF;
    }

    public static boolean isStoreTab() {
        return currentTab == TAB_STORE;
    }

    public static boolean isDiscoverTab() {
        return currentTab == TAB_DISCOVER;
    }

    public static boolean isMineTab() {
        return currentTab == TAB_MINE;
    }

    public static boolean isWelfareTab() {
        return currentTab == TAB_WELFARE;
    }

    /**
     * 创建页面fragment
     *
     * @param tab 标签类型
     * @return 实体化的fragment
     */
    public static BaseFragment createTabFragment(int tab) {
        return createTabFragment(tab, false, 0);
    }

    public static BaseFragment createTabFragment(int tab, boolean scrollToIndex, int taskId) {
        //先创建页面
        BaseFragment fragment;
        switch (tab) {
            case TAB_SHELF:
                // The legacy shelf (bookshelf/ui2) stays out of the build; the shelf tab is always
                // BKShelfContainerFragment.
                fragment = new BKShelfContainerFragment();
                break;
            case TAB_STORE:
                fragment = new BookLibraryFragment();
                break;
            case TAB_WELFARE:
                LOG.E("jump_welfare", "makeFragment : scrollTo ： " + scrollToIndex + " taskid:" + taskId);
                //网页页面
                String welfareUrl = URL.URL_WELFARE_DEFAULT + "&showContentInStatusBar=1&" + getWelfareParam() + (scrollToIndex ? ("&scrollToViewTaskType=" + taskId) : "");
                LOG.E("jump_welfare", "makeFragment : welfareUrl ： " + welfareUrl);
                String channelName;
                Bundle args = buildTabArguments(welfareUrl, channelName = "福利");
                args.putString("event_parameter_page", channelName);
                args.putBoolean("needHandleImmersive", false);
                // Prefers a plugin fragment for the url and falls back to a WebFragment with the
                // same arguments.
                fragment = PageRouter.createPluginFragment(welfareUrl, args);
                if (fragment == null) {
                    fragment = WebFragment.newInstance(args);
                }
                break;
            case TAB_DISCOVER:
                //网页页面
                String webUrl = PageRouter.buildPluginUrl("pluginwebdiff_djbookstore") + "/BookCategoryFragment";
                Bundle arguments = buildTabArguments(webUrl, channelName = "分类");
                fragment = PageRouter.createPluginFragment(webUrl, arguments);
                if (fragment == null) {
                    fragment = WebFragment.newInstance(arguments);
                }
                break;
            case TAB_MINE:
            // Any unrecognised value, TAB_NONE included, also yields the mine page.
            default:
                fragment = new MineFragment();
                break;
        }
        //再创建插件里的页面
        BaseFragment pluginFragment = PageRouter.createPluginFragment(PageRouter.buildPageUrl(fragment.getClass().getName()), fragment.getArguments());
        return pluginFragment != null ? pluginFragment : fragment;
    }

    /**
     * 保存福利提示时间
     */
    public static void saveWelfareTipsTime() {
        // The next show time is the day start that DATE.getDayBegin gives for now, plus
        // welfareTipsInterval, which is 86,400,000 ms unless reassigned.
        long saveTime = DATE.getDayBegin(Util.getServerTimeOrPhoneTime()) + welfareTipsInterval;
        LOG.E(TAG, "WelfareTips--下次展示时间戳" + saveTime);
        SPHelper.getInstance().setLong("main_tab_welfare_tips", saveTime);
    }

    /**
     * Serializable, so a tab can be put into a Bundle as a Serializable value; tabName and the
     * icon fields hold Android resource ids, not text or images.
     */
    public static class BookStoreBottomTab implements Serializable {
        public int tabIconNormal;
        public int tabIconSelected;
        public String tabUrl;
        public int rawResNormal;
        public int rawResSelected;
        public int tabName;
        public int type;
    }
}
