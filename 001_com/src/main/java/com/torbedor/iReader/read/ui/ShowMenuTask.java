/*
 * Toggles the reading menu. When the menu can close it is dismissed; otherwise a fresh
 * ReadMenu_Bar is built, configured from fragment state, the read config and TTS and audio state,
 * and shown under window id 900000000. The new bar replaces fragment.readMenuBar, so progress
 * values are copied from the old bar first. Listeners built with this task handle brightness, menu
 * state, the floating window, window status and the menu items, and a tracking event is sent just
 * before the bar is shown.
 */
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

class ShowMenuTask implements Runnable {

    final BookBrowserFragment fragment;
    private final boolean noAnimation;
    private final boolean immersive;
    final String extra;

    ShowMenuTask(BookBrowserFragment browser,
                 boolean noAnimation,
                 boolean immersive,
                 String extra) {
        this.fragment = browser;
        this.noAnimation = noAnimation;
        this.immersive = immersive;
        this.extra = extra;
    }

    @Override
    public void run() {
        if (fragment.mControl.canCloseMenu())
        {
            fragment.mControl.dissmiss(900000000);
        } else {
            // When the menu cannot open, the task gives up unless window 900000004 is showing; in
            // that case it is dismissed so the menu can take its place.
            if (!fragment.mControl.canOpenMenu()) {
                if (!fragment.mControl.isShowing(900000004))
                    return;
                else
                    fragment.mControl.dissmiss(900000004);
            }

            if (!noAnimation)
                SystemBarUtil.openNavigationBar(fragment.getActivity());
            fragment.beforeShowMenu();
            // Progress range and position come from the old bar, if any, before the assignment
            // below replaces it; with no old bar they stay 0.
            int maxValue = 0, minValue = 0, curProgress = 0;
            if (fragment.readMenuBar != null) {
                maxValue = fragment.readMenuBar.mMaxValue;
                minValue = fragment.readMenuBar.mMinValue;
                curProgress = fragment.readMenuBar.mCurProgress;
            }
            // A download prompt shows when the menu was opened for fly mode or the fragment needs
            // chapters; the loading marker is skipped in the fly case.
            boolean needDownLoad = fragment.mShowMenuForFly;
            needDownLoad = needDownLoad || fragment.needDownChapter();
            boolean hasLoading = fragment.mShowMenuForFly ? false : Util.hasTask(fragment.book);
            fragment.readMenuBar = new ReadMenu_Bar(fragment.getActivity(), fragment.book.getBookItem().mBookID, fragment.layoutCore.isCurtPageSupportWriteIdea() && !fragment.isFlyMode(), false);
            if (noAnimation) {
                fragment.readMenuBar.disableAnimation();// disableAnimation
            }
            fragment.readMenuBar.setHasTask(hasLoading);// downloading
            fragment.readMenuBar.setHasNeedDownChap(needDownLoad);// need download
            fragment.readMenuBar.setIsShowListen(UtilTools.isShowListen(fragment.book));// show
            // listen
            fragment.readMenuBar.setIsShowFloatWindow(TTSEntryUtils.isInTTS()
                    || (ABTestUtil.isBrowseTaskEnabled()
                    && (fragment.floatWindowEnabled || AudioPlayEntryUtils.isInitializing())));
            fragment.readMenuBar.setProgress(maxValue, minValue, curProgress);// process
            fragment.readMenuBar.setHasVipOrAssets(fragment.isPrivileged());// vip
            fragment.readMenuBar.isImmersive = immersive;// full screen
            fragment.readMenuBar.setAddBkVisible(!fragment.isAddedToShelf()
                    && !fragment.isHideAddBookshelf());// add book
            fragment.readMenuBar.setHasAddBkStatus(fragment.isAddedToShelf());// joined status
            fragment.readMenuBar.setShowWriteChapterComment(!fragment.isHideChapterComment());
            fragment.readMenuBar.setIsShowListenAndRead(ABTestUtil.isBrowseTaskEnabled() &&
                    !fragment.isListenAndReadDisabled()
                    && fragment.canListenAndRead()
                    && !TTSEntryUtils.isInTTS() && !fragment.floatWindowEnabled
                    && !AudioPlayEntryUtils.isInitializing());
            fragment.readMenuBar.setIsInListenAndReadMode(fragment.isInListenAndRead());
            fragment.readMenuBar.setIsCanshowGuide(fragment.readMenuBar.isShowListenAndRead() &&
                    fragment.showListenReadGuide);
            fragment.readMenuBar.setOnFloatClickListener(new FloatClickListener(this));
            // The fly listener is attached only when the menu was requested for fly mode and the
            // fragment is in that mode; mShowMenuForFly is cleared after showing.
            if (fragment.mShowMenuForFly && fragment.isFlyMode()) {
                fragment.readMenuBar.setFlyListener(new FlyingPageListener(this));
            }

            // Night is detected by the theme name prefix, separately from the isNightMode check
            // that picks the brightness pair below.
            boolean isNightTheme = ConfigMgr.getInstance().getReadConfig().mUseTheme
                    .startsWith("theme_bg_yejian");
            fragment.readMenuBar.setNightCheck(isNightTheme);
            // set brightness
            boolean autoBrightFlag;
            float brightFloat;
            if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                autoBrightFlag = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
                brightFloat = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
            } else {
                autoBrightFlag = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
                brightFloat = ConfigMgr.getInstance().getReadConfig().mBrightness;
            }
            // Brightness is stored as a fraction and passed as a truncated percent: 0.456 becomes
            // 45.
            int brightInt = (int) (brightFloat * 100);
            fragment.readMenuBar.initBright(brightInt, autoBrightFlag);
            fragment.readMenuBar.setListenerBright(new BrightnessListener(this));
            fragment.readMenuBar.setMenuOpenCloseListener(new MenuStateListener(this));
            fragment.setupReadMenu(fragment.readMenuBar);
            LOG.I("LOG", "----- mEnableShowSysBar:" + ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
            // When the config hides the system bar, it is re-enabled and recoloured while the menu
            // is open. The bar is padded by the menu head height (28 dp if that is not positive),
            // or by the status bar height in multi-window mode.
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                SystemBarUtil.setSystemBarEnabled(fragment.systemBarTint, true);

                SystemBarUtil.setNavigationBarColor(fragment.getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());

                fragment.activity.showSystemStatusBar();
                if (APP.isInMultiWindowMode == false) {
                    int topHei = IMenu.MENU_HEAD_HEI;
                    if (topHei <= 0)
                        topHei = (Util.dipToPixel2(28));
                    fragment.readMenuBar.setBarPadding(topHei);
                } else {
                    fragment.readMenuBar.setBarPadding(fragment.getStatusBarHeight(fragment.getActivity()));
                }
            }


            fragment.readMenuBar.setMenus(IMenu.initReadMenu());
            fragment.layoutCore.getPageContent();
            fragment.readMenuBar.setListenerWindowStatus(new WindowStatusListener(this));
            fragment.readMenuBar.setListenerMenuBar(new BookMenuBarListener(this));
            fragment.readMenuBar.setIWindowMenu(new WindowMenuListener(this));
            fragment.readMenuBar.setIRedPointListener(new RedPointListener(this));
            //add sensorsTrack
            try {
                JSONObject jsonObject = new JSONObject();
                fragment.putMainProgressInfo(jsonObject);
                jsonObject.put("position", "负一屏");
                MineRely.sensorsTrack("v3_get_Item", jsonObject);
            } catch (JSONException e) {
            }

            // All settings above must be applied before show, which places the bar under id
            // 900000000, the same id the close branch dismisses.
            fragment.mControl.show(900000000, fragment.readMenuBar);

            fragment.mShowMenuForFly = false;
            // Book types 10 and 24 show the pack order entry, and books that cannot cache chapters
            // hide the cache entry.
            if (fragment.book.getBookItem().mType == 10
                    || fragment.book.getBookItem().mType == 24) {
                fragment.readMenuBar.VISIBLEPackOrder();
            }
            if (!fragment.canCacheChapters()) {
                fragment.readMenuBar.setCacheGone();
            }

        }
    }
}
