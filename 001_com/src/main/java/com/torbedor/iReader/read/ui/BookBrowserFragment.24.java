package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.ClipboardManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.View.box.PointOutFloatLayout;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.guide.GuideView2;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Config.ThemeEntry;
import com.torbedor.iReader.read.HighLine.TaggingLayout;
import com.torbedor.iReader.read.HighLine.TaggingView;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSDoubleClickTipsView;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSReturnToTTSView;
import com.torbedor.iReader.read.util.ChapterStatsReporter;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.SystemBarChecker;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.ExtensionItemListener;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ListenerFont;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowReadMenuSetting;
import com.torbedor.iReader.ui.window.WindowSite;
import java.util.Map;

import app.threadpool.FetcherExecutor;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, BookBrowserCallback {
    private BookHighLight highLight;
    private GuideView2 guideHelper;
    SystemBarTintManager systemBarTint;
    ChapterRecBookManager.RecordBookInfo recordBookInfo;
    String bookId;
    TTSDoubleClickTipsView ttsDoubleClickTips;
    private TTSReturnToTTSView ttsReturnView;
    private boolean pending;
    private PointOutFloatLayout pointOutLayout;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    private boolean handled;
    private AlertDialog alertDialog;
    public BookView bookView;
    private boolean enabled;
    private boolean active;
    private String pendingText;
    private String extraText;
    /**
     * Holds the open read menu while it is shown, and is cleared when it closes.
     */
    private WindowBase currentWindow;
    boolean hasAddedToShelf;
    private Rect selectionRect;
    public BaseBook book;
    /**
     * Set elsewhere and consumed when the read menu closes.
     */
    boolean brightnessChanged = false;
    public String bookType = "";

/***
 * 显示阅读菜单
 ***/
final void showReadMenu()
{
    // The menu needs at least one layout, theme and style. If any list is empty, the menu is not
    // opened at all.
    if (ConfigMgr.getInstance().getLayouts().size() == 0 || ConfigMgr.getInstance().getThemes().size() == 0
        || ConfigMgr.getInstance().getStyles().size() == 0)
    {
        return;
    }
    final WindowReadMenuSetting windowMenu = new WindowReadMenuSetting(getActivity(), book);
    windowMenu.isImmersive = isImmersiveMode();
    currentWindow = windowMenu;
    windowMenu.setParams(isBookFinished2(), !isLandscape());
    // The night flag is derived from the theme name prefix before the menu reads it.
    if (ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian"))
    {
        ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
    }
    else
    {
        ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
    }
    // The style recommendation is only recorded for day themes.
    if(!ConfigMgr.getInstance().getReadConfig().isNightMode())
    {
        ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
    }
    String typeface = configChanger.getRenderConfig().getFontFamilyShowName();
    if (typeface == null || typeface.equals(""))
    {
        typeface = "系统默认";
    }
    windowMenu.initFontInfo(configChanger.getRenderConfig().getFontSize(), typeface, new ListenerFont()
    {

        @Override
        public void onChangeFontSize(int step)
        {
            configChanger.sizeTo(step);

            ArrayMap<String, String> maps = new ArrayMap<String, String>();
            maps.put("val", String.valueOf(step));
            BEvent.event("bkmu0501", maps);
        }

        @Override
        public void onChangeFont(String name)
        {

        }

        @Override
        public void gotoSettings()
        {

        }

        @Override
        public void tryLoadFont()
        {
            // Closes this menu (same id as the show call at the end). The font screen is started
            // 300 ms later on the handler, not inline.
            mControl.dissmiss(900000001);
            final BookBrowserFragment self = BookBrowserFragment.this;
            self.getHandler().postDelayed(new Runnable()
            {
                public void run()
                {
                    Plugin.startFont(self.getActivity(), null, 18, self.isBookFinished2());
                }
            }, 300L);
        }

        @Override
        public boolean changeHVLayout(boolean isVLayout)
        {
            return true;
        }

        @Override
        public boolean changeLanguage(boolean fan)
        {
            return true;
        }
    });
    windowMenu.initThemeInfo(ConfigMgr.getInstance().getReadConfig().mUseTheme, ConfigMgr.getInstance().getThemes());
    windowMenu.setListenerStyleItem(new ExtensionItemListener()
    {
        @Override
        public boolean onItemSelected(final ThemeEntry theme, final int id)
        {
            if (Util.inQuickClick())
                return false;
            if (theme == null)
            {
                return false;
            }
            // Captured before the theme changes, so the day branch passes the mode that was active
            // before the switch.
            boolean oldNightMode = ConfigMgr.getInstance().getReadConfig().isNightMode();
            // Only id 1 applies a theme. Other ids are reported as handled without any change.
            if (id == 1)
            {

                fadeOutPageSnapshot(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        final boolean isNightModel;

                        // The user theme opens the custom background picker instead of applying a
                        // theme key. The background refresh below still runs.
                        if (theme.themeKey.equalsIgnoreCase("theme_user"))
                        {
                            showCustomBackgroundTheme();
                        }
                        else
                        {
                            // Compared before themeTo runs, so the profile is only updated when a
                            // different theme is picked.
                            if (!theme.themeKey.equals(ConfigMgr.getInstance().getReadConfig().mUseTheme))
                            {
                                SensorsDataHelper.profileSetOne("reading_color_selected", ConfigMgr.getThemeEventValue(theme.themeKey));
                            }

                            SensorsDataHelper.trackReadSetting(getBookIdString(), "book", "阅读设置", ConfigMgr.getThemeEventValue(theme.themeKey));

                            configChanger.themeTo(theme.themeKey, isCurrentBookLocked());
                            // Night themes first switch the read config to night, then pass the
                            // negated new mode as the third argument.
                            if (theme.themeKey.startsWith("theme_bg_yejian"))
                            {
                                ConfigMgr.getInstance().getReadConfig().changeReadNight(theme.themeKey);
                                if (configChanger != null)
                                {
                                    isNightModel = ConfigMgr.getInstance().getReadConfig().isNightMode();
                                    configChanger.enableNightMode(true, book.isFineBook(), !isNightModel);
                                }

                            }
                            else
                            {
                                ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);

                                if (configChanger != null)
                                {
                                    configChanger.enableNightMode(false, book.isFineBook(), oldNightMode);
                                }


                            }

                            ChapterStatsReporter.reportSettingChange(getBookIdString(), "background_color", theme.themeKey);

                            // 切换主题色时修改底部虚拟按键颜色
                            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar)
                            {
                                SystemBarUtil.setNavigationBarColor(getActivity().getWindow(),
                                        ReadMenuAdapter.getNavigationBarColor());
                            }

                            updateStatusBarMode();
                        }

                        updateBackground(configChanger.getRenderConfig().getBgColor(),
                                configChanger.getRenderConfig().isUseBgImgPath2(),
                                configChanger.getRenderConfig().getBgImgPath());
                        if (layoutCore != null)
                        {
                            layoutCore.reloadChapterPatchItem(false);
                        }
                        if (pointOutLayout != null)
                        {
                            pointOutLayout.notifyDayNightThemeChange();
                        }

                        refreshTtsReturnView();
                    }
                });
            }

            return true;
        }
    });

    windowMenu.initPageEffectInfo(ConfigMgr.getInstance().getReadConfig().mBookEffectMode, new View.OnClickListener()
    {


        @Override
        @SensorsDataInstrumented
        public void onClick(View v)
        {

            // The tag is an Integer page-effect type. Type 3 is scroll mode (see readModeTo
            // below).
            int type = (Integer)v.getTag();
            if (type == 3)
            {
                ChapterStatsReporter.reportSettingState(getBookIdString(), "turn_page", String.valueOf(type), shouldBlockReading(false));
            }
            else
            {
                ChapterStatsReporter.reportSettingChange(getBookIdString(), "turn_page", String.valueOf(type));
            }

            SensorsDataHelper.trackReadSetting(getBookIdString(), "book", "阅读设置", getFlipModeName(type));
            
            boolean enableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
            Configuration mConfiguration = getResources().getConfiguration();
            boolean land = false;
            if (mConfiguration != null)
            {
                land = (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE);
            }
            // In landscape two-page mode only type 1 is allowed. Every early return also calls
            // trackViewOnClick, since the instrumented handler reports the click only there.
            if (type != 1 && land && enableTwoPage)
            {
                APP.showToast(APP.getString(R.string.hs_two_page_not_scroll_page));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (type == 3)
            {
                BehaviorLogger.logScrollPageClick(book.getBookItem().mName, bookId, shouldBlockReading(false), v.isSelected());

                // Scroll mode is refused, in this order: if the gate window was shown (the menu is
                // closed), for vertical layout, on a fee page and for fine books.
                if (!checkAndShowWindow(-1, "book_menu_slide"))
                {
                    windowMenu.closeWithoutAnimation();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (book.isVerticalLayout())
                {
                    APP.showToast(APP.getString(R.string.vertical_layout_not_import_Flipreading));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (layoutCore.isHtmlFeePageCur())
                {
                    APP.showToast(APP.getString(R.string.book_pre_read_scroll_page));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (book.isFineBook())
                {
                    APP.showToast(APP.getString(R.string.book_not_scroll_page));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

            }

            windowMenu.setPageItemSelector(v);

            ArrayMap<String, String> maps = new ArrayMap<String, String>();
            maps.put("set", String.valueOf(type));
            BEvent.event("mu050804", maps);

            if (type == 3)
            {
                // A patch page on screen is removed before switching to scroll mode.
                if (layoutCore != null && layoutCore.isPatchPageCur())
                {
                    removeCurtPatchPage(false);
                }
            }

            // The effect is changed before the read mode, and updateReadMode runs after both.
            configChanger.turnBookEffectTo(type, book.isFineBook());

            if (type == 3)
            {
                configChanger.readModeTo(Config_Read.ReadMode.Scroll);
            }
            else
            {
                configChanger.readModeTo(Config_Read.ReadMode.Read);
            }

            updateReadMode(false);

            SensorsDataHelper.profileSetOne("turning_page", String.valueOf(type));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    });


    windowMenu.setButtomClickListener(new View.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v)
        {

            String tag = (String) v.getTag();
            if ("AUTO_PAGE".equals(tag))
            {
                SensorsDataHelper.trackReadSetting(getBookIdString(), "book", "阅读设置", "自动翻页");

                ChapterStatsReporter.reportFeatureClick(getBookIdString(), "autoflip", shouldBlockReading(false));

                // If the gate window is shown, auto paging is not started and the menu stays open.
                if (!checkAndShowWindow(-1, "book_menu_auto"))
                {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                TaskMgr.getInstance().addFeatureTask(11);
                removeCurtPatchPage(false);
                showAutoScrollTipIfNeeded();

                // try to start auto scroll
                layoutCore.onTryStartAutoScroll();
                // On a fee page the menu is left open and only the toast is shown.
                if (layoutCore.isHtmlFeePageCur())
                {
                    // 网页读书转自动阅读提示信息
                    APP.showToast(R.string.book_pre_read_auto_scroll);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                windowMenu.closeWithoutAnimation();
                // These toasts come after the start attempt and the menu close.
                if(layoutCore.isTwoPage())
                {
                    APP.showToast(APP.getString(R.string.double_flip_not_import_autoreading));
                }
                else if(book.isVerticalLayout())
                {
                    APP.showToast(APP.getString(R.string.vertical_layout_not_import_autoreading));
                }
            }
            else if ("ADJUST_SCREEN".equals(tag))
            {
                windowMenu.closeWithoutAnimation();
                toggleLandscape();
            }
            else if ("PROTECT_EYES".equals(tag))
            {
                // Reported from the value before toggling: "eyeshield_off" when protection is
                // currently on.
                ChapterStatsReporter.reportAction(getBookIdString(), ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "eyeshield_off" : "eyeshield_on");
                Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);

                windowMenu.updateEyeStatus();
            }
            else if ("MORE_SETTING".equals(tag))
            {
                windowMenu.close();
                openReadSettings();
            }
            else if ("ADJUST_STYLE".equals(tag))
            {
                showAdjustSpacingWindow();
            }

            // Reached by every tag except an early return in AUTO_PAGE, which reports by itself.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    });


    windowMenu.setListenerWindowStatus(new ListenerWindowStatus()
    {
        @Override
        public void onOpened(int id)
        {
            ChapterStatsReporter.reportShow("19-202-300-400-501-e", getBookIdString(), "reading_toolbar");
        }

        @Override
        public void onClosed(int id)
        {
            // A brightness change is reported once per menu session, and the flag is reset before
            // reporting.
            if (brightnessChanged)
            {
                brightnessChanged = false;
                Map<String, String> map = new ArrayMap<String, String>();
                map.put("bar", "mutil");
                map.put("page_type", "reading");
                map.put("cli_res_type", "change_brightness");
                map.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                map.put("book_type", bookType);
                BEvent.clickEvent(map, true, null);
            }

            SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());

            // Only guide type 19 is dismissed with the menu.
            if (guideHelper != null && guideHelper.getType() == 19)
            {
                guideHelper.dismiss();
            }
            // Clears the open-menu reference set when the menu was shown.
            currentWindow = null;
        }
    });
    mControl.show(900000001, windowMenu);
}

/**
 * Builds the catalog on the fetcher executor and calls the callback on the UI thread. The callback
 * is not called when buildCatalog2 throws an Error.
 */
private void loadDataAsync(final DataCallback callback)
{
    FetcherExecutor.getExecutor().execute(new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                final boolean success = buildCatalog2();
                PluginRely.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onSuccess(success);
                    }
                });
            }
            catch (Error throwable)
            {
            }
        }

    });
}

public interface DataCallback{
    void onSuccess(boolean isSuccess);
}

private void applyBarPadding(ReadMenu_Bar bar)
{
    if (bar == null)
        return;
    // With the system bar disabled, the tint is turned off and the bar gets no top padding.
    // Otherwise it is padded by the status bar height.
    if (SystemBarChecker.shouldDisableSystemBar())
    {
        SystemBarUtil.setSystemBarEnabled(systemBarTint, false);
        bar.setBarPadding(0);
    }
    else
    {
        int statusBarHeight = getStatusBarHeight(getActivity());
        bar.setBarPadding(statusBarHeight);
    }
}

private void cleanupRecordBook()
{
    ChapterRecBookManager.RecordBookInfo recordInfo =
            ChapterRecBookManager.getInstance().findRecordInfoById(getBookId2());
    // Removes the book from the shelf only when there is no record book, a record exists for this
    // id, the book is non-null, and neither the fragment nor the record has added it to the shelf.
    if (!ChapterRecBookManager.getInstance().hasRecordBook()
            && recordInfo != null && !hasAddedToShelf && !recordInfo.isHasClickAddToBookShelf()
            && book != null)
    {
        ChapterRecBookManager.getInstance().justDeleteBookFromBookShelf(book.getBookItem());
    }
    // Compared by reference: the shared back record is cleared only if it is this fragment's own
    // record.
    if (recordBookInfo != null
            && recordBookInfo == ChapterRecBookManager.getInstance().getCurrentBackRecordBookInfo()) {
        ChapterRecBookManager.getInstance().setCurrentBackRecordBookInfo(null);
    }
}

private void copyHighlightContent()
{
    // A selected highlight's summary takes precedence over the layout core's selected text.
    String str = highLight != null ? highLight.summary :
            layoutCore.getHighlightContentContainLineBreak(-1, 0);
    if (ConfigMgr.getInstance().getReadConfig().mLanguage)
        str = core.convertStrFanJian(str, 1);

    ClipboardManager clipboard = null;
    // Any failure while copying is printed and skipped. The toast shows only after setText
    // succeeds, and the highlight is cleared in every case.
    try
    {
        clipboard = (ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(str);

        APP.showToast(getResources().getString(R.string.content_copy));
    }catch (Throwable e){
        e.printStackTrace();
    }

    clearHighLight();
}

    private boolean isImmersiveMode() {
        return ConfigMgr.getInstance().getReadConfig().isImmersive();
    }

    private void refreshTtsViews() {
        // Only views attached to a parent are refreshed for day or night.
        if (ttsDoubleClickTips != null && ttsDoubleClickTips.getParent() != null) {
            ttsDoubleClickTips.refreshNightDay();
        }
        if (ttsReturnView != null && ttsReturnView.getParent() != null) {
            ttsReturnView.refreshNightDay();
        }
    }


    private final void showTaggingPopup(String str, Rect anchor, View.OnClickListener onClickListener) {
        int winW = bookView.getMeasuredWidth(), winH = bookView.getMeasuredHeight();
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_margin_15);
        int smallPadding = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
        
        int maxW = DeviceInfor.DisplayWidth(getActivity()) - padding * 4;
        TaggingLayout layout = new TaggingLayout(getActivity());
        TaggingView taggingView = new TaggingView(getActivity().getApplicationContext(), str, maxW);
        
        // PW is the text width plus a horizontal padding on each side. PH adds a small padding
        // above and below plus the triangle height, so the triangle is part of the popup's height.
        int PW = taggingView.mWidth + padding * 2, PH = taggingView.mHeight + smallPadding * 2 + layout
                .getTriangleHeight();
        // Center the popup over the anchor and sit it 5 px above it. Example: anchor left 100,
        // right 300, PW 160 gives x = 200 - 80 = 120.
        int x = anchor.left + (anchor.right - anchor.left) / 2 - PW / 2, 
            y = anchor.top - PH - 5;
        
        float windowPivotY = 1.0f;

        int triangleWidth = layout.getTriangleWidth();
        
        // Clamp horizontally. Off the left edge snaps to one padding. Past the right edge ends one
        // padding before winW.
        if (x < 0) {
            x = padding;
        } else if (x + PW > winW) {
            x = winW - PW - padding;
        }
        // Triangle offset inside the popup, so that its center stays on the anchor center after x
        // is clamped. Example: center 200, triangle width 20, x 120 gives tx = 200 - (10 + 120) =
        // 70.
        int tx = anchor.left + (anchor.right - anchor.left) / 2 - (triangleWidth / 2 + x);
        layout.setTriangle(tx, true);
        
        // The popup does not fit above the anchor. Here y first becomes the free space above the
        // anchor and is compared with the free space below.
        if (y < 0) {
            y = anchor.top - 5;
            
            int bottom = anchor.bottom;
            int belowHeight = winH - bottom - 5;
            // More room below: flip the triangle, grow the popup from its top (pivot 0), cap its
            // height to the space below and place it at the anchor bottom.
            if (y < belowHeight) {
                layout.setTriangle(tx, false);
                windowPivotY = 0.0f;
                PH = belowHeight <= PH ? belowHeight : PH;
                y = bottom;
            } else {
                // More room above: cap the height to the space above and place the popup directly
                // on the anchor top, without the 5 px gap.
                if (y <= PH) {
                    PH = y;
                }
                y = anchor.top - PH;
            }
        }
        
        ScrollView scrollView = new ScrollView(getActivity());
        // Width is fixed to maxW and height wraps the content (-2), so long text scrolls inside
        // the capped PH.
        scrollView.setLayoutParams(new WindowManager.LayoutParams(maxW, -2));
        scrollView.addView(taggingView);
        scrollView.setVerticalScrollBarEnabled(false);

        layout.addView(scrollView);
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setPadding(padding, smallPadding, padding, smallPadding);
        
        if (onClickListener != null) {
            taggingView.setOnClickListener(onClickListener);
        }
        WindowSite windowSite = new WindowSite(getActivity().getApplicationContext(), x, y, PW, PH);
        // Horizontal pivot is the anchor center as a fraction of the popup width. Example: (200 -
        // 120) / 160 = 0.5.
        windowSite.setWindowPivotY(windowPivotY, (anchor.left + (anchor.right - anchor.left) / 2 - x) * 1.f / PW);
        windowSite.setBodyView(layout);
        mControl.show(900000002, windowSite);
    }
    
    /**
     * Returns false without dismissing on a quick repeat click. Otherwise returns true, even for a
     * null dialog or a failed dismiss; a failure is logged and reported as a custom crash.
     */
    private boolean dismissDialogSafely(AlertDialog dialog) {
        if (Util.inQuickClick()) {
            return false;
        }
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LOG.e(e);
            PluginRely.throwCustomCrash("DJ_CRASH_RecommendDialog", e);
        }
        return true;
    }
}
