package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.guide.GuideView2;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.IdeaPrefetcher;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.ReadBookDbImpl;
import com.torbedor.iReader.read.Book.SerializedEpubBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.chap.ChapterManager;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.task.gold.task.GoldTask2;
import com.torbedor.iReader.task.gold.view.ReadTTSButtonLayout;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.ErrorReporter;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.widget.ShortcutHelper;
import com.torbedor.widge.widget.WidgetUtil;

import event.EventIds;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import app.newuser.NewUserDialogHelper;
import app.readhistory.ReadHistoryDbAdapter;
import app.ixbebex.ReadOrderTaskManager;
import app.voice.AudioPlayEntryUtils;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, BookBrowserCallback {

    public static boolean toufangToastShown;
    private GuideView2 guideHelper;
    private String bookAuthor;
    private ReadDurationTracker readTimer;
    private GoldTask2 goldReadTask;
    private GalleryManager galleryManager;
    private boolean statusFlag;
    private boolean toggleFlag;
    private String bookFormat;
    String bookId;
    boolean modeFlag;
    private boolean optionFlag;
    private ReadTTSButtonLayout ttsButtonLayout;
    private boolean markFlag;
    private boolean checkFlag;
    private int gotoPageIndex;
    private String gotoPosition;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    HighLighter highLighter;
    IdeaManager ideaManager;
    private IdeaPrefetcher ideaManager2;
    private boolean hasMagazineFlag;
    IdeaChapterCallback chapterMark;
    private boolean isToufangBookOpened;
    private AlertDialog alertDialog;
    private View.OnKeyListener keyListener;
    private BroadcastReceiver receiver;
    private int lastChapterIndex2;
    private boolean isReLoading;
    private GestureDetector gestureDetector;
    boolean isBookOpened;
    private boolean isEngineFailed;
    public BookView bookView;
    private boolean isOpenCancelled;
    private BrowserDelegate browserDelegate;
    private BrowserHelper browserHelper;
    private NightShadowBookBrowserFrameLayout nightShadowLayout;
    private boolean switchFlag;
    private ChapterManager chapterManager;
    private boolean isPaused2;
    private String chapterTitle;
    private String scmFrom;
    public String fromPage;
    private String scmTraceId;
    private String scmPageId;
    private WindowBase windowBase;
    private int downloadRetryCount;
    public long readDuration;
    private int stateValue;
    Activity_BookBrowser_TXT activity;
    private float offsetValue;
    private FrameLayout frameLayout;
    boolean hasAddedToShelf;
    private boolean holdFlag;
    private PageController pageController;
    private Rect rect;
    public com.torbedor.iReader.read.Book.BaseBook book;
    boolean isEnabled = true;
    boolean isCatalogChecked = false;
    private ArrayMap<String, String> extraParams = new ArrayMap<>();
    int chapterIndex3 = -1;
    private boolean feePageSwitch = true;
    private BookTTSEntryCallback ttsCallback;
    private int newChapterCount;
    boolean showListenReadGuide;
    private boolean autoStartListenRead;
    boolean jumpOnOpen;
    private JNIAdItemCallback adItemCallback;
    private int readStage;

    // Holds the fragment weakly so a delayed post does not keep it alive
    private static class FragmentRunnable implements Runnable {

        public WeakReference<BookBrowserFragment> mReference;

        public FragmentRunnable(BookBrowserFragment fragment) {
            mReference = new WeakReference<BookBrowserFragment>(fragment);
        }

        @Override
        public void run() {
            // Null once the fragment has been collected, in which case the event is dropped.
            BookBrowserFragment fragment = mReference.get();
            if (fragment != null) {
                fragment.sendStartReadEvent();
            }
        }
    }

    /**
     * 书开成功
     */
    private final void handleBookOpenSuccess(int bookType) {
        if (isToufangSource()) {
            IreaderApplication.pauseTime = System.currentTimeMillis();
            Map params = new HashMap<>();
            // is_download_book is "true" whenever resumeTime has been recorded as positive.
            if (IreaderApplication.resumeTime > 0) {
                params.put("is_download_book", "true");
            } else {
                params.put("is_download_book", "false");
            }
            SensorsDataHelper.trackLaunchResult("task_toufang_engineiniti_req", 6, "success", "", bookId + "", params);
        }
        activity.startOpenProgress();

        // Reset before any early return so that a repeated open starts from a clean state and not
        // from a previous attempt's flags.
        lastChapterIndex2 = -1;
        isEngineFailed = false;
        isOpenCancelled = false;
        if (isSerializedBook()) {
            // Fine serialized books get their catalog status here, before the error checks. The
            // other serialized books get it later, after updateReadMode. Each serialized book is
            // handled on exactly one of the two paths.
            if (book.isFineBook() && buildCatalog2()) {
                layoutCore.setCatalogStatus(((SerializedEpubBook)book).isCompleted());
                if (book.getBookItem() != null) {
                    book.getBookItem().mBookOverStatus = ((SerializedEpubBook)book).isCompleted() ? 1 : 0;
                }
            }
        } else {
            // For non-serialized books the catalog status is only ever set to true here, never
            // cleared.
            if (book.getBookItem() != null && book.getBookItem().mBookOverStatus == 1) {
                layoutCore.setCatalogStatus(true);
            }
        }
        // 加载补丁监听
        if (book instanceof ReadBookDbImpl && ((ReadBookDbImpl)book).getPatchCallback() != null) {
            ((ReadBookDbImpl)book).getPatchCallback().setListener(this);
        }
        // An unencrypted book never reaches the rest of this method: it either waits behind a
        // progress dialog on one of the listed engine codes or is finished below. Only encrypted
        // books continue.
        if (!book.isEncrypted()) {
            if (isSerializedBook()) {
                ZLError openError = layoutCore.getOpenError();
                // Only a serialized book with one of these engine codes is kept open with a
                // progress dialog and an early return. Any other code, or no error, falls through
                // to the finish path.
                if (openError != null && (openError.code == 601 || openError.code == 603 || openError.code == 607
                        || openError.code == 608 || openError.code == 609 || openError.code == 610 || openError.code == 613)) {
                    int code = openError.code;

                    // Only 601 and 603 count toward downloadRetryCount. The other listed codes
                    // show the dialog without counting.
                    if (code == 601 || code == 603) {
                        downloadRetryCount++;
                    }

                    APP.DialogCancelListener listener = new APP.DialogCancelListener() {
                        @Override
                        public void onCancel(Object d) {
                            // Cancelling only acts while isBookOpened is false. Once a later open
                            // succeeds and sets it, dismissing this dialog no longer finishes the
                            // screen.
                            if (!isBookOpened) {
                                isOpenCancelled = true;
                                if (isToufangSource()) {
                                    Map params = new HashMap<>();
                                    if (IreaderApplication.resumeTime > 0) {
                                        params.put("is_download_book", "true");
                                    } else {
                                        params.put("is_download_book", "false");
                                    }
                                    SensorsDataHelper.trackLaunchResult("task_toufang_report", 6, "fail", "rpt1", bookId + "", params);
                                }

                                LOG.APM_I(LOG.DJ_APM_OPEN_BOOK, "正在读取图书用户取消");

                                SensorsDataHelper.noopLaunchTrack(100, 6, "fail", "正在读取图书用户取消", bookId, -1);

                                ReadOrderTaskManager.getInstance().cancelFrontTask();
                                finish();
                            }
                        }
                    };
                    showProgressDialog(getResources().getString(R.string.opening_tip), listener, null);
                    // Code 613 also marks the engine as failed, in addition to showing the same
                    // waiting dialog.
                    if (openError.code == 613) {
                        isEngineFailed = true;
                    }

                    if (isToufangSource()) {

                        Map params = new HashMap<>();
                        if (IreaderApplication.resumeTime > 0) {
                            params.put("is_download_book", "true");
                        } else {
                            params.put("is_download_book", "false");
                        }
                        LOG.APM_I(LOG.DJ_APM_OPEN_BOOK, "引擎错误码-" + code);
                        ErrorReporter.report("引擎解析异常", "引擎错误码-" + code, new Throwable("引擎解析异常"));

                        SensorsDataHelper.trackLaunchResult("task_toufang_report", 6, "fail", "rpt2", bookId + "", params);
                    }
                    return;
                }
            }
            // Falls back to -1 when there is no layout core or no open error, so the report always
            // carries a number.
            int code = layoutCore != null && layoutCore.getOpenError() != null ? layoutCore.getOpenError().code : -1;
            LOG.APM_I(LOG.DJ_APM_OPEN_BOOK, "引擎错误码-" + code);
            ErrorReporter.report("引擎解析异常", "引擎错误码-" + code, new Throwable("引擎解析异常"));
            finishWithResult(9, "ignoreTFEngineFail", "on onJNIEventBookOpenSuccess -- getOpenError=" + code + "::");
            finish();
            return;
        }

        if (PluginRely.isDebuggable()) {
            LOG.D("LISTEN_AND_READ", "是否有 tts 版权 :" + isBookRestricted());
        }

        // These flags can only be narrowed here. They stay true only if they were already true,
        // the book type is not zero and isBookRestricted() holds.
        showListenReadGuide = !isBookTypeZero() && showListenReadGuide && isBookRestricted();
        autoStartListenRead = !isBookTypeZero() && autoStartListenRead && isBookRestricted();

        if (PluginRely.isDebuggable()) {
            LOG.D("LISTEN_AND_READ", "是否可以展示边听边读引导 :" + showListenReadGuide + " 是否直接启动边听边读模式:" + autoStartListenRead);
        }


        // 打点
        SensorsDataHelper.trackLaunchRequest(100, 6, "sucess", "", bookId, -1);

        LOG.APM_E(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", "onJNIEventBookOpenSuccess，开书成功：mBookId " + bookId);

        if (isToufangSource()) {
            isToufangBookOpened = true;
            //确认有效发给后台
            mPresenter.reportReadEvent(bookId);
            ArrayMap<String, String> data = new ArrayMap<String, String>();
            data.put("biz_type", "toufang");
            data.put("user_type", "first");
            data.put("resource", "valid_book");
            data.put("bookid", bookId);
            PluginRely.event(EventIds.toufang, data);
            IreaderApplication.destroyTime = System.currentTimeMillis();
            Map params = new HashMap<>();
            if (IreaderApplication.resumeTime > 0) {
                params.put("is_download_book", "true");
            } else {
                params.put("is_download_book", "false");
            }
            // Elapsed milliseconds from the application start time to this successful open.
            params.put("open_succ_usetime", (System.currentTimeMillis() - IreaderApplication.getStartTime()));
            SensorsDataHelper.trackLaunchResult("task_toufang_report", 6, "success", "", bookId + "", params);
            // Shown at most once per process through the static flag, and not again for the book
            // id last stored. The stored key holds only the most recent id.
            if (!toufangToastShown && !SPHelper.getInstance().getString("tou_fang_show_toast_bookid", "").equals(getBookIdString())) {
                APP.showToast(APP.getResources().getString(R.string.tip_toufang_book_open_reason));
                toufangToastShown = true;
                SPHelper.getInstance().setString("tou_fang_show_toast_bookid", getBookIdString());
            }
        } else if (isScmSource()) {
            ArrayMap<String, String> data = new ArrayMap<String, String>();
            data.put("biz_type", "scm");
            data.put("from", scmFrom);
            data.put("traceid", scmTraceId);
            data.put("pageid", scmPageId);
            data.put("bookid", getBookIdString());
            PluginRely.event(EventIds.toufang, data);
        }
        activity.finishOpenProgress();
        NewUserDialogHelper.getInstance().onPlaceBookAgain(getActivity(), isToufangSource());

        // This must be read before anything below sets the book key. An invalid key means a first
        // open, and only a first open loads the chapter ad.
        boolean isFirstOpenBook = !isValidValue(getBookKey());
        if (getBookId2() > 0 && !isLocalBook()) {
            DBAdapter.getInstance().setTmpInsertBookIdAndPath(getBookId2(), getBookFilePath());
        }

        if (isFirstOpenBook) { // 首次打开
            loadChapterAd();
        }
        feePageSwitch = SPHelper.getInstance().getBoolean("readFeePageSwitch", true);

        if (shouldShowPageOpenAd()) {
            JNIAdItem[] adItem = null;
            // With the push guide the fee ad item goes first and the between-page item (id 1006)
            // second. Otherwise only the between-page item is inserted.
            if (shouldShowPushGuide()) {
                adItem = new JNIAdItem[2];
                adItem[0] = createFeeAdLifeCycle();
                adItem[1] = new JNIAdItem();
                adItem[1].adId = 1006;
                adItem[1].adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
            } else {
                adItem = new JNIAdItem[1];
                adItem[0] = new JNIAdItem();
                adItem[0].adId = 1006;
                adItem[0].adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
            }

            // Catching Error keeps a failure in the native insert from aborting the rest of the
            // open sequence.
            try{
                layoutCore.insertAdItemInCurtPage(adItem);
            }catch(Error e){

            }
        } else if (shouldShowPushGuide()) {
            insertAdItem();
        }

        updateReadMode(false);
        if (isSerializedBook() && !book.isFineBook() && buildCatalog2()) {
            layoutCore.setCatalogStatus(((SerializedEpubBook)book).isCompleted());
            if (book.getBookItem() != null) {
                book.getBookItem().mBookOverStatus = ((SerializedEpubBook)book).isCompleted() ? 1 : 0;
            }
        }
        ideaManager.setGroupMode(isSerializedBook() && !book.isFineBook());
        // The engine index is shifted by one before idea loading and prefetch, so engine chapter 0
        // is requested as 1.
        chapterIndex3 = layoutCore.getChapIndexCur() + 1;
        ideaManager.loadIdeas(chapterIndex3, chapterMark);
        ideaManager2.prefetchChapters(chapterIndex3);
        setBookPageIndex(book.getCurChapIndex());
        fetchCloudProgress();
        initTouchListener();
        initVolumeKeyListener();
        pageController = new PageController(activity, bookView, highLighter, layoutCore, book);

        // 加载补丁监听
        if (book instanceof ReadBookDbImpl && ((ReadBookDbImpl)book).getPatchCallback() != null) {
            ((ReadBookDbImpl)book).getPatchCallback().bindLayoutCore(layoutCore);
            ((ReadBookDbImpl)book).getPatchCallback().start();
            ((ReadBookDbImpl)book).getPatchCallback().setListener(this);
        }

        BookItem bookItem = book.getBookItem();
        if (!isToufangHtml()) {
            // bookId is replaced with the item's id, or "0" when there is no item, except for
            // toufang HTML. The launch events above used the earlier value, while the cover URL,
            // timer and events below use this one.
            bookId = bookItem == null ? "0" : bookItem.mBookID + "";
        }

        // 获取封面图片
        if (bookItem != null) {
            if (bookItem.mBookID != 0) {
                if (!FILE.isExist(bookItem.mCoverPath)) {
                    String url = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
                    String path = PATH.getCoverPathName(bookItem.mFile);
                    VolleyLoader.getInstance().get(url, path, null);
                }
            }
        }

        if (book.getBookItem().mResourceType == 1) {
            ArrayMap<String, String> data = new ArrayMap<String, String>();
            data.put("bid", book.getBookItem().mBookID + "");
            data.put("magazingID", book.getBookItem().mResourceId + "");
            data.put("src", book.getBookItem().mBookSrc + "");
            data.put("bookname", book.getBookItem().mName);
            BEvent.event("bk_magazine", data);
            // Once hasMagazineFlag is true it stays true. The preference keyed by resource id is
            // checked first, then the download count.
            if (!hasMagazineFlag) {
                hasMagazineFlag = SPHelper.getInstance().getInt(String.valueOf(book.getBookItem().mResourceId), 0) != 0;
            }
            if (!hasMagazineFlag) {
                hasMagazineFlag = FeeDownloadManager.getInstance().countDownloaded(book.getBookItem().mResourceId) > 0;
            }
        }
        mPresenter.cacheTtsVoices();
        mPresenter.initChapterLayout(false);

        // tag2 becomes 1 only when neither the listen-read guide nor the first-use guide was shown
        // and the browse task is enabled. The menu it triggers opens at the very end, after
        // everything else is set up.
        int tag2 = 0;
        if (showListenReadGuide) {
            openMenu("边听边读引导", true);
        } else if (!SPHelperTemp.getInstance().getBoolean("guideNew12", false) && !isToufangHtml()) {
            if (guideHelper == null) {
                guideHelper = new GuideView2();
            }
            guideHelper.show(getActivity(), "guideNew12");
            guideHelper.setCallback(new GuideView2.GuideCallback() {
                @Override
                public void onAction(String id) {
                    if ("guideNew12".equals(id)) {
                        showMenuByTap();
                    }
                }
            });
        } else if (ABTestUtil.isBrowseTaskEnabled()) {
            tag2 = 1;
        }
        galleryManager = new GalleryManager(activity, layoutCore);
        // Start-position priority: an explicit jump position, then a jump page index, then a
        // stored target that differs from the saved read position, then the current TTS position.
        if (jumpOnOpen) {
            if (!TextUtils.isEmpty(gotoPosition)) {
                layoutCore.onGotoPosition(gotoPosition);
            } else if (gotoPageIndex != 0 && !(isToufangSource() && gotoPageIndex == 1)) {
                layoutCore.onGotoPosition(core.createPosition(gotoPageIndex - 1, 0, false));
            }
        } else if (!TextUtils.isEmpty(gotoPosition) && !book.getReadPosition().equals(gotoPosition)) {
            layoutCore.onGotoPosition(gotoPosition);
        } else if (TTSEntryUtils.isCurrentBookTTSPlaying(getBookFilePath(), getBookId2())) {
            // A playing TTS session does not move the reader when the fragment was opened from the
            // detail page catalog.
            if (TTSEntryUtils.getCurtTTSPosition() != null && !"书籍详情页_目录".equals(fromPage)) {
                layoutCore.onGotoPosition(TTSEntryUtils.getCurtTTSPosition());
            }
        } else if (TTSEntryUtils.isCurrentBook(getBookFilePath(), getBookId2()) && book.getReadPosition() == null && TTSEntryUtils.getCurtTTSPosition() != null) {
            layoutCore.onGotoPosition(TTSEntryUtils.getCurtTTSPosition());
        }

        int bookID = book.getBookItem().mBookID;

        // Set only after the start position is applied. From here the cancel listener above does
        // nothing.
        isBookOpened = true;
        isReLoading = false;

        if (bookView != null) {
            bookView.setLayerVisible(true);
        }

        readTimer.setBookId(bookId).setFilePath(getBookFilePath());
        //添加阅读章节
        String chapterId = String.valueOf(getCurrentChapterIndex());
        this.readTimer.addChapterId(chapterId);
        if (goldReadTask != null) {
            goldReadTask.start();
        }
        GzipUtil.compressBookId(getBookIdString());

        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("page_type", "reading");
        map.put("page_key", bookId);
        map.put("cli_res_type", "show");
        BEvent.showEvent(map, true, null);
        // newChapterCount and the engine's network chapter limit are updated only for a positive
        // count.
        if (book != null && book.getBookItem() != null && book.getBookItem().mNewChapCount > 0) {
            newChapterCount = book.getBookItem().mNewChapCount;
            layoutCore.setNetMaxChapterIndex(book.getBookItem().mNewChapCount);
        }
        // Update checks run only for non-fine books that have an id and are not finished.
        // mBookOverStatus may have just been set from the serialized catalog above.
        if (book != null && book.getBookItem() != null && !book.isFineBook() && book.getBookItem().mBookID != 0 && book.getBookItem().mBookOverStatus == 0) {
            checkUpdateNotify();
        }

        initReadUi();

        if (book != null && book.getBookItem() != null) {
            PluginRely.setSPBoolean("sp_key_booklibrary_top_gold_tips", false);
            ReadHistoryDbAdapter.getInstance().saveModel(ReadHistoryModel.create(book.getBookItem(), book.getBookItem().mType));
            if (!isToufangHtml()) {
                ShortcutHelper.updateBookShortcut(book.getBookItem());
            }
        }

        mPresenter.loadAudioChapter(getBookIdString(), false);
        // 是否显示评论
        mPresenter.checkCommentAuthority();

        isPaused2 = false;
        readStage = 1;

        requestQuitRecommend();
        loadReadPermission();
        requestPushReward();
        // The start-read event is posted with a 5 s delay when ad display should wait, otherwise 2
        // s. The weak reference lets the fragment be collected if it is destroyed first.
        frameLayout.postDelayed(new FragmentRunnable(this), shouldDelayAdShow() ? 5*1000L : 2*1000L);

        // Read after the timer was bound to this book at setBookId, so the duration refers to the
        // current book.
        readDuration = readTimer.getCurBookTodayDuration();
        layoutCore.setAdItemCallback(adItemCallback);
        submitReadTask(true);
        releaseCache();
        // The highlighter receives a book key only when it is valid.
        if (highLighter != null && isValidValue(getBookKey())) {
            highLighter.setBookID(getBookKey());
        }

        ReadTaskManager.getInstance().loadCoinRecords();
        checkPopupTrigger(readTimer.curBookTodayReadDurationBeginReport, true);

        if (TTSEntryUtils.getInstance() != null && TTSEntryUtils.isCurrentBook(getBookFilePath(), getBookId2())) {
            layoutCore.startTTS();
            TTSEntryUtils.markCurtTTSPlay(layoutCore);
        }
        TTSEntryUtils.setEntryCallback(getBookId2(), getBookFilePath(), ttsCallback);

        if (!isReadMenuShowing()) {
            showTtsTips();
        }
        if (ttsButtonLayout != null) {
            ttsButtonLayout.setBookInfo(getBookIdString(), getReadPageType());
            ttsButtonLayout.refreshState();
        }

        // The record is removed as it is read, so it applies to this open only. A book not added
        // to the shelf is marked new and registered as a temporary insert.
        ChapterRecBookManager.RecordBookInfo recordInfo = ChapterRecBookManager.getInstance().removeRecordInfoByBookId(getBookId2());
        if (recordInfo != null) {
            hasAddedToShelf = recordInfo.isHasClickAddToBookShelf();
            book.setNewBook(!hasAddedToShelf);
            if (!hasAddedToShelf) {
                DBAdapter.getInstance().setTmpInsertBookIdAndPath(getBookId2(), getBookFilePath());
            }
        }
        dismissRecordBook();

        Proxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "COMMAND_OPEN_BOOK_SUCCESS");
            bundle.putString("book_id", getBookKey());
            adProxy.transact(bundle, null);
        }
        requestPhoneStatePermission();

        // The widget request takes precedence over the auto-start flag. It is cleared below, so it
        // affects only this open.
        if (WidgetUtil.needOpenTTSOnOpenBookSuccess) {
            if (TTSEntryUtils.isInTTS()) {
                AudioPlayEntryUtils.onEntryClick(false, getBookId2());
            } else {
                checkTtsAllowed();
            }
        } else {
            // Auto-start is skipped when the guide is shown, because the guide opens the menu
            // instead. The silent TTS download is still checked on the other path.
            if (autoStartListenRead && !showListenReadGuide) {
                if (!isTtsPluginReady()) {
                    TTSilentSDownloadManager.getInstance().checkAndDownload();
                }
                startTts();
            } else {
                TTSilentSDownloadManager.getInstance().checkAndDownload();

            }
        }

        if (isCurrentBookInTts()) {
            enterListenMode();
        }
        WidgetUtil.needOpenTTSOnOpenBookSuccess = false;
        APP.forbiddenShowBookDetailPatch = false;
        ReadTaskManager.getInstance().requestThirtyTask(true, null);
        if (tag2 != 0) {
            openMenu("打开阅读器，自动弹出", false);
        }
    }
}
