package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import androidx.fragment.app.FragmentActivity;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.task.RedEnvelopesDataManager;
import com.torbedor.iReader.read.ui.bookEnd.BookEndRecommendBookView;
import com.torbedor.iReader.cartoon.CartoonReader;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ScreenUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.widget.LoginGuideController;
import java.util.ArrayList;

import app.ads.ChapterAdCache;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读主页面
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {

    public static String adReadEndLogTag = "ad_read_end_view_main";

    //==============================页面相关变量========================================================================
    Activity_BookBrowser_TXT activity;
    private String bookKey;
    private ReadDurationTracker readTimer;

    ReadMenu_Bar readMenuBar;

    //==============================阅读引擎变量========================================================================
    private IAdView adView;

    private IAdView adViewTop;

    private IAdView bookEndAdView; //章尾第三方广告

    private BookEndRecommendBookView bookEndView;
    private AdProxy adProxy;
    public LayoutCore layoutCore;
    private boolean needsBottomOffset;// 是否需要调整底部窗口位置
    private AbsWindow bottomWindow;// 底部弹出窗口

    private int bottomWindowOffset;// 记录底部窗口偏移量
    private RectF highlightRect;
    HighLighter highLighter;
    public ConfigChanger configChanger;
    private boolean isVertical;// 是否是竖排书
    private boolean hasMagazineFlag;
    String bookId;
    boolean hasUpdateNotify;
    /**
     * -1 marks a page size that has not been measured yet.
     */
    private int pageWidth = -1;//页宽
    private int pageHeight = -1;//页高
    boolean needReload;
    public LoginGuideController bottomPopup; // 底部弹框
    // 分页回调接口
    private JNIDividePageCallback dividePageCallback;
    /**
     * Index 0 is read as the left padding.
     */
    private int[] defaultPadding = new int[]{0, 0, 0, 0};// 默认边距
    // 底部信息条额外间距
    private int infobarGap = Util.dipToPixel2(6);
    private Rect adPadding;// 页面内边距
    private String bookName;
    private boolean activeFlag;
    public BaseBook book;
    /**
     * 上次开始阅读计时的时间
     */
    private long lastStartTime;

    private Rect pageRect;

    /**
     * Keyed by chapter index.
     */
    private SparseArray<RedEnvelopesTask> redEnvelopeTasks;


    /**
     * 全局参数设置界面
     */
    public void applyConfigToCore(LayoutCore layoutCore) {
        if (layoutCore == null)
            return;
        // 新配置
        ConfigMgr configMgr = ConfigMgr.getInstance();
        configMgr.load();
        Config_Read read = configMgr.getReadConfig();
        RenderConfig p = read.buildRenderConfig();
        // The move threshold is 1.5 times the system touch slop; for example, a slop of 8px gives
        // 12.
        layoutCore.setTouchMinMoveDistance((int) (ViewConfiguration.get(getActivity()).getScaledTouchSlop() * 1.5));
        layoutCore.setConfigEffectMode(read.mBookEffectMode);
        layoutCore.setConfigEnableFlag(read.getEnableFlag());
        // [配置]-1.背景颜色
        boolean bgUseImg = ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0 || isCurrentBookLocked();
        layoutCore.setConfigBg(p.getBgColor(), bgUseImg ? p.getBgImgPath() : p.getHoriBgImgPath(), p.isUseBgImgPath());

        // [配置]-2.字体颜色
        layoutCore.setConfigFontColor(p.getFontColor());
        // [配置]-3.行间距
        layoutCore.setConfigLineSpaceInnerPer(read.mRead_Style.lineSpace * 0.5f);
        layoutCore.setConfigLineSpacePer(read.mRead_Style.lineSpace);
        // [配置]-3.段间距
        layoutCore.setConfigSectSpaceInnerPer(read.mRead_Style.sectSpace);
        layoutCore.setConfigSectSpacePer(read.mRead_Style.sectSpace);
        // [配置]-4.自动滚屏类型
        layoutCore.setConfigScrollMode(read.mAutoScrollMode);
        // [配置]-5.自动滚屏速度
        layoutCore.setConfigScrollSpeed(read.mAutoScrollSpeed);
        // [配置]-6.字体
        layoutCore.setConfigFontFamily(read.mFontFamily);

        // 英文字体为“跟随中文”时使用中文字体
        layoutCore.setConfigFontEnFamily("跟随中文".equals(read.mFontEnFamily) ? read.mFontFamily : read.mFontEnFamily);
        // [配置]-7.字体默认尺寸
        layoutCore.setConfigDefFontSize(p.getDefFontSize());
        // [配置]-7.字体尺寸
        layoutCore.setConfigFontSize(p.getFontSize());
        // [配置]-7.信息条字体尺寸
        layoutCore.setConfigInfobarFontSize(p.getInfobarFontSize());
        // [配置]-8.高亮框大小
        layoutCore.setConfigActiveImageBorder(3.0f);
        // [配置]-9.四边距
        layoutCore.setConfigMargin(p.getMarginLeft(), p.getMarginTop(), p.getMarginRight(), p.getMarginBottom());
        layoutCore.setEnableAdInTTSMode(true);
        layoutCore.setEnableDrawAnotherTriggerRect(true);
        layoutCore.setEnableTTSPatchPageShow(true);

        // [配置]-10.内边距
        boolean isPortrait = true;
        boolean phoneHasNav = false;
        FragmentActivity activity1 = getActivity();
        if (activity1 != null && activity1 instanceof ActivityBase) {
            phoneHasNav  = ((ActivityBase)activity1).phoneHasNav();
            isPortrait = APP.isScreenPortrait;
        }
        // With a cutout, a hidden top bar, hidden system bar and an unlocked book, the top padding
        // becomes the cutout height. This also requires portrait or the top window of a split
        // screen, so text clears the notch.
        boolean topInfobar = ScreenUtil.hasCutout && !read.mEnableShowTopInfobar && !read.mEnableShowSysBar && !isCurrentBookLocked() && (isPortrait || (APP.isInMultiWindowMode && !APP.isInMultiWindowBottom));
        boolean bottomInfobar = ScreenUtil.hasCutout && !read.mEnableShowBottomInfobar && !phoneHasNav && !isCurrentBookLocked() && isPortrait;
        boolean rightInfobar = ScreenUtil.hasCutout  && !phoneHasNav && !isPortrait;
        // In landscape with a cutout, the left padding is at least 1.2 times defaultPadding[0].
        int paddingLeft = ScreenUtil.hasCutout && !isPortrait ? (int) Math.max(p.getPaddingLeft(), defaultPadding[0] * 1.2) : p.getPaddingLeft();
        int paddingTop = topInfobar ? ScreenUtil.cutoutHeight : p.getPaddingTop();
        // In landscape with a cutout and no navigation bar, the right padding is at least two
        // thirds of the cutout height. For example, a cutout height of 90 gives at least 60.
        int paddingRight = rightInfobar ? Math.max(ScreenUtil.cutoutHeight * 2 / 3, p.getPaddingRight()) : p.getPaddingRight();
        int paddingBottom = bottomInfobar ? ScreenUtil.cutoutHeight : p.getPaddingBottom();
        // The 14dp is added after the cutout choice, so it applies to every bottom padding.
        paddingBottom = paddingBottom+ Util.dipToPixel2(14);
        // adPadding must already be non-null here. It mirrors exactly the padding handed to the
        // core.
        adPadding.set(paddingLeft, paddingTop, paddingRight, paddingBottom);
        layoutCore.setConfigPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // 中部分割线
        layoutCore.setConfigMiddleRidge(Util.dipToPixel(APP.getAppContext(), read.mMiddleRidgeWidth));
        layoutCore.setConfigLowMemory(DeviceInfor.isLowMemory(getActivity()));
        // [配置]-11.上下信息条
        int headerLineEnd = p.getTopInfoBarHeight();
        // With the system bar hidden, the header reaches down past the status bar. This applies in
        // portrait or in the top window of a split screen.
        if (ScreenUtil.hasCutout  && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && (APP.isScreenPortrait || (APP.isInMultiWindowMode && !APP.isInMultiWindowBottom))){
            headerLineEnd += getStatusBarHeight(getActivity());
        }
        // This branch adds infobarGap (6dp) below the bottom info bar only on portrait Vivo
        // devices with a cutout and no navigation bar.
        if (ScreenUtil.hasCutout && Util.isVivoPhone() && isPortrait && !phoneHasNav) {
            layoutCore.setConfigInfobarH(headerLineEnd,
                    p.getBottomInfoBarHeight() + infobarGap);
        } else {
            layoutCore.setConfigInfobarH(headerLineEnd,
                    p.getBottomInfoBarHeight());
        }

        // 调整导航相关

        adjustNavigationLayout();
        // [配置]-12.是否竖排布局
        if (book != null && book.isBookOpened()) {
            isVertical = book.isVerticalLayout();
        } else {
            isVertical = read.mIsVLayout;
        }
        // 设置竖排渲染配置。
        layoutCore.setConfigIsVerticalLayout(isVertical);
        // pageWidth and pageHeight are still -1 until the page has been measured.
        if (highLighter != null) {
            highLighter.setIsVertical(isVertical);
            highLighter.setCurrentWidth(pageWidth, pageHeight);
        }
        layoutCore.setEnableHighlight(!isToufangHtml());//投放html页面屏蔽划线

        // [配置]配置改变类
        configChanger = new ConfigChanger(layoutCore);
        applyThemeChange(read.mRead_Theme.themeName);
        applyBackground(p.getBgColor(), p.isUseBgImgPath2(), p.getBgImgPath());


        configChanger.setOnThemeChangeListener(new ConfigChanger.ThemeChangeListener() {

            @Override
            public void onThemeChanged(String theme) {
                applyThemeChange(theme);
                getHelper().refreshTheme();
                getBookHelper().refreshTheme();
                if(bookEndView != null) {
                    bookEndView.onNightModeChanged();
                }
                AdUtil.onThemeChangeAd(bookEndAdView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.styleParams);
                updateStatusBarColor();
            }
        });

        // In real-book mode the back icon also moves in by the left margin. With a cutout it never
        // starts left of cutoutMinLeft.
        float left = ConfigMgr.getInstance().getReadConfig().mEnableRealBook ? paddingLeft + p.getMarginLeft() : paddingLeft;
        if (ScreenUtil.hasCutout) {
            left = Math.max(ScreenUtil.cutoutMinLeft, left);
        }
        float right = APP.getResources().getDimensionPixelSize(R.dimen.read_page_back_icon_width) + left + Util.dipToPixel4(1);
        float top = JNIPaintInfobar.getBackIconRectTop(headerLineEnd, APP.getResources().getDimensionPixelSize(R.dimen.read_page_top_info_text_size));
        float bottom = APP.getResources().getDimensionPixelSize(R.dimen.read_page_back_icon_height) + top;
        // 初始化返回框区域
        layoutCore.setInformationReturnRectParam(new RectF(left, top, right, bottom));
        // The idea box is centred horizontally on the page. For example, pageWidth 1080 and a box
        // width of 200 give left 440 and right 640.
        float idea_left = (pageWidth <= 0 ? DeviceInfor.DisplayWidth(getActivity()) : pageWidth - APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width)) / 2;
        float idea_right = APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width) + idea_left;
        // Until pageHeight is measured, the display height is used, minus the status bar when the
        // system bar is shown. The idea box then sits one bottom info bar height above this edge.
        float idea_bottom = (pageHeight <= 0 ?  DeviceInfor.DisplayHeight(getActivity()) - ((ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar)? Util.getStatusBarHeight() : 0) : pageHeight);
        float idea_top = idea_bottom - p.getBottomInfoBarHeight();
        // 初始化想法框区域
        layoutCore.setInformationIdeaRectParam(new RectF(idea_left, idea_top, idea_right, idea_bottom));
        layoutCore.setEnableSerialFullProgress(ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode == 0);
        // [配置]-13.开启广告模式
        layoutCore.setEnableAdMode(true);
        layoutCore.setConfigLanguage(read.mLanguage ? 1 : 0);
        layoutCore.setEnableSendPageTurnMsg(true);
        layoutCore.setUseNewHighLighterStyle(true);
        layoutCore.setEnablePageTurnScrollAction(true);
        layoutCore.setConfigPageTurnCoverShadowParams(0x12000000, 0x00000000, 0.035f);
        layoutCore.setConfigPageTurn3DShadowParams(0x1A000000, 0x00000000, 15, 0.15f);

        // Title alignment and margins are applied only to unlocked books.
        if (!isCurrentBookLocked()) {
            layoutCore.setTitleHAlign(0);
            layoutCore.setTitleTopMargin(2, 0.0f);
            layoutCore.setTitleBottomMargin(2, 1.0f);
        }

    }

    public boolean hasBookEndContent() {
        boolean isHaveData = true;
        // While a chapter is loading, the answer comes from the end-of-book ad view. A null reply
        // or a missing flag means no content. Otherwise a failed book end view means no content.
        // With neither view present the result stays true.
        if (isLoadingChapter()) {
            if (bookEndAdView != null) {
                Bundle inBundle = new Bundle();
                inBundle.putString("transact_command", "command_have_data");
                Bundle outBundle = bookEndAdView.transact(inBundle, null);
                if (outBundle == null || !outBundle.getBoolean("param_is_have_data", false)) {
                    isHaveData = false;
                }
            }
        } else {
            if (bookEndView != null) {
                isHaveData = !bookEndView.isLoadFailed();
            }
        }
        return isHaveData;
    }


    public String getPageName() {
        return bookName;
    }

    public RedEnvelopesTask getRedEnvelopeTask(int chapterIndex) {
        if (isReadingBusy()) {
            showTipDialog("RedEnvelopesTask", "横屏，不支持/：自动翻页，不支持/:滑动翻页，不支持/:TTS，不支持 --不展示红包");
            return null;
        }

        // Tasks are cached per chapter index, and redEnvelopeTasks must be non-null. A freshly
        // fetched task is reset to not completed and is not put into the cache here.
        RedEnvelopesTask curTask = redEnvelopeTasks.get(chapterIndex);
        if (curTask != null) {
            showTipDialog("RedEnvelopesTask", "当前章尾红包金币任务：-------复用之前获取到的红包-------");
            return curTask;
        }
        RedEnvelopesTask task = (RedEnvelopesTask) RedEnvelopesDataManager.getInstance().getTask(31);
        if (task == null) {
            showTipDialog("RedEnvelopesTask", "当前章尾红包金币任务：没有可执行的任务");
            return null;
        }
        showTipDialog("RedEnvelopesTask", "当前章尾红包金币任务：" + task.toString());
        task.isCompleted = false;
        return task;
    }


    /**
     * 购买本章下载
     */
    public void buyChapterDownload() {
        if (needDownChapter()) {
            showQuitRecommend(getChannelName(), "VIDEODOWNLOAD", false);
        } else {
            APP.showToast(R.string.chap_download_buy_fail);
        }
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the resource is absent, so the height falls back to 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 是否是横屏
     *
     * @return
     */
    public boolean isLandscape() {
        // Only the fixed and sensor landscape requests count; other orientation values return
        // false.
        int orientation = activity.getRequestedOrientation();
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    /**
     * 刷新底部弹框
     */
    public void repaintOnUiThread() {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // bottomPopup must be non-null by the time this runs on the UI thread.
                bottomPopup.refresh();
            }
        });
    }

    public void startReadDuration() {
        if (readTimer == null) {
            return;
        }
        // This counts as a repeat call only when 0 < elapsed < 2000 ms since lastStartTime. For
        // example, 1500 ms elapsed while the tracker is reading returns early, but 2500 ms
        // restarts the timer. While lastStartTime is still 0 the elapsed time is huge, so the
        // timer always starts.
        boolean isDoubleClick = (System.currentTimeMillis() - lastStartTime) > 0 && (System.currentTimeMillis() - lastStartTime) < 2000;
        if (readTimer.isInReading() && isDoubleClick) {
            LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", "当前计时正在进行，2000ms内频繁调用了start");
            return;
        }
        startReadTimer(0L);
    }

    public void toggleUpdateNotify() {
        if (StringUtil.isEmpty(bookId))
            return;
        // set=0 turns notification off when it is currently on; set=1 turns it on.
        final String url = URL.URL_CHANGE_UPDATE_NOTIFY + "&bookId=" + bookId + "&set=" + ((hasUpdateNotify) ? 0 : 1);
        final PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int key, Object obj, Object... objects) {
                final String msg = String.valueOf(obj);
                // Only keys 5 and 0 are handled; any other event is ignored without a toast.
                switch (key) {
                    case 5:
                        // String.valueOf never returns null; a null obj becomes the text "null".
                        // That text fails JSON parsing and shows the failure toast.
                        if (msg != null) {
                            try {
                                JSONObject json = new JSONObject(msg);
                                if (json.optInt("code") == 0) {
                                    JSONObject jhr = json.optJSONObject("body");
                                    if (jhr != null) {
                                        // The stored flag takes the server's reported state, not
                                        // the value that was requested. A missing body keeps the
                                        // old flag, but the toast still reports it.
                                        hasUpdateNotify = jhr.optBoolean("state");
                                        CartoonReader.saveUpdateNotifyState(bookId, hasUpdateNotify);
                                        if (book != null && book.getBookItem() != null) {
                                            reportUpdateNoticeClick(bookId, book.getBookItem().mName, hasUpdateNotify);
                                        }
                                    }
                                    // Toasts are posted through the application handler rather
                                    // than shown from inside the HTTP callback.
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        public void run() {
                                            APP.showToast(hasUpdateNotify ? R.string.toast_update_notify_on : R.string.toast_update_notify_off);
                                        }
                                    });
                                } else {
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        public void run() {
                                            APP.showToast(R.string.toast_update_notify_failed);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    public void run() {
                                        APP.showToast(R.string.toast_update_notify_failed);
                                    }
                                });
                            }
                        }
                        break;
                    case 0:
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            public void run() {
                                APP.showToast(R.string.open_book_drm_no_net);
                            }
                        });
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), listener, null);
    }

    public boolean shouldShowReadPageAd() {
        return AdUtil.isShowReadPageAd(AdUtil.isShowReadPageAd(adViewTop, getDefaultAdBundle()));
    }

    public void recordChapterRec() {
        // book must be non-null whenever getBookId2() is positive, because its item and position
        // are read.
        if (getBookId2() > 0) {
            ChapterRecBookManager.RecordBookInfo info = new ChapterRecBookManager.RecordBookInfo(getBookId2(),
                    getBookName(), null);
            info.setBookItem(book.getBookItem());
            info.setCurrentReadPosition(book.getPosition());
            ChapterRecBookManager.getInstance().recordInfo(info);
        }
    }


    public long getLastReadDuration() {
        long time = 0;
        if (readTimer == null) {
            return time;
        }
        return readTimer.getSessionTodayDuration();
    }

    public void resetPageAdCount() {
        AdUtil.resetChangePageCount(adView, "PAGES");
    }

    protected void loadReadEndAd() {
        // The checks run in order, and each early exit records its own reason value and hides the
        // layout. A later check never runs once an earlier one exits.
        if (isAssetBook()) {
            if (PluginRely.isDebuggable()) {
                LOG.I(adReadEndLogTag, "是资产");
            }
            AdUtil.setNoLoadAdReason(adProxy, "READEND", 5);
            hideReadEndLayout();
            return;
        }
        if (ChapterAdCache.getInstance().isNoAdChapter(book.getCurChapIndex() + 1)) {
            if (PluginRely.isDebuggable()) {
                LOG.I(adReadEndLogTag, "免章节广告readend");
            }
            AdUtil.setNoLoadAdReason(adProxy, "READEND", 6);
            hideReadEndLayout();
            return;
        }
        if (!AdUtil.isShowAdByNewBookProtect(adProxy, "READEND", getBookId2())) {
            if (PluginRely.isDebuggable()) {
                LOG.I(adReadEndLogTag, "新书保护机制，隐藏广告");
            }
            AdUtil.setNoLoadAdReason(adProxy, "READEND", 7);
            hideReadEndLayout();
            return;
        }
        // Unlike the duration getters, this line does not null-check readTimer.
        boolean isShowAd = AdUtil.isShowPageAd(adProxy, "READEND", getChapIndexForUi(), readTimer.getSessionTodayDuration());
        if (PluginRely.isDebuggable()) {
            LOG.I(adReadEndLogTag, "底部 banner是否显示isShowAd=" + isShowAd);
        }
        if (isShowAd) {
            showReadEndAd();
        } else {
            hideReadEndLayout();
        }
    }

    public long getTotalReadDuration() {
        if (readTimer == null) {
            return 0;
        }
        return readTimer.getTodayTextDuration();
    }


    protected void loadAds() {
        // The end-of-page ad is decided first. The page ad is only hidden here and never shown.
        loadReadEndAd();
        logAdShowState();
        boolean isShowAd = AdUtil.isShowAd(adProxy, "PAGES");
        if (PluginRely.isDebuggable()) {
            LOG.I(adReadEndLogTag, "插页是否显示isShowAd=" + isShowAd);
        }
        if (!isShowAd) {
            hideAd();
        }
    }

    public float getAdHeight() {
        // 182.67dp is returned when there is no top ad view and otherwise passed to AdUtil as the
        // default.
        float height = Util.dipToPixel4(182.67f);
        if(adViewTop == null) {
            return height;
        }
        return AdUtil.getAdHeight(adViewTop, height);
    }



    public ArrayList<View> getTopViews() {
        ArrayList<View> topViews = new ArrayList<>();
        if (readMenuBar != null && readMenuBar.getTopView() != null) {
            topViews.add(readMenuBar.getTopView());
        }
        return topViews;
    }



    public RectF getReturnRect() {
        return highlightRect;
    }

    public void adjustWindowInsets(View rootView) {
        try {
            // The status bar background is made transparent before the content check. Any failure
            // there is only printed.
            if (rootView instanceof ViewGroup) {
                View statusBarBackgroundView = rootView.findViewById(android.R.id.statusBarBackground);
                if (statusBarBackgroundView != null) {
                    statusBarBackgroundView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rootView == null || rootView.findViewById(android.R.id.content) == null) {
            return;
        }
        // 调整bottomWindow的位置，保持与底部的偏移量
        if (bottomWindow != null && bottomWindow.getBottomView() != null) {
            // When the offset is not needed, the bottom window stays where it is for this pass.
            if (!needsBottomOffset) { // 忽略本次调整
                return;
            }
            if (bottomWindowOffset == 0) {
                // The offset between the wrapper bottom and the bottom view is measured once, on
                // the first pass where it is still 0, and then kept. For example, wrapper bottom
                // 1000 and view bottom 900 give an offset of 100. If the wrapper later grows to
                // 1080, the view is shifted by 1080 - 100 - 900 = 80. A measured offset of 0 is
                // measured again on the next pass.
                bottomWindowOffset = bottomWindow.getBottom() - bottomWindow.getBottomView().getBottom();
            }
            int bottomView_bottom = bottomWindow.getBottomView().getBottom();
            int wrapper_bottom = bottomWindow.getBottom();
            bottomWindow.getBottomView().offsetTopAndBottom(
                    wrapper_bottom - bottomWindowOffset - bottomView_bottom);
        }
    }


    public void restoreSystemStatusBar() {
        // This applies only on API 18 (JELLY_BEAN_MR2) with the system bar hidden.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2 && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            activity.showSystemStatusBar();
        }
    }
    public View detachAdView(final IAdView adView) {
        View view = null;
        // A non-View adView returns null. The parent is assumed to be a ViewGroup.
        if (adView instanceof View) {
            view = (View) adView;
            ViewParent vp = view.getParent();
            if (vp != null) {
                ((ViewGroup) vp).removeView(view);
            }
        }
        return view;
    }
}
