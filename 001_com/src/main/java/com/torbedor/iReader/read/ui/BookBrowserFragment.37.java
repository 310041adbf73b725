package com.torbedor.iReader.read.ui;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseArray;
import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.idea.ChapCommentDialog;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.ChapterBook;
import com.torbedor.iReader.read.task.ChapterEndTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.read.ui.bookEnd.BookEndRecommendBookView;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.task.gold.task.GoldTask2;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.SpecialPageView;

import chapterad.ChapterAdHelper;
import ad.ChapterEndTaskView;
import chapterend.GoldReconChapterView;
import chapterend.RedEnvelopeChapterView;
import chapterend.ThirtyTaskChapterView;
import readtime.ReadTimeTask;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, BookBrowserCallback {
    public static boolean isReloadPage;
    private ReadDurationTracker readTimer;
    private GoldTask2 goldReadTask;
    private int currentCatalogIndex;
    private ValueAnimator pageAnimator;
    private int currentPageIndex;
    String bookId;
    private ChapterTailView chapterTailView;
    private IAdView adView;
    private IAdView adViewPageAlt;
    private IAdView bottomAdView;
    private IAdView infoAdView;
    public LayoutCore layoutCore;
    private IAdView adViewTop;
    private IAdView cvrTasteReadAd;
    private BookEndRecommendBookView bookEndRecommendView;
    private IAdView bookEndAdView;
    private RedEnvelopeChapterView redEnvelopeView;
    private GoldReconChapterView goldReconView;
    private boolean isMessageLocked;
    private ThirtyTaskChapterView thirtyTaskView;
    IdeaDialog ideaDialog;
    private ChapterEndTaskView chapterEndTaskView;
    private JNIAdItem[] shownAdItems;
    private BannerAdManager bannerAdManager;
    private AutoScrollHelper autoScrollHelper;
    private ChapCommentDialog editDialog;
    private boolean hasNavigated;
    public BaseBook book;
    private SparseArray<SpecialPageView> chapterAdViews;
    private SparseArray<RedEnvelopesTask> redEnvelopeTasks;
    boolean isCurrPageByAuto;
    private SparseArray<WeakReference<IOrderView>> viewCache;

    /**
     * Builds the ad items the engine places on one page, all typed as between-page items. It
     * returns null when ads are disabled, the chapter is excluded, nothing is to be shown, or any
     * step throws.
     */
    @Override
    public JNIAdItem[] onLoadPagePatchAdItem(int position, int chapterIndex, int pageIndex, int pageCount,
            boolean isPatchPage, boolean isPreload, boolean isChapterEnd) {
        try {
            if (isAdDisabled()) {
                return null;
            }
            // The exclusion check applies only when the A/B switch is off and the call is a
            // preload or a patch page. Ordinary page loads are never filtered here.
            if (!ABTestUtil.isPagePatchAdEnabled() && (isPreload || isPatchPage) && isChapterExcluded(chapterIndex)) {
                return null;
            }
            Bundle bundle = buildPatchAdBundle(chapterIndex, pageIndex, pageCount, AdUtil.booleanToInt(isPatchPage),
                    AdUtil.booleanToInt(isChapterEnd));
            if (AdUtil.isLoadReadPageAd(adView, bundle)) {
                AdUtil.loadReadPageAd(adView);
            }
            // Chapter info is added only for a patch page at a chapter end past the first page,
            // and only to the bundle used for showing. Loading still uses the plain bundle.
            // chapterIndex + 1 turns the zero-based index into a one-based chapter number, so
            // index 4 is passed as 5.
            Bundle showBundle = isPatchPage && isChapterEnd && pageIndex != 0
                    ? ChapterAdHelper.getInstance().appendChapterInfo(bundle, getBookFilePath(),
                            layoutCore.getCatalogCount(), chapterIndex + 1)
                    : bundle;
            Bundle showReadPageAd = AdUtil.isShowReadPageAd(adView, showBundle);
            JNIAdItem[] items;
            if (AdUtil.isShowReadPageAd(showReadPageAd)) {
                int[] jniAdItemIdArray = AdUtil.getJNIAdItemIdArray(showReadPageAd);
                int[] jniAdItemAdViewIdArray = AdUtil.getJNIAdItemAdViewIdArray(showReadPageAd);
                if (jniAdItemIdArray != null) {
                    items = new JNIAdItem[jniAdItemIdArray.length];
                    for (int index = 0; index < jniAdItemIdArray.length; index++) {
                        int adId = jniAdItemIdArray[index];
                        // The view-id array may be null or shorter than the id array, and missing
                        // entries default to 0. For example, 3 ids with 2 view ids give the third
                        // item an adDataSourceType of 0.
                        int adViewId = jniAdItemAdViewIdArray != null && index < jniAdItemAdViewIdArray.length
                                ? jniAdItemAdViewIdArray[index] : 0;
                        JNIAdItem item = new JNIAdItemLifeCycle();
                        item.adId = adId;
                        item.adDataSourceType = adViewId;
                        item.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                        items[index] = item;
                        // Records the chapter-end recommendation flag from this call each time a
                        // 1011 item is built.
                        if (adId == 1011) {
                            AdUtil.setChapterEndAddChapterRecBook(isChapterEnd);
                        }
                    }
                } else {
                    items = null;
                }
            } else {
                items = null;
            }
            // On the first page of the first catalog an extra ad item is appended
            if (layoutCore != null && chapterIndex == 0 && hasCoverChapter()
                    && layoutCore.isCatalogFirstThreadSafety(chapterIndex, position) && pageIndex == 0 && !isChapterEnd) {
                // Arrays.copyOf grows the array by one and keeps the existing items. Two items
                // become three, with the first-page item last. A null list becomes a
                // single-element array.
                items = items == null ? new JNIAdItem[1] : Arrays.copyOf(items, items.length + 1);
                items[items.length - 1] = createFirstPageAdItem();
            }
            return items;
        } catch (Exception e) {
            e.printStackTrace();
            com.torbedor.iReader.crashcollect.CrashCollector.report(getHandler(), e);
            return null;
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // A visible banner and running auto-scroll are stopped before the multi-window state is
        // refreshed.
        if (bannerAdManager != null && bannerAdManager.isShowing()) {
            bannerAdManager.dismiss();
        }
        if (autoScrollHelper != null && autoScrollHelper.isRunning()) {
            autoScrollHelper.stop();
        }

        refreshMultiWindowState();

        Dialog dialog = ideaDialog;
        // Dialogs are only told about the mode change while they are showing.
        if (dialog != null && dialog.isShowing()) {
            ideaDialog.onMultiWindowModeChanged(isInMultiWindowMode);
        }
        Dialog commentDialog = editDialog;
        if (commentDialog != null && commentDialog.isShowing()) {
            editDialog.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    /**
     * Uses false for the second argument.
     */
    public void onPackOrder(int chapterIndex) {
        onPackOrder(chapterIndex, false);
    }

    /**
     * Show events record the page position and the ad list, then dispatch each ad id to its view.
     * Hide events notify the same views that the page is leaving.
     */
    @Override
    public void onPageEventChange(int eventType, int chapterIndex, int catalogIndex, int pageIndex, int pageCount) {
        try {
            updatePageProgress(pageIndex, pageCount);
            StringBuilder builder = new StringBuilder();
            if (eventType == JNIEventCallback.EventType.EventTypeShow.value) {
                // The auto-turn flag is used once per shown page and then cleared. A later show
                // counts as manual unless the flag is set again.
                if (isCurrPageByAuto) {
                    handlePageTurn(true);
                } else {
                    handlePageTurn(false);
                }
                isCurrPageByAuto = false;
                beforePageShow();
                JNIAdItem[] curtPageAdList = layoutCore.getCurtPageAdList();
                // Cached so that a later hide can fall back to this list when the engine returns
                // none.
                shownAdItems = curtPageAdList;
                isReloadPage = false;
                currentCatalogIndex = catalogIndex;
                currentPageIndex = pageIndex;
                BookItem item = book.getBookItem();
                int chapterNumber = catalogIndex + 1;
                // mRealChapId is one-based: catalogIndex 0 is stored as 1.
                item.mRealChapId = chapterNumber;
                updateChapterProgress(catalogIndex, pageIndex, pageCount);
                updateReadTasks();
                reportPageShow(catalogIndex, pageIndex, pageCount);
                if (mIsOnResume) {
                    SensorsDataHelper.trackPageShow(getPageType(), getPage());
                }
                // Ids handled by their own view end with continue and skip the shared adView path
                // below. Only 1000, 1011, 1036, 1019–1023 and 1027–1029 reach that path. Any other
                // id is ignored through default.
                if (!Util.isEmpty(curtPageAdList)) {
                    for (JNIAdItem adItem : curtPageAdList) {
                        builder.append(",adId:");
                        builder.append(adItem.adId);
                        builder.append(",jniAdViewId:");
                        builder.append(adItem.adDataSourceType);
                        int adId = adItem.adId;
                        if (adId != 1000) {
                            if (adId == 1006) {
                                bindAdView(adViewPageAlt, adId, adItem.adDataSourceType);
                                notifyAdShow(adViewPageAlt, adItem.adId, catalogIndex, pageIndex, pageCount,
                                        adItem.adDataSourceType);
                                continue;
                            }
                            if (adId != 1011 && adId != 1036) {
                                if (adId == 1008) {
                                    if (chapterTailView != null) {
                                        chapterTailView.setVisibleState(true);
                                        chapterTailView.refresh();
                                        chapterTailView.reportShow(getFragmentScreenName(), getBookId2(), getChapterNum(),
                                                getBookName());
                                    }
                                    continue;
                                }
                                if (adId == 1009) {
                                    // chapterAdViews is keyed by the one-based chapter number. The
                                    // entry is dropped once its page has been shown.
                                    if (chapterAdViews.get(chapterNumber) != null) {
                                        chapterAdViews.remove(chapterNumber);
                                    }
                                    continue;
                                }
                                switch (adId) {
                                    case 1016:
                                        {
                                            if (redEnvelopeView != null) {
                                                redEnvelopeView.reportShow(getFragmentScreenName(), getBookId2(),
                                                        getChapterNum());
                                                if (redEnvelopeTasks != null) {
                                                    // redEnvelopeTasks is keyed by the zero-based
                                                    // catalogIndex, unlike chapterAdViews. It is cleared
                                                    // entirely when a 1016 page is hidden.
                                                    redEnvelopeTasks.put(catalogIndex, redEnvelopeView.getTask());
                                                    logTask("RedEnvelopesTask",
                                                            "\u8bb0\u5f55\u5f53\u524d\u663e\u793a\u7684task: \u5bf9\u5e94\u7ae0\u8282\u662f --"
                                                            + catalogIndex);
                                                }
                                            }
                                            logTask("RedEnvelopesTask",
                                                    "\u7ae0\u5c3e\u91d1\u5e01\u7ea2\u5305\u663e\u793a\u51fa\u6765--"
                                                    + catalogIndex);
                                            continue;
                                        }
                                    case 1017:
                                        notifyAdShow(adViewTop, adId, catalogIndex, pageIndex, pageCount,
                                                adItem.adDataSourceType);
                                        continue;
                                    case 1018:
                                        {
                                            if (bookEndRecommendView != null) {
                                                bookEndRecommendView.onShow();
                                            }
                                            if (bookEndAdView != null) {
                                                notifyAdShow(bookEndAdView, adItem.adId, catalogIndex, pageIndex,
                                                        pageCount, adItem.adDataSourceType);
                                            }
                                            continue;
                                        }
                                    case 1019:
                                    case 1020:
                                    case 1021:
                                    case 1022:
                                    case 1023:
                                    case 1027:
                                    case 1028:
                                    case 1029:
                                        break;
                                    case 1024:
                                    case 1025:
                                    case 1026:
                                        {
                                            if (viewCache != null) {
                                                // This is keyed by currentCatalogIndex, which was
                                                // just set to catalogIndex, so during show it
                                                // matches this event.
                                                WeakReference<IOrderView> reference = viewCache.get(currentCatalogIndex);
                                                if (reference != null) {
                                                    IOrderView orderView = reference.get();
                                                    if (orderView != null) {
                                                        orderView.onShow(getBookId2(), currentCatalogIndex);
                                                    }
                                                }
                                            }
                                            continue;
                                        }
                                    case 1030:
                                        if (goldReconView != null) {
                                            if (book instanceof ChapterBook
                                                    && ((ChapterBook) book).getReadTimeTasks() != null) {
                                                ReadTimeTask currentTask = ((ChapterBook) book).getReadTimeTasks()
                                                        .findTask(getLastReadDuration(), true);
                                                if (currentTask != null) {
                                                    ReadTimeTask shownTask = goldReconView.getTask();
                                                    // The shown task is replaced only when the view
                                                    // already holds one and it differs from the current
                                                    // one. A view with no task keeps none.
                                                    if (shownTask != null && shownTask.differsFrom(currentTask)) {
                                                        goldReconView.setTask(currentTask, false);
                                                    }
                                                }
                                            }
                                            goldReconView.onShow();
                                            updateGoldReconState();
                                            logTask("gold_recon",
                                                    "\u5f53\u524d\u663e\u793a\u7684\u9605\u8bfb\u8ba1\u65f6\u4efb\u52a1\u7ae0\u5c3e: \u5bf9\u5e94\u7ae0\u8282\u662f --"
                                                    + getChapterNum());
                                        }
                                        continue;
                                    case 1031:
                                        if (thirtyTaskView != null) {
                                            // The thirty-task data is refreshed only for a
                                            // ChapterBook with read-time tasks, though the data
                                            // itself comes from ReadTaskManager.
                                            if (book instanceof ChapterBook
                                                    && ((ChapterBook) book).getReadTimeTasks() != null) {
                                                ThirtyTaskData data = ReadTaskManager.getInstance()
                                                        .getThirtyTaskData(getTotalReadDuration());
                                                if (data != null && thirtyTaskView.needUpdate(data)) {
                                                    thirtyTaskView.setData(data.amount, data.monthAmount, data.url,
                                                            data.getTitle(), data.getDesc());
                                                }
                                            }
                                            thirtyTaskView.onShow();
                                            thirtyTaskView.reportShow(getBookId2(), getChapterNum());
                                            logTask("UserThirtyTask_jni",
                                                    "\u5f53\u524d\u663e\u793a\u768430\u65e5\u4efb\u52a1\u7ae0\u5c3e: \u5bf9\u5e94\u7ae0\u8282\u662f --"
                                                    + getChapterNum());
                                        }
                                        continue;
                                    case 1032:
                                        if (chapterEndTaskView != null) {
                                            ChapterEndTask chapterEndTask = ReadTaskManager.getInstance()
                                                    .getChapterEndTask(false);
                                            // The view is updated and shown only for an available
                                            // task. Otherwise it is left as it was.
                                            if (chapterEndTask != null && chapterEndTask.isAvailable()) {
                                                chapterEndTaskView.setTask(chapterEndTask);
                                                chapterEndTaskView.onShow();
                                            }
                                        }
                                        continue;
                                    default:
                                        continue;
                                }
                            }
                        }
                        // 1023 also sends its own page-show tracking event before going through
                        // the shared path.
                        if (1023 == adId) {
                            SensorsDataHelper.trackPageShow(getPageType(), "\u63d2\u9875");
                        }
                        if (PluginRely.isDebuggable()) {
                            LOG.E("lrAd",
                                    "\u3010\u8fb9\u542c\u8fb9\u8bfb\u3011\u5f15\u64ce\u8c03\u7528 onPageEventChange \u65b9\u6cd5");
                        }
                        bindAdView(adView, adItem.adId, adItem.adDataSourceType);
                        notifyAdShow(adView, adItem.adId, catalogIndex, pageIndex, pageCount, adItem.adDataSourceType);
                    }
                    LOG.I("ad_new_onPageEventChange",
                            "2-eventTypeOrdinal:" + eventType + ",chapterIndex:" + chapterIndex + ",catalogIndex:"
                            + catalogIndex + ",pageIndex:" + pageIndex + ",pageCount:" + pageCount + builder);
                }
            } else if (eventType == JNIEventCallback.EventType.EventTypeHide.value) {
                beforePageHide();
                setPageSwitching(true);
                String whereAdItem = "";
                JNIAdItem[] items = null;
                // Hide items are only looked up when pageIndex is -1. Otherwise items stays null
                // and only bottomAdView is notified, with the -100 values. The engine's current
                // list is used first, and the list cached on the last show is the fallback.
                if (pageIndex == -1) {
                    items = layoutCore.getCurtPageAdList();
                    if (items != null) {
                        whereAdItem = "\u65b0\u83b7\u53d6";
                    } else {
                        whereAdItem = "\u9875\u9762\u663e\u793a\u65f6\u83b7\u53d6";
                        items = shownAdItems;
                    }
                }
                // The first item's id and source type are passed to the bottom ad. When there are
                // no items, both are -100.
                int firstAdId;
                int firstAdDataSourceType;
                if (!Util.isEmpty(items)) {
                    firstAdId = items[0].adId;
                    firstAdDataSourceType = items[0].adDataSourceType;
                    for (JNIAdItem item : items) {
                        builder.append(",adId:");
                        builder.append(item.adId);
                        builder.append(",jniAdViewId:");
                        builder.append(item.adDataSourceType);
                        int adId = item.adId;
                        if (adId != 1000) {
                            if (adId == 1006) {
                                notifyAdHide(adViewPageAlt, adId, catalogIndex, pageIndex, pageCount,
                                        item.adDataSourceType);
                                continue;
                            }
                            if (adId == 1008) {
                                if (chapterTailView != null) {
                                    chapterTailView.setVisibleState(false);
                                }
                                continue;
                            }
                            // On hide, 1000, 1011, 1036 and the 1019–1029 group fall through to
                            // the shared adView hide. Every other handled id ends with continue.
                            if (adId != 1011) {
                                if (adId == 1016) {
                                    logTask("RedEnvelopesTask",
                                            "\u7ae0\u5c3e\u91d1\u5e01\u7ea2\u5305\u7ffb\u8fc7\u53bb\u4e86");
                                    if (redEnvelopeTasks != null) {
                                        // All recorded tasks are cleared, not just the one for
                                        // this chapter.
                                        redEnvelopeTasks.clear();
                                    }
                                    continue;
                                }
                                if (adId != 1036) {
                                    switch (adId) {
                                        case 1018:
                                            {
                                                if (bookEndRecommendView != null) {
                                                    bookEndRecommendView.onHide();
                                                }
                                                if (bookEndAdView != null) {
                                                    notifyAdHide(bookEndAdView, item.adId, catalogIndex, pageIndex,
                                                            pageCount, item.adDataSourceType);
                                                }
                                                continue;
                                            }
                                        case 1019:
                                        case 1020:
                                        case 1021:
                                        case 1022:
                                        case 1023:
                                        case 1027:
                                        case 1028:
                                        case 1029:
                                            break;
                                        case 1024:
                                        case 1025:
                                        case 1026:
                                            {
                                                if (viewCache != null) {
                                                    // On hide, currentCatalogIndex still holds the
                                                    // catalog from the last show event, not this event's
                                                    // catalogIndex.
                                                    WeakReference<IOrderView> reference = viewCache.get(currentCatalogIndex);
                                                    if (reference != null) {
                                                        IOrderView orderView = reference.get();
                                                        if (orderView != null) {
                                                            orderView.onHide(currentCatalogIndex);
                                                        }
                                                    }
                                                }
                                                continue;
                                            }
                                        default:
                                            continue;
                                    }
                                }
                            }
                        }
                        notifyAdHide(adView, adId, catalogIndex, pageIndex, pageCount, item.adDataSourceType);
                    }
                } else {
                    firstAdId = -100;
                    firstAdDataSourceType = -100;
                }
                // The bottom ad is always told about the hide, even when the page had no items.
                notifyAdHide(bottomAdView, firstAdId, catalogIndex, pageIndex, pageCount, firstAdDataSourceType);
                LOG.I("ad_new_onPageEventChange",
                        "3-eventTypeOrdinal:" + eventType + ",chapterIndex:" + chapterIndex + ",catalogIndex:"
                        + catalogIndex + ",pageIndex:" + pageIndex + ",pageCount:" + pageCount + ",whereAdItem:"
                        + whereAdItem + builder);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.torbedor.iReader.crashcollect.CrashCollector.report(getHandler(), e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The read duration is reported up to now before lastReadTime is cleared. Swapping the two
        // would lose the session start.
        SensorsTracker.trackReadDuration(System.currentTimeMillis(), "read", bookId, getBookName(), getReadPosition());
        SensorsTracker.lastReadTime = 0L;
        SensorsTracker.deviceIdCache = "";
        SensorsTracker.imeiCache = "";
        SensorsTracker.unusedCounterX = 0;

        sendReadStatusBroadcast(getBookId2(), 0, false);
        // 阅读计时器，停止
        readTimer.pause();
        // The quit-reading report is sent only when the fragment is paused without finishing.
        if (!isFinishing()) {
            reportQuitReading();
        }
        ChapterRecBookManager.getInstance().saveRecordBookNotAddToShelf();
        // Set on every pause.
        isMessageLocked = true;
        AdUtil.setPageResume(adView, false);
        AdUtil.setPageResume(bottomAdView, false);

        closeAnnotationMenu();
        if (layoutCore != null) {
            layoutCore.onSuspendAutoScroll();
            layoutCore.exitHighlight();
        }

        if (mControl != null) {
            mControl.dissmiss(900000003);
        }

        if (book != null) {
            // The read offset is reset to 0,0 before the cold-open book is saved.
            book.setReadOffset(0f, 0f);
            saveColdOpenBook();
        }

        unregisterBookReceiver();

        refreshState();

        if (ExperienceOpenBookManager.getInstance().isExperienceBook()) {
            // The close is passed whether the reader navigated away during this session.
            ExperienceOpenBookManager.getInstance().closeBook(Account.getInstance().getUserName(), book.getBookItem(), hasNavigated);
        }

        goldReadTask.pause();

        if (ideaDialog != null && ideaDialog.isShowing()) {
            ideaDialog.pauseEditor();
        }
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.pauseEditor();
        }

        if (bottomAdView != null) {
            AdUtil.setLifecycle(bottomAdView, "lifecycle_on_pause");
        }

        // The main ad's pause carries today's session reading time when a timer exists. It is read
        // here, before the session is ended below.
        if (adView != null) {
            if (readTimer != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("read_time", readTimer.getSessionTodayDuration());
                AdUtil.setLifecycle(adView, bundle, "lifecycle_on_pause");
            } else {
                AdUtil.setLifecycle(adView, "lifecycle_on_pause");
            }
        }

        if (adViewTop != null) {
            AdUtil.setLifecycle(adViewTop, "lifecycle_on_pause");
        }

        if (cvrTasteReadAd != null) {
            AdUtil.setLifecycle(cvrTasteReadAd, "lifecycle_on_pause");
        }

        if (infoAdView != null) {
            AdUtil.setLifecycle(infoAdView, "lifecycle_on_pause");
        }

        // A running page animation is cancelled so it does not keep going while paused.
        if (pageAnimator != null && pageAnimator.isRunning()) {
            pageAnimator.cancel();
        }
        // The session ends after the ad views have read its duration.
        readTimer.endSession(false);
        updateListenState(false, false);
        reportTtsStatus(false);
    }
}
