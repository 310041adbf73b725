package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

import org.json.JSONException;
import org.json.JSONObject;

import app.voice.AudioPlayEntryUtils;

/**
 * Runnable that toggles the reading menu: closes it when open, otherwise builds a fresh
 * ReadMenu_Bar from the current book and config and shows it.
 */
class ShowMenuTask implements Runnable {

    private final BookBrowserFragment browser;
    private final boolean noAnimation;
    private final boolean immersive;
    private final String extra;

    ShowMenuTask(BookBrowserFragment browser,
                 boolean noAnimation,
                 boolean immersive,
                 String extra) {
        this.browser = browser;
        this.noAnimation = noAnimation;
        this.immersive = immersive;
        this.extra = extra;
    }

    @Override
    public void run() {
        // If the menu can be closed it is open, so this run only dismisses it.
        if (browser.mControl.canCloseMenu())
        {
            browser.mControl.dissmiss(900000000);
        } else {
            // When opening is blocked, the only case handled is another window with id 900000004
            // showing; it is dismissed first, otherwise nothing happens.
            if (!browser.mControl.canOpenMenu()) {
                if (!browser.mControl.isShowing(900000004))
                    return;
                else
                    browser.mControl.dissmiss(900000004);
            }

            if (!noAnimation)
                SystemBarUtil.openNavigationBar(browser.getActivity());
            browser.beforeShowMenu();
            // Progress is copied from the previous bar before it is replaced below, so the seek
            // bar keeps its position; with no earlier bar all three stay 0.
            int maxValue = 0, minValue = 0, curProgress = 0;
            if (browser.mReadMenuBar != null) {
                maxValue = browser.mReadMenuBar.mMaxValue;
                minValue = browser.mReadMenuBar.mMinValue;
                curProgress = browser.mReadMenuBar.mCurProgress;
            }
            // A menu opened for fly mode always shows the download entry and never reports a
            // running task.
            boolean needDownLoad = browser.mShowMenuForFly;
            needDownLoad = needDownLoad || browser.hasNeedDownloadChapter();
            boolean hasLoading = browser.mShowMenuForFly ? false : Util.hasTask(browser.mBook);
            // The bar is rebuilt on every open; idea writing is offered only when the page
            // supports it and fly mode is off.
            browser.mReadMenuBar = new ReadMenu_Bar(browser.getActivity(), browser.mBook.getBookItem().mBookID, browser.mCore.isCurtPageSupportWriteIdea() && !browser.isFlyMode(), false);
            if (noAnimation) {
                browser.mReadMenuBar.disableAnimation();// disableAnimation
            }
            browser.mReadMenuBar.setHasTask(hasLoading);// downloading
            browser.mReadMenuBar.setHasNeedDownChap(needDownLoad);// need download
            browser.mReadMenuBar.setIsShowListen(UtilTools.isShowListen(browser.mBook));// show
            // listen
            browser.mReadMenuBar.setIsShowFloatWindow(TTSEntryUtils.isInTTS()
                    || (ABTestUtil.isBrowseTaskEnabled()
                    && (browser.mIsListening || AudioPlayEntryUtils.isInitializing())));
            browser.mReadMenuBar.setProgress(maxValue, minValue, curProgress);// process
            browser.mReadMenuBar.setHasVipOrAssets(browser.hasVipOrAssets(false));// vip
            browser.mReadMenuBar.isImmersive = immersive;// full screen
            browser.mReadMenuBar.setAddBkVisible(!browser.isInBookshelf()
                    && !browser.isHideAddBookshelf());// add book
            browser.mReadMenuBar.setHasAddBkStatus(browser.isInBookshelf());// joined status
            browser.mReadMenuBar.setShowWriteChapterComment(!browser.isHideChapterComment());
            browser.mReadMenuBar.setIsShowListenAndRead(ABTestUtil.isBrowseTaskEnabled() &&
                    !browser.isListenAndReadDisabled()
                    && browser.canListenAndRead()
                    && !TTSEntryUtils.isInTTS() && !browser.mIsListening
                    && !AudioPlayEntryUtils.isInitializing());
            browser.mReadMenuBar.setIsInListenAndReadMode(browser.isInListenAndReadMode());
            // Depends on setIsShowListenAndRead above, so that call must come first.
            browser.mReadMenuBar.setIsCanshowGuide(browser.mReadMenuBar.isShowListenAndRead() &&
                    browser.mCanShowListenGuide);
            browser.mReadMenuBar.setOnFloatClickListener(new FloatClickListener(this));
            // The fly listener is attached only when both the fly request flag and fly mode are
            // set.
            if (browser.mShowMenuForFly && browser.isFlyMode()) {
                browser.mReadMenuBar.setFlyListener(new FlyingPageListener(this));
            }

            // Night state is taken from the theme name prefix rather than isNightMode below.
            browser.mIsNightTheme = ConfigMgr.getInstance().getReadConfig().mUseTheme
                    .startsWith("theme_bg_yejian");
            browser.mReadMenuBar.setNightCheck(browser.mIsNightTheme);
            // set brightness
            boolean autoBrightFlag;
            float brightFloat;
            // Night mode keeps its own brightness pair; the menu shows the one that applies now.
            if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                autoBrightFlag = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
                brightFloat = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
            } else {
                autoBrightFlag = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
                brightFloat = ConfigMgr.getInstance().getReadConfig().mBrightness;
            }
            // Stored brightness is a fraction; the bar works in percent, e.g. 0.45f becomes 45
            // (the cast truncates, so 0.456f also gives 45).
            int brightInt = (int) (brightFloat * 100);
            browser.mReadMenuBar.initBright(brightInt, autoBrightFlag);
            browser.mReadMenuBar.setListenerBright(new BrightnessListener(this));
            browser.mReadMenuBar.setMenuOpenCloseListener(new MenuStateListener(this));
            browser.setupReadMenuBar(browser.mReadMenuBar);
            LOG.I("LOG", "----- mEnableShowSysBar:" + ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
            // With the system bar normally hidden, it is shown while the menu is open and the bar
            // is padded so its top does not sit under the status bar.
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                SystemBarUtil.setSystemBarEnabled(browser.mHostActivity, true);

                SystemBarUtil.setNavigationBarColor(browser.getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());

                browser.mBrowserHelper.showSystemStatusBar();
                if (APP.isInMultiWindowMode == false) {
                    int topHei = IMenu.MENU_HEAD_HEI;
                    // Falls back to 28dp when no head height has been set.
                    if (topHei <= 0)
                        topHei = (Util.dipToPixel2(28));
                    browser.mReadMenuBar.setBarPadding(topHei);
                } else {
                    browser.mReadMenuBar.setBarPadding(browser.getMultiWindowBarPadding(browser.getActivity()));
                }
            }


            browser.mReadMenuBar.setMenus(IMenu.initReadMenu());
            browser.mCore.getPageContent();
            browser.mReadMenuBar.setListenerWindowStatus(new WindowStatusListener(this));
            browser.mReadMenuBar.setListenerMenuBar(new BookMenuBarListener(this));
            browser.mReadMenuBar.setIWindowMenu(new WindowMenuListener(this));
            browser.mReadMenuBar.setIRedPointListener(new RedPointListener(this));
            //add sensorsTrack
            try {
                JSONObject jsonObject = new JSONObject();
                browser.fillTrackParams(jsonObject);
                jsonObject.put("position", "负一屏");
                MineRely.sensorsTrack("v3_get_Item", jsonObject);
            } catch (JSONException e) {
            }

            // Shown only after every listener and setting is in place.
            browser.mControl.show(900000000, browser.mReadMenuBar);

            // Reset after use so a later normal open is not treated as a fly open.
            browser.mShowMenuForFly = false;
            if (browser.mBook.getBookItem().mType == 10
                    || browser.mBook.getBookItem().mType == 24) {
                browser.mReadMenuBar.VISIBLEPackOrder();
            }
            // Cache entry hidden for books whose chapters cannot be cached.
            if (!browser.canCacheChapters()) {
                browser.mReadMenuBar.setCacheGone();
            }

        }
    }
}
