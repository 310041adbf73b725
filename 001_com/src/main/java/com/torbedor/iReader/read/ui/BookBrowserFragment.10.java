package com.torbedor.iReader.read.ui;
import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.bookshelf.ui.view.IdeaGuideView;
import com.torbedor.iReader.core.ebk3.EBK3ChapDownloadKey;
import com.torbedor.iReader.guide.GuideView2;
import com.torbedor.iReader.idea.ChapCommentDialog;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.ParagraphExpressionManager;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.module.idriver.ad.AdHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.read.ui.bookEnd.BookEndRecommendBookView;
import com.torbedor.iReader.read.ui.chap.BookmarkAdapter;
import com.torbedor.iReader.read.ui.chap.ChapterAdapter;
import com.torbedor.iReader.read.ui.chap.ChapterItemListener;
import com.torbedor.iReader.read.ui.chap.ChapterListController;
import com.torbedor.iReader.read.ui.chap.NotesAdapter;
import com.torbedor.iReader.task.gold.task.GoldTask2;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;

import app.ixbebex.FeeDispatcher;

import app.task2.Observable2;
import app.task2.Observer2;

import app.reading.net.ReadStatusFetcher;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {
    private GuideView2 guideHelper;
    private ReadDurationTracker readTimer;
    private GoldTask2 goldReadTask;
    private boolean hasMagazineFlag;
    String bookId;
    private int adItemId;
    private boolean isVertical;
    /**
     * 广告控制代理类
     */
    private AdProxy adProxy;
    private IAdView adView;
    private IAdView bottomAdView;
    private IAdView infoAdView;
    private int lastChapterIndex;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    private IAdView cvrTasteReadAd;
    HighLighter highLighter;
    private BookEndRecommendBookView bookEndView;
    IdeaManager ideaManager;
    private IAdView bookEndAdView;
    private ParagraphExpressionManager expressionManager;
    private boolean isMessageLocked;
    private JNIAdItem[] adItems;
    private boolean isPageLoaded;
    private AlertDialog alertDialog;
    private View.OnKeyListener keyListener;
    private JNIDividePageCallback dividePageCallback;
    private JNINavigationCallback navigationCallback;
    private BroadcastReceiver bookReceiver;
    private GestureDetector gestureDetector;
    private String cachedChapterName;
    public BookView bookView;
    private IdeaGuideView ideaGuideView;
    private BannerAdManager annotationMenu;
    private IdeaGuideView secondIdeaGuideView;
    private TaskScheduler brightnessController;
    private boolean hasPendingJump;
    private ChapterListController chapterController;
    private long adParkTime;
    private boolean isActive;
    private LayoutInflater layoutInflater;
    private String adParkPosition;
    private boolean isFirstRead;
    private boolean isChapterListExpanded;
    private boolean adEnabled;
    private ChapCommentDialog editDialog;
    Activity_BookBrowser_TXT activity;
    private long lastStartTime;
    private FrameLayout rootLayout;
    private boolean isAutoReading;
    private Rect pageRect;
    public BaseBook book;
    private Time time = new Time();
    private int pageAddUpCount = 0;
    private String fromSource;
    private ColdBook coldBook;
    private int lastPageIndex2;
    public float chapterProgress;
    private int savedLightUpTime;

    /**
     * Both the forward test and the ad notification compare against the previous call's chapter
     * and page. Those fields are overwritten only at the very end of this method, so that update
     * has to stay last.
     */
    private void handlePageChanged(int chapterIndex, int pageIndex, int progress) {
        if (mPresenter != null) {
            mPresenter.setAdChapterIndex(chapterIndex);
        }

        if (goldReadTask != null) {
            goldReadTask.onPageChanged();
        }

        // The counter saturates at Integer.MAX_VALUE instead of wrapping to a negative value.
        if (pageAddUpCount < Integer.MAX_VALUE) {
            pageAddUpCount++;
        }
        // 翻页方向：同一章比较页码，跨章比较章节序号
        boolean forward = false;
        // A page index of -1 is always treated as a backward turn.
        if (pageIndex == -1) {
            forward = false;
        } else {
            if (lastChapterIndex == chapterIndex) {
                forward = pageIndex > lastPageIndex2;
            } else {
                forward = chapterIndex > lastChapterIndex;
            }
        }
        // lastChapterIndex starts at 0, so the first page event inside chapter 0 does not count as
        // a chapter change. This branch fills the cold-book info for that case too.
        if (chapterIndex == 0) {
            coldBook.currentChapIndex = chapterIndex + 1;
            coldBook.currentChapName = getChapterName();
        }

        if (isLastChapter() && layoutCore.isChapterLastPageCur(true)) {
            trackFinishReading();
        }
        if (lastChapterIndex != chapterIndex) {

            loadAds();
            // The cold-book chapter index is 1-based, one more than the engine's chapter index.
            coldBook.currentChapIndex = chapterIndex + 1;
            coldBook.currentChapName = getChapterName();
            if (JNIPaintInfobar.replaceChapterCommentNum > JNIPaintInfobar.DEFAULT_REPLACE_CHAPTER_COMMENT_NUM) {
                JNIPaintInfobar.replaceChapterCommentNum = JNIPaintInfobar.DEFAULT_REPLACE_CHAPTER_COMMENT_NUM;
            }
            if (layoutCore != null) {
                layoutCore.onRefreshInfobar();
            }
        }
        // The percentage is recomputed only when it is still unknown (-1) or the chapter changed.
        // For example, chapter index 4 of 20 gives (4 + 1) * 100 / 20 = 25.0. It stays -1 while
        // pagination is unfinished or the catalog is empty, so a later call retries.
        if (chapterProgress == -1 || lastChapterIndex != chapterIndex) {
            if (layoutCore != null && layoutCore.isDividePageFinished()) {
                int chapterCount = layoutCore.getCatalogCount();
                chapterProgress = chapterCount > 0 ? (chapterIndex + 1) * 100.0f / chapterCount : -1;

            } else {
                chapterProgress = -1;
            }

        }

        boolean isAdIsShowing = AdUtil.isShowing(cvrTasteReadAd);

        getHelper().setAdShowing(isAdIsShowing);
        getHelper().setPageInfo(pageIndex, progress);

        LOG.I("lrAd", "【LR广告】: 引擎调用 onPageChangedBySo ");

        // The old chapter and page are passed here, before they are replaced at the end of the
        // method.
        notifyAdPageChanged(forward, chapterIndex, pageIndex, lastChapterIndex, lastPageIndex2, progress);
        if (pageIndex == 0) {
            if (layoutCore != null && layoutCore.isHtmlFeePageCur()) {
                mPresenter.reportMobaoShow(chapterIndex);
            }
        }
        checkPushLead();
        getPageStateHelper().updatePageState(pageIndex, progress);

        // The session end, ARPU update and TTS checks happen only on a chapter change while ads
        // are enabled.
        if (lastChapterIndex != chapterIndex && adEnabled) {
            com.torbedor.iReader.adThird.SensorsTracker.readPageType = getReadPageType();
            com.torbedor.iReader.adThird.SensorsTracker.trackReadDuration(System.currentTimeMillis(), "read", bookId, getBookName(), getReadPageType());
            if (readTimer != null)
                readTimer.endSession(false);

            if (!isPatchPageCurrent() && chapterIndex >= 0) {
                app.ads.EcpmLockManager.getInstance().updateArpuValue();
            }
            if (TTSEntryUtils.isCurrentBook(getBookFilePath(), getBookIntId())) {
                if (!TTSEntryUtils.isTTSPlaying()) {
                    if (!app.privilege.TtsFreeDurationManager.getInstance().tryUnlock()) {
                        TTSEntryUtils.releaseWhenSpecialStatusIsOccured();
                    }
                }
            }

            // Both arguments are 1-based: the chapter just left and the chapter just entered.
            restoreReadState(lastChapterIndex + 1, chapterIndex + 1);
        }

        LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", " onPageChangedBySo call startNormalReadDuration lastStartTime " + lastStartTime);
        startReadDuration();

        // This runs after startReadDuration, so the tick reports durations that include the
        // session just restarted.
        if (lastChapterIndex != chapterIndex) {
            if (readTimer != null) {
                ReadTaskManager.getInstance().onReadTick(readTimer.getSessionTodayDuration(), getBookIntId(), readTimer.getTodayDuration());
                checkPopupTrigger(readTimer.curBookTodayReadDurationBeginReport, false);
            }

        }

        // The previous position is stored only after every comparison above has run. A page index
        // of -1 leaves the stored page unchanged, so the next forward test compares against the
        // last real page.
        lastChapterIndex = chapterIndex;
        if (pageIndex != -1) {
            lastPageIndex2 = pageIndex;
        }
    }

    /**
     * This clears the jump flag together with the ad park time and position, so none of them
     * outlives the jump.
     */
    private void resetPendingJump() {
        hasPendingJump = false;
        adParkTime = 0;
        adParkPosition = "";
    }

    /**
     * Both ids are passed as strings. Dismissing the dialog turns TTS page turning back on.
     */
    private void showChapterEditDialog(int chapterId) {
        Bundle bundle = new Bundle();
        bundle.putString("bookID", "" + getBookIntId());
        bundle.putString("chapterId", "" + chapterId);
        bundle.putString("Hint", APP.getString(R.string.chapter_dialog_edit_hint));
        editDialog = new ChapCommentDialog(getActivity(), new ChapCommentDialog.PublishListener() {
            @Override
            public void onPublished(reader.chapter.TopicInfo topicInfo) {

            }
        }, bundle);
        editDialog.setDismissListener(new ChapCommentDialog.DismissListener() {
            @Override
            public void onDismiss() {
                BookBrowserFragment.this.setTtsPageTurn(true);
            }
        });
        editDialog.show();
    }

    private void pauseListenMode() {
        if (checkTtsAvailable()) {
            prepareTts(false);
        }
    }

    /**
     * handleBookItem runs before the fee request, and its result is forwarded as the interrupt
     * flag. On success the chapter index goes to this fragment's own handler when no activity is
     * current, or when a non-empty source is set and a fee screen is on top. Otherwise it goes
     * through APP. A failure also sends the book id.
     */
    final void buyChapter(final int chapterIndex, boolean isAutoBuy) {
        boolean isInterrupt = handleBookItem(chapterIndex, book.getBookItem(), isAutoBuy);
        FeeDispatcher.getInstance().requestChapFeeFull(book.getBookItem().mBookID, chapterIndex, new Observer2() {
            @Override
            public void update(Observable2 subject, boolean result, Object obj) {
                APP.hideProgressDialog();
                if (result) {
                    if ((APP.getCurrActivity() == null && BookBrowserFragment.this.getHandler() != null) || (!TextUtils.isEmpty(fromSource) && APP.getCurrActivity() instanceof ActivityFee)) {
                        Message msg = Message.obtain();
                        msg.what = 90073;
                        msg.obj = chapterIndex;
                        BookBrowserFragment.this.getHandler().sendMessage(msg);
                    } else {
                        APP.sendMessage(90073, chapterIndex);
                    }
                } else {
                    APP.sendMessage(90072, book.getBookItem().mBookID, chapterIndex);
                }
            }
        }, true, isInterrupt);
    }

    /**
     * Each guide is marked closed before it is dismissed, and only if it is currently showing.
     */
    private void hideIdeaGuides() {
        if (ideaGuideView != null && ideaGuideView.isShowing()) {
            ideaGuideView.setClosed(true);
            ideaGuideView.dismiss();
        }
        if (secondIdeaGuideView != null && secondIdeaGuideView.isShowing()) {
            secondIdeaGuideView.setClosed(true);
            secondIdeaGuideView.dismiss();
        }
    }

    /**
     * While messages are locked, a pending 454 message is left in the queue.
     */
    private void cancelPendingRefresh() {
        if (isMessageLocked) {
            return;
        }
        getHandler().removeMessages(454);
    }

    /**
     * Which view is asked depends on isLoadingChapter. The ad view is queried with a transact
     * command, and a null reply counts as not showing.
     */
    private boolean isBookEndAdShowing() {
        boolean isShowing = false;
        if (isLoadingChapter()) {
            if (bookEndAdView != null) {
                Bundle data = new Bundle();
                data.putString("transact_command", "is_show_ad");
                data = bookEndAdView.transact(data, null);
                if (data != null) {
                    isShowing = data.getBoolean("param_is_show_ad", false);
                }
            }
        } else {
            if (bookEndView != null) {
                isShowing = bookEndView.isVisible();
            }
        }
        return isShowing;
    }

    private void enterListenMode() {
        if (PluginRely.isDebuggable()) {
            LOG.E("lrAd", "【边听边读】当前边听边读模式 onEnterListenReadMode()");
        }
        // The current light-up time is saved so that exitListenMode can restore it after the 12 *
        // 1000 override.
        savedLightUpTime = ConfigMgr.getInstance().getReadConfig().mCustomLightUpTime;
        if (configChanger != null) {
            configChanger.customLightUpTimeTo(12 * 1000);
        }
        if (activity != null) {
            activity.restScreenOn();
        }
        AdUtil.onListenReadModelChange(adView, true);
        AdUtil.onListenReadModelChange(bottomAdView, true);
    }

    private void notifyAdPageChanged(boolean isChapterForward, int chapterIndex, int pageIndex, int chapterLast, int pageLast, int progress) {
        boolean isHtmlFeePageCur = layoutCore.isHtmlFeePageCur();
        Bundle bundle = buildReadPageAdBundle(chapterIndex, pageIndex, progress, -100, AdUtil.booleanToInt(isChapterForward));

        // The chapter name is looked up only on a chapter change or when the cache is empty, not
        // on every page turn.
        if (chapterIndex != chapterLast || TextUtils.isEmpty(cachedChapterName)) {
            cachedChapterName = getChapterName();
        }
        AdUtil.noticeAdPageChanged(adView, isChapterForward, chapterIndex, pageIndex, chapterLast, pageLast, progress, isHtmlFeePageCur, cachedChapterName, bundle, adItems);
        AdUtil.noticeAdPageChanged(infoAdView, isChapterForward, chapterIndex, pageIndex, chapterLast, pageLast, progress, isHtmlFeePageCur, cachedChapterName, bundle, adItems);
        AdUtil.noticeAdPageChanged(bottomAdView, isChapterForward, chapterIndex, pageIndex, chapterLast, pageLast, progress, isHtmlFeePageCur, cachedChapterName, bundle, adItems);
        // The first three views are notified before this key is added, so when they are called the
        // bundle does not yet contain it. Only cvrTasteReadAd is called with the float-task flag
        // present.
        bundle.putBoolean("is_show_float_task", getHelper().isFloatTaskShown());
        AdUtil.noticeAdPageChanged(cvrTasteReadAd, isChapterForward, chapterIndex, pageIndex, chapterLast, pageLast, progress, isHtmlFeePageCur, cachedChapterName, bundle, adItems);
        bundle = buildReadPageAdBundle(chapterIndex ,  pageIndex, progress, -100, AdUtil.booleanToInt(isChapterForward));
    }

    final void showChapterList(boolean animate) {
        if (isChapterListBlocked()) {
            return;
        }
        if (chapterController == null) {
            chapterController = new ChapterListController(getActivity(), true, isFloatEnabled());
            chapterController.setIdeaManager(ideaManager);
        }
        // On close, the controller is released and dropped, but its expanded state is kept so the
        // next open restores it through setExpanded. Fee books get their chapter listener cleared
        // and then set back to this fragment's listener under the book id, or under "0" when there
        // is no book item. Other books have the download listener cleared.
        chapterController.setWindowStatusListener(new ListenerWindowStatus() {
            @Override
            public void onClosed(int status) {
                BookBrowserFragment.this.chapterController.release();
                BookBrowserFragment.this.isChapterListExpanded = BookBrowserFragment.this.chapterController.isExpanded();
                BookBrowserFragment.this.chapterController = null;
                if (BookBrowserFragment.this.isChapterFeeBook()) {
                    BaseBook currentBook = BookBrowserFragment.this.book;
                    String bookKey;
                    if (currentBook != null && currentBook.getBookItem() != null) {
                        bookKey = "" + BookBrowserFragment.this.book.getBookItem().mBookID;
                    } else {
                        bookKey = "0";
                    }
                    FeeDispatcher.getInstance().setChapterListener(bookKey, null);
                    FeeDispatcher.getInstance().setChapterListener(bookKey, BookBrowserFragment.this.getChapterFeeListener());
                } else {
                    EBK3ChapDownloadKey.getInstance().setListener(null);
                }
            }

            @Override
            public void onOpened(int status) {
            }
        });
        chapterController.setItemListener(new ChapterItemListener() {
            @Override
            public void onItemClick(Object item, Object adapter, int position) {
                BookBrowserFragment.this.hideReadMenu();
                BookBrowserFragment.this.mControl.dissmiss(900000001);
                if (adapter instanceof ChapterAdapter) {
                    ChapterItem chapterItem = (ChapterItem) item;
                    BookBrowserFragment.this.layoutCore.onGotoChap(chapterItem.getId());
                    com.torbedor.iReader.core.fee.FeeEventRecorder.getInstance().record("CLI_bkmu0901", "chapList");
                    ArrayMap<String, String> map = new ArrayMap<>();
                    // The reported cid is 1-based.
                    map.put("cid", String.valueOf(chapterItem.getId() + 1));
                    BEvent.event("bkmu0901", map);
                } else if (adapter instanceof BookmarkAdapter) {
                    BookMark mark = (BookMark) item;
                    BookBrowserFragment.this.layoutCore.onGotoPosition(mark.mPositon);
                    BEvent.event("bkmarkList");
                    BookBrowserFragment.this.refreshBookmarkState(false);
                } else if (adapter instanceof NotesAdapter) {
                    // Highlights jump to their start position. Any other note item is cast to
                    // PercentIdeaBean and jumps to its end position, so the notes list must hold
                    // only these two kinds.
                    if (item instanceof BookHighLight) {
                        BookBrowserFragment.this.layoutCore.onGotoPosition(((BookHighLight) item).positionS);
                    } else {
                        BookBrowserFragment.this.layoutCore.onGotoPosition(((PercentIdeaBean) item).positionE);
                    }
                    BEvent.event("notesList");
                    if (item instanceof LocalIdeaBean) {
                        com.torbedor.iReader.adThird.EventTracker.trackEvent(BookBrowserFragment.this.getBookIdString(), "book",
                                "目录操作",
                                TextUtils.isEmpty(((LocalIdeaBean) item).remark) ? "点击某划线" : "点击某想法");
                    }
                }
            }

            @Override
            public void onItemLongClick(Object item, Object adapter, int position) {
                // A long press on a chapter row does nothing. Only bookmarks and notes have menus.
                if (!(adapter instanceof ChapterAdapter)) {
                    if (adapter instanceof BookmarkAdapter) {
                        BookBrowserFragment.this.chapterController.showBookmarkMenu(BookBrowserFragment.this.getActivity(), item);
                    } else if (adapter instanceof NotesAdapter) {
                        BookBrowserFragment.this.chapterController.showNoteMenu(BookBrowserFragment.this.getActivity(), item, position);
                    }
                }
            }
        });
        chapterController.setIdeaEnabled(isIdeaEnabled());
        chapterController.setExpanded(isChapterListExpanded);
        chapterController.setBackground(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(),
                configChanger.getRenderConfig().getBgImgPath());
        RenderConfig renderConfig = configChanger.getRenderConfig();
        // Width and height fall back to 0 when the root layout is not available.
        int width = rootLayout != null ? rootLayout.getWidth() : 0;
        int height = rootLayout != null ? rootLayout.getHeight() : 0;
        chapterController.show(mControl, book, layoutCore, renderConfig, width, height, 0, isFullScreenMode());
    }

    /**
     * The controller is dropped even when it was already null.
     */
    private void releaseListWindow() {
        if (brightnessController != null)
            brightnessController.release();
        brightnessController = null;
    }

    /**
     * When isValidValue rejects bookId, the numeric id of the book item is used. In that case book
     * and its item must be non-null.
     */
    final String getBookKey() {
        return !isValidValue(bookId) ? "" + book.getBookItem().mBookID : bookId;
    }

    /**
     * An existing HighLighter is reused and only re-wired. It receives the core before it is
     * registered as the core's draw callback.
     */
    private void initHighLighter() {
        if (highLighter == null) {
            highLighter = new HighLighter(getHandler());
        }
        highLighter.setIsVertical(isVertical);
        highLighter.setIdeaManager(ideaManager);
        highLighter.setExpressionManager(expressionManager);

        highLighter.setCore(layoutCore);
        layoutCore.setCoreDrawCallback(highLighter);
        highLighter.setBookMarks(book.getBookMarks());
        highLighter.setInsertAdListener(this);

        if (highLighter != null && isValidValue(getBookKey())) {
            highLighter.setBookID(getBookKey());
        }
    }

    private boolean isGuideShowing() {
        return guideHelper != null && guideHelper.isShowing();
    }

    private void exitListenMode() {
        if (PluginRely.isDebuggable()) {
            LOG.E("lrAd", "【边听边读】当前边听边读模式 onExitListenReadMode()");
        }
        // A saved value of -1 is replaced with 5 before it is restored.
        if (-1 == savedLightUpTime) {
            savedLightUpTime = 5;
        }
        if (configChanger != null) {
            configChanger.customLightUpTimeTo(savedLightUpTime);
        }
        if (activity != null) {
            activity.restScreenOn();
        }
        AdUtil.onListenReadModelChange(adView, false);
        AdUtil.onListenReadModelChange(bottomAdView, false);
    }

    /**
     * The stored ad item id is cleared only when it matches the item being hidden, so hiding
     * another item keeps the current id.
     */
    private void hideAdPage(IAdView adView, int adItemId, int chapterIndex, int pageIndex, int progress, int from) {
        if (this.adItemId == adItemId) {
            this.adItemId = 0;
        }
        boolean isUseVolumePageTurn = isVolumePageTurn();
        Bundle bundle = buildReadPageAdBundle(chapterIndex, pageIndex, progress, -100, -100);
        bundle.putInt("param_jni_ad_item_id", adItemId);
        bundle.putInt("param_jni_ad_item_show_view_id", from);
        bundle.putBoolean("param_is_volume_turn_page", isUseVolumePageTurn);
        AdUtil.onPageHide(adView, bundle);
    }

    /**
     * TTS page turning is switched off before the topic page opens. The isPortrait flag reflects
     * the orientation at the moment of the call.
     */
    private void openTopicComments(int chapterIndex, int requestDelay) {
        reportCommentEvent("阅读页", "click_chaptercomment_action");
        String url = com.torbedor.iReader.plugin.dync.PageRouter.buildPluginUrl("pluginwebdiff_djgroup");
        url += "/TopicDetailFragment";
        Bundle bundle = new Bundle();
        bundle.putBoolean("fullScreen", false);
        bundle.putBoolean("allowDrag", true);
        bundle.putBoolean("closeNightShadow", false);
        bundle.putInt("topSpace", Util.dipToPixel(getActivity(), 80));
        bundle.putInt("topicType", 3);
        bundle.putInt("requestDelay", requestDelay);
        bundle.putString("bookId", getBookIdString());
        bundle.putInt("chapterId", chapterIndex);
        bundle.putBoolean("newActivity", true);
        bundle.putInt("inAnim", 0);
        bundle.putInt("outAnim", 0);
        bundle.putBoolean("isPortrait", APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        bundle.putBoolean("isInMultiWindowMode", APP.isInMultiWindowMode);
        bundle.putBoolean("isShowFinishAnim", false);
        setTtsPageTurn(false);
        com.torbedor.iReader.plugin.dync.PageRouter.startPageForResult(getActivity(), url, bundle, 12294);
    }

    /**
     * The menu is dismissed only if it is showing, but it is always released and dropped when
     * present.
     */
    private void closeAnnotationMenu() {
        if (annotationMenu != null && annotationMenu.isShowing()) {
            annotationMenu.dismiss();
        }
        if (annotationMenu != null) {
            annotationMenu.release();
            annotationMenu = null;
        }
    }

    /**
     * isFirstRead changes only on a successful fetch. A failure keeps the previous value.
     */
    private void loadReadPermission() {
        if (isPermissionNeeded()) {
            new ReadStatusFetcher().fetchFirstRead(getBookIdString(), new ReadStatusFetcher.FirstReadCallback() {
                @Override
                public void onSuccess(boolean firstRead) {
                    BookBrowserFragment.this.isFirstRead = firstRead;
                }

                @Override
                public void onFail() {
                }
            });
        }
    }

    /**
     * The checks run in order, and the first rejection logs its reason in debug builds and returns
     * false. The page-open flag is read before it is set to true, so this call sees the value left
     * from earlier.
     */
    private boolean shouldShowPageOpenAd() {
        if (isToufangSource()) return false;

        boolean result = false;
        if (!AdUtil.isShowAdPageByFinalPage(adProxy)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("PAGE_OPEN", "插页策略优化二期，不显示");
            }
        } else if (!AdUtil.isShowAdByNewBookProtect(adProxy, "PAGE_OPEN", getBookIntId())) {
            if (PluginRely.isDebuggable()) {
                LOG.I("PAGE_OPEN", "新书保护机制，不显示");
            }
        } else {
            int chapterIndex = getChapIndexForUi();
            result = AdUtil.isShowPageAd(adProxy, "PAGE_OPEN", chapterIndex, readTimer.getSessionTodayDuration());
            boolean isShowAd = AdHelper.isShowPageOpenAd();
            AdHelper.setShowPageOpenAd(true);
            result = result && isShowAd;
        }
        return result;
    }

}
