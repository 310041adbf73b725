package com.torbedor.iReader.read.ui;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.guide.GuideView2;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.ThemeEntry;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.ExtensionItemListener;
import com.torbedor.iReader.ui.extension.view.listener.ProgressChangeListener;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ListenerFont;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadProgress;
import java.util.Map;

/**
 * Reading screen fragment. It receives engine callbacks and hosts the font, style and progress
 * windows over the page.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    HighLighter highLighter;
    //单本书
    public BaseBook book;
    public String bookType = "";
    private GuideView2 guideHelper;
    boolean brightnessChanged = false;
    private Searcher searcher;
    private WindowBase windowBase;
    private WindowBase extraWindow;
    private com.torbedor.iReader.cloud3.vo.BookNoteData cloudProgress;
    private boolean bookLockedByFee;
    private boolean chapterLockedByFee;

    private ReadDurationTracker readTimer;

    /**
     * Shows nothing unless layouts, themes and styles all have at least one entry. The default
     * layout passed to the window is 0 when the book has no preset layout, 2 for a vertical preset
     * and 1 for a horizontal one.
     */
    private void showFontWindow() {
        if (ConfigMgr.getInstance().getLayouts().size() == 0 || ConfigMgr.getInstance().getThemes().size() == 0 || ConfigMgr.getInstance().getStyles().size() == 0) {
            return;
        }
        final WindowReadFont wBubble;
        int defaultLayout = 0;
        if (book.hasPresetLayout()) {
            if (book.isPresetLayoutVertical()) {
                defaultLayout = 2;
            } else {
                defaultLayout = 1;
            }
        }
        wBubble = new WindowReadFont(getActivity(), book, layoutCore.getLanguageMode(), defaultLayout);
        wBubble.setBookVip(isBookFinished2());
        windowBase = wBubble;
        String strIndex = configChanger.getRenderConfig().getFontFamily();
        // This id is passed to mControl.show. The listeners below dismiss the window by the same
        // literal, so the two must stay equal.
        int i = 900000001;
        if (strIndex != null) {
            strIndex.equals("");
        }
        wBubble.isImmersive = isImmersiveMode();
        wBubble.setListener(configChanger.getRenderConfig().getFontSize(), new ListenerFont() {

            @Override
            public boolean changeHVLayout(boolean vertical) {
                if (book != null) {
                    if (book.getFixedLayoutType() != 0) {
                        APP.showToast(R.string.book_forbiden_layout_type_change);
                        return false;
                    }
                }
                Map<String, String> pv = new ArrayMap<>();
                pv.put("tg", String.valueOf(vertical ? 0 : 1));
                BEvent.event("verTyp", pv);
                configChanger.changeHVLayout(vertical);
                // The field and the highlighter are both updated here so that they match the
                // layout just applied.
                isVertical = vertical;
                if (highLighter != null) {
                    highLighter.setIsVertical(isVertical);
                }

                // 3D page-turn effect has to be reloaded after the layout changes
                if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
                    // The effect mode is set again before the reload, so the reload uses the
                    // current mode.
                    layoutCore.setConfigEffectMode(ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
                    layoutCore.reloadTurnEffect();
                }
                // Any search in progress is reset after the relayout.
                if (searcher != null) {
                    searcher.reset();
                }

                return true;
            }

            @Override
            public boolean changeLanguage(boolean isSc) {
                // Returns false with a toast when the book does not allow a language change. The
                // event tag is 0 when isSc is true and 1 otherwise.
                if (book != null) {
                    if (!book.canChangeLanguage()) {
                        APP.showToast(R.string.book_forbiden_fjc);
                        return false;
                    }
                }
                Map<String, String> pv = new ArrayMap<>();
                pv.put("bid", String.valueOf(book.getBookItem().mBookID));
                pv.put("tg", String.valueOf(isSc ? 0 : 1));
                BEvent.event("bkmu060302", pv);
                configChanger.changeLauguage(isSc);

                if (searcher != null) {
                    searcher.reset();
                }

                return true;
            }

            @Override
            public void onChangeFontSize(int value) {
                configChanger.sizeTo(value);
                Map<String, String> pv = new ArrayMap<>();
                pv.put("val", String.valueOf(value));
                BEvent.event("bkmu0501", pv);
            }

            @Override
            public void gotoSettings() {// 其他设置
                mControl.dissmiss(wBubble.getId());
                openReadSettings();
            }

            @Override
            public void onChangeFont(String path) {
            }

            @Override
            public void tryLoadFont() {
                // The window is dismissed first. The font plugin is then started 300 ms later on
                // the fragment handler.
                mControl.dissmiss(900000001);
                getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        BEvent.event("more_fonts", 2);
                        Plugin.startFont(getActivity(), null, 18, isBookFinished2());
                    }
                }, 300L);

            }
        });
        wBubble.setUserSet(ConfigMgr.getInstance().getReadConfig().mUseTheme, ConfigMgr.getInstance().getReadConfig().mUseLayout, ConfigMgr.getInstance().getReadConfig().mUseStyle);
        wBubble.setSummaryMap(ConfigMgr.getInstance().getThemes(), ConfigMgr.getInstance().getStyles(), ConfigMgr.getInstance().getLayouts());
        wBubble.setListenerStyleItem(new ExtensionItemListener() {

            @Override
            public boolean onItemSelected(final ThemeEntry entry, int actionType) {
                if (entry == null) {
                    return false;
                }
                if (actionType == 1) {
                    // A privileged theme other than "theme_user" needs tryOpenWithDelay(-1) to
                    // succeed. Otherwise the window is closed and the selection is rejected.
                    if (entry.privilegeStatus && !entry.themeKey.equalsIgnoreCase("theme_user") && !tryOpenWithDelay(-1)) {
                        mControl.dissmiss(900000001);
                        return false;
                    }
                    // The theme change runs inside the snapshot fade-out. Both branches then apply
                    // the background and refresh the fee page with -2.
                    fadeOutPageSnapshot(new Runnable() {

                        @Override
                        public void run() {
                            if (entry.themeKey.equalsIgnoreCase("theme_user")) {
                                showCustomBackgroundTheme();
                                EventMapData data = new EventMapData();
                                data.page_type = "reading";
                                data.page_name = "书籍阅读页";
                                data.page_key = getBookIdString();
                                data.cli_res_type = "background";
                                Util.clickEvent(data);
                            } else {
                                configChanger.themeTo(entry.themeKey, isCurrentBookLocked());
                                // Theme keys starting with "theme_bg_yejian" switch reading into
                                // night mode. Any other theme records the read config's current
                                // theme and turns night mode off.
                                if (entry.themeKey.startsWith("theme_bg_yejian")) {
                                    ConfigMgr.getInstance().getReadConfig().changeReadNight(entry.themeKey);
                                    ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                                } else {
                                    ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                                    ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                                }
                                Map<String, String> pv = new ArrayMap<>();
                                pv.put("val", entry.themeKey);
                                BEvent.event("bkmu0601", pv);
                            }
                            applyBackground(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath());
                            refreshFeeHtml(-2);
                        }
                    });

                } else if (actionType == 2) {
                    if (entry.themeKey.equalsIgnoreCase("theme_user")) {
                        showCustomDistanceWindow(entry);
                        EventMapData data = new EventMapData();
                        data.page_type = "reading";
                        data.page_name = "书籍阅读页";
                        data.page_key = getBookIdString();
                        data.cli_res_type = "distance";
                        Util.clickEvent(data);
                    } else {
                        // Choosing a style also applies the layout paired with it, with 0 as the
                        // second argument.
                        configChanger.styleTo(entry.themeKey);
                        ThemeEntry layout = wBubble.getStyle2Layout(entry.themeKey);
                        configChanger.layoutTo(layout.themeKey, 0, isCurrentBookLocked());
                        Map<String, String> pv = new ArrayMap<>();
                        pv.put("val", entry.themeKey);
                        BEvent.event("bkmu0604", pv);
                    }

                }
                return true;
            }
        });
        wBubble.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int windowId) {
            }

            @Override
            public void onClosed(int windowId) {
                // A brightness change made while the window was open is reported once, on close,
                // and the flag is then cleared.
                if (brightnessChanged) {
                    brightnessChanged = false;
                    Map<String, String> labelMap = new ArrayMap<>();
                    labelMap.put("bar", "mutil");
                    labelMap.put("page_type", "reading");
                    labelMap.put("cli_res_type", "change_brightness");
                    labelMap.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    labelMap.put("book_type", bookType);

                    BEvent.clickEvent(labelMap, true, null);
                }
                //隐藏底部导航栏
                SystemBarUtil.closeNavigationBar(getActivity());
                // The guide shown for this window (step 19, "guideOld19") is closed together with
                // it.
                if (guideHelper != null && guideHelper.getCurrentStep() == 19) {
                    guideHelper.dismiss();
                }
                // Cleared so that windowBase refers to the font window only while it is open.
                windowBase = null;
            }
        });
        mControl.show(i, wBubble);
        initScreenOrientationMenu(wBubble.getWindowReadType());
        showOldGuide("guideOld19");
    }

    /**
     * Returns null when there is no layout or no context, or when creation throws. The exception
     * is logged.
     */
    private MainView createMainView(LayoutCore aLayout) {
        try {
            if (aLayout != null && getContext() != null) {
                return aLayout.createMainView(getContext());
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return null;
    }

    private void updatePage(int count, boolean isRefreshView) {
        setHighlightColor(count, isRefreshView);
    }

    /**
     * A non-zero status is always usable. Status 0 needs a read timer and a last read duration of
     * at least the item's configured time. With status 0 and no timer the result is false.
     */
    private boolean canUseItem(ConfigItem item) {
        if (item.getStatus() != 0) {
            return true;
        } else {
            if (readTimer == null) {
                return false;
            }
            return getLastReadDuration() >= getConfigTimeMillis(item);
        }
    }

    private void onDialogDismiss(DialogInterface dialog) {
        GlobalFieldRely.isShowingGlobalDialog = false;
        cloudProgress = null;
    }

    private final void gotoPosition(int pos, int offsetY) {
        openBook2(pos, offsetY, false);
    }

    /**
     * Clears at most one flag per call: the chapter flag first, then the book flag. Starting with
     * both set, the first call leaves (true, false) and the second (false, false). Nothing changes
     * while the book flag is false.
     */
    private void clearPendingFlags() {
        if (bookLockedByFee) {
            if (chapterLockedByFee) {
                chapterLockedByFee = false;
            } else {
                bookLockedByFee = false;
            }
        }
    }

    private Rect pageRect;

    /**
     * mEnableShowPositionByPage chooses between page-number navigation and percentage navigation
     * for the slider and buttons.
     */
    final void showProgressWindow() {
        boolean showPosition = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
        final WindowReadProgress wProgress = new WindowReadProgress(getActivity().getApplicationContext());

        // The last argument is 2 in two-page mode and 1 otherwise.
        wProgress.init(layoutCore, showPosition, 0, layoutCore.isTwoPage() ? 2 : 1);

        // 当前位置
        final String position = layoutCore.getPosition();
        wProgress.setListenerChangeSeek(new ProgressChangeListener() {

            @Override
            public void onSeekChange(View v, float progress) {
                // Truncated for page mode and the event. The float is kept for percent mode.
                int value = (int) progress;

                book.setBookKey(position);
                if (showPosition) {
                    layoutCore.onGotoPage(value);
                } else {
                    // The slider value is scaled by 10000. For example, progress 2500 goes to
                    // 0.25.
                    layoutCore.onGotoPercent(progress / 10000);
                }

                BEvent.event("bkmu1002", value);
            }
        });
        wProgress.setListenerSeekBtnClick(new ListenerSeekBtnClick() {

            @Override
            public void onClick(int value, int direction, boolean isNext, boolean isPre) {
                book.setBookKey(position);
                // For type 10 the next button moves a whole chapter while the previous button
                // still moves a page. For other types the previous button is checked first.
                if (book.getBookItem().mType != 10) {
                    if (isPre) {
                        layoutCore.onPrevPage(0, 0);
                    } else if (isNext) {
                        layoutCore.onNextPage(0, 0);
                    } else {
                        // With neither flag set, page mode jumps to value + direction. Percent
                        // mode steps one page by the sign of direction, and a direction of 0 does
                        // nothing.
                        if (showPosition) {
                            layoutCore.onGotoPage(value + direction);
                        } else {
                            if (direction > 0) {
                                layoutCore.onNextPage(0, 0);
                            } else if (direction < 0) {
                                layoutCore.onPrevPage(0, 0);
                            }
                        }
                    }
                } else {
                    if (isNext) {
                        layoutCore.onNextChap();
                    } else if (isPre) {
                        layoutCore.onPrevPage(0, 0);
                    } else {
                        if (showPosition) {
                            layoutCore.onGotoPage(value + direction);
                        } else {
                            if (direction > 0) {
                                layoutCore.onNextPage(0, 0);
                            } else if (direction < 0) {
                                layoutCore.onPrevPage(0, 0);
                            }
                        }
                    }
                }
            }
        });
        wProgress.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String tag = (String) v.getTag();
                // Tags are matched ignoring case. A tag other than "Reset", "Pre" or "Next" does
                // nothing, but the click is still tracked.
                if (tag.equalsIgnoreCase("Reset")) {
                    String bookKey = book.getBookKey();
                    if (bookKey != null) {
                        layoutCore.onGotoPosition(bookKey);
                    }
                } else {
                    if (tag.equalsIgnoreCase("Pre")) {
                        BEvent.event("bkmu1001", String.valueOf(0));
                        book.setBookKey(position);
                        if (!layoutCore.hasPrevChap()) {
                            APP.showToast(R.string.read_pre_Chap_frist);
                        } else {
                            layoutCore.onPrevChap();
                        }
                    } else if (tag.equalsIgnoreCase("Next")) {
                        book.setBookKey(position);
                        BEvent.event("bkmu1001", String.valueOf(1));
                        if (!layoutCore.hasNextChap()) {
                            APP.showToast(R.string.read_next_Chap_last);
                        } else {
                            layoutCore.onNextChap();
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Paging progress is reported only in page-number mode. Opening the window again replaces
        // the earlier callbacks.
        if (showPosition) {
            dividePageCallback = new JNIDividePageCallback() {

                @Override
                public void onStart() {
                }

                @Override
                public void onChange(int value) {
                    wProgress.onChangeDivideStatus(value);
                }

                @Override
                public void onEnd() {
                    // The end of paging and a successful navigation both send 99 to the progress
                    // window.
                    wProgress.onChangeDivideStatus(99);
                }
            };
        } else {
            dividePageCallback = null;
        }
        navigationCallback = new JNINavigationCallback() {

            @Override
            public void onNavigationSuccess() {
                wProgress.onChangeDivideStatus(99);
            }
        };
        mControl.show(900000001, wProgress);
    }

    private JNIDividePageCallback dividePageCallback;
    private JNINavigationCallback navigationCallback;
    private boolean isActive, isPaused2, pendingFlag, stateFlag;

    private void finishActivity() {
        // Record cleanup and resource release both run before the activity is finished. The
        // caller's stack is logged only in debuggable builds.
        cleanupRecordBook();
        releaseResources();
        if (PluginRely.isDebuggable()) {
            LOG.D("common_reyun_test", "阅读页调用 activityFinish: " + Log.getStackTraceString(new Throwable()));
        }
        getActivity().finish();
    }

    private boolean isVertical;
    private String bookFormat;
}
