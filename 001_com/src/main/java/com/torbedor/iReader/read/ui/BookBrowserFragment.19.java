package com.torbedor.iReader.read.ui;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.ui.bean.JumpWithRecordInfo;
import com.torbedor.iReader.read.util.ChapterStatsReporter;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.ProgressChangeListener;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowGravity;
import java.lang.ref.WeakReference;

import dialog.GuideDialogManager;
import dialog.GuideDialogSwitch;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>

        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback,

        JNITokenLoader, BookBrowserCallback
{



    public LayoutCore layoutCore;

	public String bookType = "";

    private View.OnKeyListener keyListener;

    private WindowBase currentWindow;

    private BannerAdManager bannerAdManager;

    ReadMenu_Bar readMenuBar;
    private int lastChapterIndex;

    private com.torbedor.iReader.plugin.Dict2Plugin dictPlugin;

    public String fromPage;//从哪个页面进入阅读页的

    public String forwardBillboard;//从哪个榜单页面进入阅读的

    private boolean isFirstRead;//是否首次阅读

    private boolean isActive;


    private BookBrowserDelegate autoScrollHelper;

    private BrightnessController brightnessController;

    private JNINavigationCallback navigationCallback;

    private ReadDurationTracker readTimer;//阅读时长记录器

    private ReadDurationHandler readDurationHandler;


    public com.torbedor.iReader.read.Book.BaseBook book;

    public float brightness;

    SystemBarTintManager systemBarTint;

    public BookView bookView;//阅读View
    private FrameLayout rootLayout;

    private boolean isMessageLocked;

    boolean showListenGuidePending;

    private boolean audioCheckPending;//去抖动标志

    private void handleJump(JumpWithRecordInfo info) {

        // The current chapter is recorded before the new URL is opened, while it still describes
        // the old book.
        recordChapterRec();

        openBookFromUrl(info.getUrl());

    }


    private int readEndStatus = -1;//0 不显示，-1 初始状态

    private JNIDividePageCallback dividePageCallback;

    private FrameLayout bottomLayout;

    private FrameLayout mAdContainer;

    private IAdView bottomAdView;

    private Rect pageRect;


    private boolean isPaused2;


    final void setupReadMenu(final ReadMenu_Bar readMenu_Bar) {
        final boolean position_by_pages = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
        // The last argument is the number of pages per step: 2 in two-page layout, otherwise 1.
        readMenu_Bar.initWindowReadProgress(layoutCore, position_by_pages, 0, layoutCore.isTwoPage() ? 2 : 1);
        // The position is captured once when the menu is set up. Every seek and chapter button
        // resets the book key to this value, which the "Reset" branch later jumps back to.
        final String position_key = layoutCore.getPosition();
        readMenu_Bar.setListenerChangeSeek(new ProgressChangeListener() {
            @Override
            public void onChange(View v, float chapterIndex) {
                book.setBookKey(position_key);
                if (position_by_pages) {
                    layoutCore.onGotoPage((int) chapterIndex);
                } else {
                    // In percent mode the seek value is divided by 10000 as a float before use, so
                    // 2500 is passed as 0.25.
                    layoutCore.onGotoPercent(chapterIndex / 10000);
                }
                postCheckShowAudio();
                BEvent.event("bkmu1002");
                SensorsDataHelper.trackClick(getBookIdString(), "book", "阅读器操作", "拖动章节");
            }
        });
        readMenu_Bar.setListenerSeekBtnClick(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int pageCur, int direction, boolean headMove, boolean footMoove) {

                book.setBookKey(position_key);
                // Type 10 books differ only in that a head move goes to the next chapter. For
                // every other type it goes to the next page, and a foot move goes to the previous
                // page in both cases.
                if (book.getBookItem().mType != 10) {
                    if (footMoove) {
                        layoutCore.onPrevPage(0, 0);
                    } else if (headMove) {
                        layoutCore.onNextPage(0, 0);
                    } else {
                        // Page mode jumps straight to pageCur + direction. Percent mode only steps
                        // one page by the sign of direction, and a zero direction does nothing.
                        if (position_by_pages) {
                            layoutCore.onGotoPage(pageCur + direction);
                        } else if (direction > 0) {
                            layoutCore.onNextPage(0, 0);
                        } else if (direction < 0) {
                            layoutCore.onPrevPage(0, 0);
                        }
                    }
                } else {
                    if (headMove) {
                        layoutCore.onNextChap();
                    } else if (footMoove) {
                        layoutCore.onPrevPage(0, 0);
                    } else {
                        if (position_by_pages) {
                            layoutCore.onGotoPage(pageCur + direction);
                        } else if (direction > 0) {
                            layoutCore.onNextPage(0, 0);
                        } else if (direction < 0) {
                            layoutCore.onPrevPage(0, 0);
                        }
                    }
                }
            }
        });
        readMenu_Bar.setPreNextClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Called on every pre, next or reset click, before the branch is chosen.
                onBookLoaded();
                final String s = (String) v.getTag();
                // The tag must be a non-null String, or the cast and comparison throw. Tags are
                // matched ignoring case, and unknown tags only reach the tracking call.
                if (s.equalsIgnoreCase("Reset")) {
                    String key = book.getBookKey();
                    if (key != null) {
                        layoutCore.onGotoPosition(key);
                        postCheckShowAudio();
                    }
                    showIdeaGuide(readMenu_Bar);
                } else if (s.equalsIgnoreCase("Pre")) {
                    SensorsDataHelper.trackClick(getBookIdString(), "book", "阅读器操作", "上一章");
                    ChapterStatsReporter.report(getBookIdString(), "previous_chapter");
                    book.setBookKey(position_key);
                    if (!layoutCore.hasPrevChap()) {
                        APP.showToast(R.string.read_pre_Chap_frist);
                    } else {
                        layoutCore.onPrevChap();
                        postCheckShowAudio();
                    }
                    showIdeaGuide(readMenu_Bar);
                } else if (s.equalsIgnoreCase("Next")) {
                    SensorsDataHelper.trackClick(getBookIdString(), "book", "阅读器操作", "下一章");
                    ChapterStatsReporter.report(getBookIdString(), "next_chapter");
                    book.setBookKey(position_key);
                    SubscribeManager.getInstance().setPayParams("CLI_bkmu1001", "ReadMenu");
                    // Unlike "Pre", a successful next-chapter jump does not schedule the audio
                    // check.
                    if (!layoutCore.hasNextChap()) {
                        APP.showToast(R.string.read_next_Chap_last);
                    } else {
                        layoutCore.onNextChap();
                    }
                    showIdeaGuide(readMenu_Bar);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        if (position_by_pages) {
            dividePageCallback = new JNIDividePageCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd() {
                    // 99 marks layout as complete. Smaller values come from onChange as running
                    // page totals.
                    readMenu_Bar.onChangeDivideStatus(99);//排版完成
                    scheduleTimerMessage();
                }

                @Override
                public void onChange(int totalpage) {
                    readMenu_Bar.onChangeDivideStatus(totalpage);
                }
            };
        } else {
            dividePageCallback = null;
        }
        navigationCallback = new JNINavigationCallback() {
            @Override
            public void onNavigationSuccess() {
                readMenu_Bar.onChangeDivideStatus(99);//排版完成
            }
        };
    }

    private boolean isReadMenuShowing() {
        // False when no window control exists yet, so callers need no null check.
        return mControl != null && mControl.isShowing(900000000);
    }


    private final void notifyDivideChange(int totalPageNumber) {
        if (dividePageCallback != null) {
            dividePageCallback.onChange(totalPageNumber);
        }
    }

    private SparseArray<WeakReference<IOrderView>> viewCache;


    private boolean isVertical;

    private void postCheckShowAudio() {
        LOG.D("READING_postCheckShowAudio","postCheckShowAudio");
        // 去抖动：避免快速翻页时累积多个 200ms 后的任务
        if (audioCheckPending || rootLayout == null || !isPageTurnAllowed()) {
            return;
        }
        audioCheckPending = true;
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Re-checked because page turning may have been disabled during the 200 ms wait.
                // The flag is cleared either way so the next page turn can schedule again.
                if (isPageTurnAllowed()) {
                    updateReadMode(true);
                }
                audioCheckPending = false;
            }
        }, 200);
    }

    /**
     * Any exception, from JSON or the getters, silently skips the remaining tracking, including
     * onStartReadChapter at the end.
     */
    private void trackStartRead() {
        try {
            JSONObject json = new JSONObject();
            json.put("item_id", getBookKey());
            json.put("item_type", "book");
            json.put("chapters_id", getCurrentChapterIndex());
            boolean ideaEnabled = isIdeaEnabled();
            json.put("is_hide_think", !ideaEnabled);
            json.put("page_display_form", getPositionLabel());
            json.put("read_progress", getReadProgressPercent());
            json.put("is_first_read", isFirstRead);
            json.put("read_source", fromPage);
            json.put("forward_billboard", forwardBillboard);
            json.put("added_to_bookstore", isInBookshelf());
            json.put("is_business_put_book", isToufangSource());
            SensorsDataHelper.trackEvent("start_read_novel", json);
            JSONObject startJson = new JSONObject();
            putMainProgressInfo(startJson);
            startJson.put("is_first_read", isFirstRead);
            // The idea setting is read again here rather than reused from the first event.
            startJson.put("is_hide_think", !isIdeaEnabled());
            MineRely.sensorsTrack("v3_start_reading", startJson);
            LOG.APM_E(LOG.DJ_APM_READ_DURATION, " sensorsEventStartRead，开始阅读 \n " + startJson.toString());
            onStartReadChapter(getCurrentChapterIndex());
        } catch (Exception e) {
        }
    }

    final void markReadListenGuideShown() {
        // One-shot: only the first call after the flag is raised writes the preferences and
        // attaches the layout listener.
        if (!showListenGuidePending) {
            return;
        }
        showListenGuidePending = false;
        SPHelperTemp.getInstance().setBoolean("sp_key_is_show_readlisten_guide", false);
        SPHelperTemp.getInstance().setBoolean("guideNew12", true);
        if (readMenuBar.getReanAndListenView() != null) {
            // Skipped when the read-and-listen view does not exist, though the preferences are
            // already written.
            readMenuBar.getReanAndListenView().addOnLayoutChangeListener(getLayoutChangeListener());
        }
    }

    private void initBookViewListeners() {
        if (bookView != null) {
            bookView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves touch events to the view's own handling.
                    return false;
                }
            });
            keyListener = new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returning false leaves key events unconsumed.
                    return false;
                }
            };
        }
    }

    /**
     * The cache is created lazily. Null comes back both for an unknown index and for an entry
     * whose view has been collected.
     */
    private View getCachedView(int index) {
        if (viewCache == null) {
            viewCache = new SparseArray<>();
        }
        WeakReference<IOrderView> reference = viewCache.get(index);
        if (reference != null) {
            IOrderView orderView = reference.get();
            if (orderView != null) {
                return orderView.getView();
            }
        }
        return null;
    }

    private boolean checkShowGuideDialog(final int source, final String sourceDetail) {
        boolean result = true;
        if (!GuideDialogSwitch.isEnabled()) {
            return true;
        }
        boolean shown = hasGuideDialogShown(false);
        if (!shown) {
            // 延迟弹出引导弹窗
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    if (!TextUtils.isEmpty(sourceDetail)) {
                        bundle.putString("event_source_detail", sourceDetail);
                    }
                    // Runs 300 ms later, so the fragment state may have changed by then.
                    GuideDialogManager.getInstance().show(0, false, source, bundle);
                }
            }, 300);
        }
        // Returns false only when the guide has not been shown and the book is not finished, and
        // true otherwise. The dialog is still scheduled whenever it has not been shown, whether or
        // not the book is finished.
        return !shown && !isBookFinished2() ? false : result;
    }

    /**
     * 以 Y 轴上的某些 bug 为原因的时候，对书本 UI 更新的 Helper 方法
     */
    public static void reportUpdateNoticeClick(String bookid, String bookName, boolean isOpen) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "reading";
        eventMapData.page_name = bookName;
        eventMapData.page_key = bookid;
        eventMapData.cli_res_type = "update_notice";
        SimpleArrayMap map = new ArrayMap<>();
        map.put("type", isOpen ? "open" : "close");
        eventMapData.ext = map;
        Util.clickEvent(eventMapData);
    }

    private void updateStatusBarColor() {
        if (systemBarTint != null)
            systemBarTint.setStatusBarTintColor(ReadMenuAdapter.getTopToolBarBgColor()
            );
    }

    private void hideReadEndLayout() {
        // A status of 0 means already hidden, so repeated calls are no-ops. The initial -1 still
        // goes through the hide path.
        if (readEndStatus == 0) {
            return;
        }
        if (bottomLayout != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
            if (params != null) {
                params.bottomMargin = 0;
            }
            bottomLayout.setLayoutParams(params);
            getHelper().updateBottomMargin(params.bottomMargin);
        }

        mAdContainer.setVisibility(View.GONE);

        if (bottomAdView != null) {
            // The old status is passed before it is overwritten with 0 below, so this call must
            // stay ahead of that assignment.
            AdUtil.readEndShowStatusChange(bottomAdView, readEndStatus, 0);
        }

        readEndStatus = 0;
    }

    private void showUnsupportedFontTip(String[] unSupportFonts) {

        if (unSupportFonts == null)
            return;
        // The tip is offered only while all three helpers are null, at most once per day, as
        // tracked by the stored date.
        if (autoScrollHelper == null && bannerAdManager == null && brightnessController == null) {
            SPHelperTemp sp = SPHelperTemp.getInstance();
            int lastShow = sp.getInt("showLostFonts", 0);
            if (Util.isToday(lastShow)) {
                return;
            }
            boolean tip = false;
            for (int i = 0; i < unSupportFonts.length; i++) {
                if (!TextUtils.isEmpty(unSupportFonts[i])) {
                    tip = true;
                    break;
                }
            }
            // Shown only if some name is non-empty and no other window is open. The date is saved
            // only when the tip is actually shown.
            if (tip && !mControl.hasShowWindow()) {
                SPHelperTemp.getInstance().setInt("showLostFonts", Util.getCurrDate());
                WindowGravity windowBase = new WindowGravity(getActivity()
                        .getApplicationContext());
                LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
                View v = inflater.inflate(R.layout.read_fonts_download, null);
                windowBase.setBodyView(v);
                windowBase.setBodyGravity(Gravity.BOTTOM);
                v.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        // The tip window is closed first, and the font plugin opens 300 ms later.
                        mControl.dissmiss(900000004);
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Plugin.startFont(getActivity(), null, 18, isBookFinished2());
                            }
                        }, 300);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                windowBase.setButtomBackground(R.drawable.bg_bar_buttom);
                mControl.show(900000004, windowBase);
            }
        }
    }

    /**
     * 阅读页点击埋点
     *
     * @param clickPage 点击资源类型
     */
    private void reportClickEvent(String clickPage) {
        if (book == null || book.getBookItem() == null) {
            return;
        }
        ArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("page_type", "reading");
        ext.put("page_name", book.getBookItem().mName);
        ext.put("page_key", String.valueOf(book.getBookItem().mBookID));
        ext.put("cli_res_type", clickPage);
        BEvent.clickEvent(ext, true, null);
    }


    private void insertAdItem() {
        // A single fee ad item is inserted into the page currently shown.
        JNIAdItem[] items = new JNIAdItem[1];
        items[0] = createFeeAdLifeCycle();
        layoutCore.insertAdItemInCurtPage(items);
    }

    private final void onDividePageStart() {
        if (dividePageCallback != null) {
            dividePageCallback.onStart();
        }
    }


    private void setAdExtras(IAdView adView) {
        if (null == adView) return;
        Bundle bundle = new Bundle();
        bundle.putString("book_id", getBookKey());
        bundle.putString("book_name", getBookName());
        bundle.putBoolean("is_freebook", isPrivileged());
        bundle.putBoolean("is_in_listen_read_mode", isCurrentBookInTts());
        // True when no player fragment instance exists.
        bundle.putBoolean("is_in_tts_page_hide", TTSPlayerFragment.sPlayerFragment == null);//播放器是否消失
        bundle.putLong("read_time", getLastReadDuration());

        bundle.putInt("book_view_id", R.id.fl_insert_ad_container);
        bundle.putInt("param_book_read_end_id", R.id.ad_read_end);
        bundle.putInt("param_show_view_tag_id", R.id.id_tag_ad_page_show);
        bundle.putInt("param_read_page_full_id", R.id.ad_chapter_start);
        bundle.putInt("param_read_page_root_layout_id", R.id.brower_txt_id);
        adView.setExtras(bundle);
    }



    final void dismissWindow(int stringid) {
        mControl.dissmiss(stringid);
    }


    /**
     * JSON errors are ignored, so a failed build sends no event.
     */
    private void sendWindowClickEvent(String button) {
        try {
            JSONObject json = new JSONObject();
            json.put("click_Page", "阅读页");
            json.put("page_type", "阅读页挽留弹窗");
            json.put("block", "window");

            json.put("position", "组件挽留弹窗");

            json.put("button", button);

            SensorsDataHelper.trackEvent("click_Window", json);

        } catch (Exception e) {
        }
    }

    private void startReadDuration(long mFixDelayPause) {

        if (readTimer != null) {
            // 页面已 pause 时不开始计时
            if (isMessageLocked) {
                LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", "innerStartNormalReadDuration,此时页面执行了pause，不执行计时");
                return;
            }
            LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", "当前计时正在进行，调用了start,此时阅读累计计时--" + readTimer.getTodayPlayDuration()
                    + "--isInReading: " + readTimer.isInReading()
                    + (readTimer.isInReading() ? " 逻辑不会真正触发Start " : " ")
                    + "---fixDelayPause is : "
                    + mFixDelayPause);


            // Recorded before the timer starts so the start time matches the first tick's window.
            lastStartTime = System.currentTimeMillis();

            readTimer.setBookId(getBookIdString())
                    .setWithChapter(bookType)
                    .addChapterId(String.valueOf(getCurrentChapterIndex()))
                    .setSource(book.getBookItem().mBookSrc);

            readTimer.start();

            ensureMessageHandler();
            // Any pending tick is dropped first so that repeated starts leave exactly one 210001
            // message queued.
            readDurationHandler.removeMessages(210001);

            // The first tick is shortened so time already spent before the pause counts toward the
            // minute, e.g. a delay of 45000 ms fires after 15000 ms. A delay of zero, a negative
            // delay or one of a minute or more waits the full 60000 ms.
            if (mFixDelayPause > 0 && mFixDelayPause < 60 * 1000) {
                // 补齐 60 秒内停留时间
                long suppleTime = 60000L - mFixDelayPause;
                readDurationHandler.sendEmptyMessageDelayed(210001, suppleTime);
            } else {
                readDurationHandler.sendEmptyMessageDelayed(210001, 60000L);
            }

        }
    }

    private long lastStartTime;

    private boolean isDictPluginInstalled() {
        // All three must hold: a plugin object, its meta file on disk, and the plugin reporting
        // itself installed.
        return dictPlugin != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta") &&
                dictPlugin.isInstall(0.0, false);
    }

    private final void onDivideFinished() {
        layoutCore.onRefreshInfobar();
        if (book.isTextOnly()) {

            String[] unSupportFonts = layoutCore.getUnSupportFonts();
            // Names go through the typeface manager before they are logged and used for the
            // missing-font tip.
            TypefaceManager.getInstance().fixZYFontName(unSupportFonts);
            if (unSupportFonts != null) {
                for (int i = 0; i < unSupportFonts.length; i++) {
                    LOG.E("LOG", "unsp font:" + unSupportFonts[i]);
                }
            }
            showUnsupportedFontTip(unSupportFonts);
        }
        // Exactly one path schedules the timer message. The divide callback's onEnd does it in
        // page mode, and in percent mode, where the callback is null, it is scheduled here.
        if (dividePageCallback != null) {
            dividePageCallback.onEnd();
        } else {
            scheduleTimerMessage();
        }
        // 分页完成后按章节序号计算一次阅读进度百分比
        if (brightness == -1 && layoutCore.isDividePageFinished()) {
            int total = layoutCore.getCatalogCount();
            if (total > 0) {
                // Runs only once per sentinel value: when brightness is still -1 and layout is
                // done, it becomes the 1-based chapter position as a percentage of the catalog,
                // e.g. lastChapterIndex 4 of 20 entries gives (4 + 1) * 100 / 20 = 25.0. An empty
                // catalog keeps -1 and avoids dividing by zero.
                brightness = (lastChapterIndex + 1) * 100.0f / (total);
            } else {
                brightness = -1;
            }
        }
    }


    final void sendGetItemEvent(String fromAction) {
        try {
            JSONObject json = new JSONObject();
            json.put("item_id", getBookKey());
            json.put("chapters_id", getCurrentChapterIndex());
            json.put("position", "阅读页");
            json.put("content", "弹出阅读页菜单");
            json.put("from_action", fromAction);

            SensorsDataHelper.trackEvent("get_Item", json);
        } catch (Exception e) {
        }
    }


}
