package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.ebk3.ChapterCacheManager;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.guide.GuideView2;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.ParagraphExpressionManager;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.ReadBookDbImpl;
import com.torbedor.iReader.read.Book.SerializedEpubBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSReturnToTTSView;
import com.torbedor.iReader.read.ui.bean.JumpWithRecordInfo;
import com.torbedor.iReader.read.ui.bean.PayInfoBean;
import com.torbedor.iReader.read.ui.chap.ChapterListController;
import com.torbedor.iReader.read.util.ReadTouchTracker;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityPanel;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowManager;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadMenu;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;
import java.util.Map;

import app.ixbebex.FeeDispatcher;
import app.ixbebex.ReadOrderTaskManager;
import app.ixbebex.SerializedEpubDownloadTask;
import app.ads.ChapterAdCache;
import app.threadpool.FetcherExecutor;
import app.task2.Observable2;
import app.task2.Observer2;
import app.openbook.BookFileChecker;
import app.openbook.OpenBookSilentUploader;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {
    private BookHighLight highLight;
    private GuideView2 guideHelper;
    private String bookUrl;
    private ReadDurationTracker readTimer;
    private GalleryManager galleryManager;
    private boolean hasNavigated;
    private String bookKey;
    String bookDirPath;
    boolean needReload;
    private FrameLayout bottomLayout;
    private TTSReturnToTTSView ttsReturnView;
    private boolean isActive;
    private boolean isAutoReading;
    private boolean isFeeChecking;
    private boolean isVertical;
    private IAdView adView;
    public String bookPath;
    ReadMenu_Bar readMenuBar;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    HighLighter highLighter;
    IdeaManager ideaManager;
    private ParagraphExpressionManager ideaManager2;
    private boolean isLrAdShowing;
    BaseTask bookLoader;
    private AlertDialog alertDialog;
    boolean isPendingChapLoad;
    private BookBrowserHelper endPageWindow;
    private boolean isLoadFailed;
    boolean isBookOpened;
    public BookView bookView;
    boolean isCanStartTTS;
    private boolean isEngineFailed;
    private BookBrowserDelegate autoScrollHelper;
    private NightShadowBookBrowserFrameLayout nightShadowLayout;
    private ChapterListController chapterController;
    private boolean hasRelation;
    private LayoutInflater layoutInflater;
    private String bookName;
    private boolean isBuyPending;
    private String chapterTitle;
    private boolean isPaused;
    /**
     * Counts chapter download retries. The 90009 case closes the reader before opening once this
     * is above 2.
     */
    private int downloadRetryCount;
    /**
     * Id of the chapter download the 362 case waits for. -1 when none is pending.
     */
    private int pendingChapId;
    private long lastStartTime;
    private float pageScale;
    private FrameLayout rootLayout;
    private boolean isInitialized;
    private boolean isViewCreated;
    private PageController pageController;
    // Rect handed to the engine message handlers as the touch/page bounds
    private Rect pageRect;
    public BaseBook book;
    private int lastPageIndex = -1;
    private Time time = new Time();
    private MotionEvent lastMotionEvent = null;
    private ArrayMap<String, String> extraParams = new ArrayMap<>();
    int chapterIndex3 = -1;
    boolean chapterFeePending = false;
    boolean isPendingLogin = false;
    /**
     * Chapter used by the 413 login-for-fee request. Reset to -1 when that request fails.
     */
    int chapterIndex4 = -1;
    private int downloadChapterId = -1;
    private int readEndStatus = -1;
    public DelayedIndexRunnable pageIndexRunnable;
    private JNIAdItemCallback adItemCallback;
    private BookCityPanel bookCityCallback;
    boolean isCurrPageByAuto;
    boolean isLrAdPageNext;

    /**
     * Cancel handler for the chapter download started by the 362 case. The object it receives is
     * the download key handed to showProgressDialog there. After cancelling, it stops auto-scroll
     * and tells the engine the chapter download failed, so the engine is not left waiting for it.
     */
    class ChapDownloadCancelListener implements APP.DialogCancelListener {
        @Override
        public void onCancel(Object obj) {
            ChapterCacheManager.getInstance().cancelDownload((String) obj);
            BookBrowserFragment.this.layoutCore.onStopAutoScroll();
            BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    /**
     * Dispatches one engine or UI message by its what code. Returns true when the code is
     * recognised, including the listed codes that do nothing here, and false only from the default
     * branch. A caller can therefore pass unknown codes on to other handlers. Most branches assume
     * book and layoutCore are already set; only some check for null first.
     */
    public boolean handleEngineMessage(Message msg) {
        Log.e("common_reyun", "handleMessage, msg.what=" + msg.what);
        int what = msg.what;
        switch (what) {
            // This clears the state that the 413 case set when it started a login-for-fee request:
            // isPendingLogin and chapterIndex4. The reader then closes unless a serialized book is
            // already open.
            case -119:
                APP.hideProgressDialog();
                APP.showToast(getResources().getString(R.string.chapter_page_load_error));
                if (isPendingLogin) {
                    isPendingLogin = false;
                    chapterIndex4 = -1;
                    if (!isSerializedBook() || !isBookOpened) {
                        finish();
                    }
                    return true;
                }
                break;
            case -114:
                // msg.obj must be an Integer. Only the value 1 marks the catalog as complete in
                // the engine.
                book.getBookItem().mBookOverStatus = (Integer) msg.obj;
                layoutCore.setCatalogStatus(((Integer) msg.obj).intValue() == 1);
                break;
            case 111:
                try {
                    if (isSerializedBook()) {
                        String url = (String) msg.obj;
                        // For serialized books, msg.obj is the downloaded file path. A missing or
                        // empty file counts as failure. Before the book has opened, a failure
                        // closes the reader with result 9. After it has opened, the engine is told
                        // the chapter failed and reading continues.
                        if (StringUtil.isEmpty(url) || !FILE.isExist(url)) {
                            if (!isBookOpened) {
                                finishWithResult(9, null, "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::");
                                finish();
                            } else {
                                layoutCore.onStopAutoScroll();
                                layoutCore.notifyDownLoadChapFinish(false);
                            }
                        } else {
                            layoutCore.notifyDownLoadChapFinish(true);
                        }
                    } else {
                        // Only the chapter that the 362 case is waiting for is appended. Finishes
                        // for any other chapter id are ignored and leave pendingChapId untouched.
                        int chapID = PATH.getChapIDByChapPathName((String) msg.obj);
                        if (chapID != pendingChapId)
                            break;
                        pendingChapId = -1;
                        String bookFileName = PATH.getChapPathName(book.getBookItem().mBookID, chapID);
                        LOG.E("LOG", "append chap:" + bookFileName);
                        ZLError error = new ZLError();
                        boolean appendSuccess = layoutCore.appendChap(bookFileName, book.getBookItem().mType, error);
                        layoutCore.notifyDownLoadChapFinish(appendSuccess);
                        if (BookFileChecker.isBookFile(bookPath)) {
                            // Failed appends are reported, except those with error code 205. If a
                            // file with the ".error" suffix exists beside the chapter, the report
                            // names that file instead.
                            if (!appendSuccess && error.code != 205) {
                                Map<String, String> params = new ArrayMap<>();
                                params.put("book_id", getBookIdString());
                                params.put("bookPath", bookPath);
                                String chapFile = bookFileName;
                                if (FILE.isExist(chapFile + ".error")) {
                                    chapFile = chapFile + ".error";
                                }
                                params.put("chapPath", chapFile);
                                params.put("scene_reason_code", String.valueOf(error.code));
                                params.put("error_msg", "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::" + error.toString());
                                params.put("scene_reason", String.valueOf(4));
                                ReportManager.report(ReportField.OPEN_BOOK, params);
                            }
                        }
                    }
                    // Any exception in this branch is swallowed. The progress dialog is still
                    // hidden below in every case.
                    refreshFeeHtml(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
                break;
            case 112:
                // Only a failure for the awaited chapter shows a toast and clears pendingChapId.
                // Failures for other chapters post message 118 instead. The engine is told the
                // download failed in both cases.
                if (PATH.getChapIDByChapPathName((String) msg.obj) == pendingChapId) {
                    hideProgressDialog();
                    APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                    pendingChapId = -1;
                } else {
                    APP.sendEmptyMessage(118);
                }
                layoutCore.notifyDownLoadChapFinish(false);
                break;
            case 113:
                showChapterList(true);
                hideProgressDialog();
                break;
            case 114:
                hideProgressDialog();
                APP.showToast(APP.getString(R.string.refresh_tip_error));
                break;
            // These codes are recognised but need no action here. Listing them makes the handler
            // return true instead of false.
            case 117:
            case 118:
            case 122:
            case 124:
            case 363:
            case 450:
            case 1000:
            case 7007:
            case 7008:
            case 90039:
            case 90040:
            case 90042:
            case 90043:
            case 90044:
            case 90045:
            case 90046:
            case 90047:
            case 90048:
            case 90059:
            case 90065:
            case 200003:
            case 210008:
                break;
            case 119:
                hideProgressDialog();
                APP.showToast(APP.getString(R.string.pack_accept_fail));
                break;
            case 121: {
                DOWNLOAD_INFO info = (DOWNLOAD_INFO) msg.getData().getSerializable("downloadInfo");
                // Progress is shown only while a chapter download is pending (downloadChapterId >
                // 0), only for that chapter's .zycp file, and only for files over 150000 bytes.
                // The size floor keeps fileTotalSize / 100 at 1500 or more, so the division can
                // never be by zero. Example: total 200000 and current 50000 gives 50000 / 2000 =
                // 25%.
                if (downloadChapterId > 0) {
                    String chapFileSuffix = bookDirPath + "/c-" + downloadChapterId + ".zycp";
                    if (info != null && !TextUtils.isEmpty(info.filePathName)
                            && info.filePathName.endsWith(chapFileSuffix) && info.fileTotalSize > 150000) {
                        int downloadStatus = info.downloadStatus;
                        // Only download states 1 and 4 update the dialog. Every other state leaves
                        // it as it is.
                        if (downloadStatus != 1 && downloadStatus != 4) {
                            break;
                        }
                        APP.showProgressDialog("\u6b63\u5728\u8bfb\u53d6\u56fe\u4e66 "
                                + info.fileCurrSize / (info.fileTotalSize / 100) + "% ");
                    }
                }
                break;
            }
            case 123: {
                Bundle data = msg.getData();
                if (data != null) {
                    String bookFileName = data.getString("book_file_name");
                    // No toast is shown for a chapter-recommendation book. When no book file name
                    // is given, the name is taken from the file path with its extension removed.
                    if (!AdUtil.isChapterRecBook(adView, msg.arg1)) {
                        if (TextUtils.isEmpty(bookFileName)) {
                            APP.showToast(FILE.getNameNoPostfix(data.getString("book_file_path"))
                                    + getResources().getString(R.string.download_complete));
                            break;
                        }
                        APP.showToast(bookFileName + getResources().getString(R.string.download_complete));
                    }
                }
                break;
            }
            case 141:
                if (buildCatalog()) {
                    Object obj = msg.obj;
                    // instanceof already rejects null. The catalog is marked updated only when
                    // buildCatalog succeeded and the message carries Boolean true.
                    if (obj != null && obj instanceof Boolean && ((Boolean) obj).booleanValue()) {
                        layoutCore.setCatalogUpdated();
                    }
                }
                break;
            case 250:
                hideProgressDialog();
                APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                pendingChapId = -1;
                break;
            case 300:
                layoutCore.onRefreshPage(true);
                break;
            case 309:
                if (highLighter != null && book != null) {
                    highLighter.setBookMarks(book.getBookMarks());
                }
                break;
            case 361:
                ChapterCacheManager.getInstance().downloadChap(msg.arg1, msg.arg2, 1);
                break;
            case 362: {
                // A net type of -1 aborts the download with a failure toast and leaves
                // pendingChapId unchanged.
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.chapter_accept_fail);
                    return true;
                }
                int bookId = book.getBookItem().mBookID;
                int chapId = (Integer) msg.obj;
                PATH.getChapPathName(bookId, chapId);
                // pendingChapId must be set before the download starts, because the 111, 112 and
                // 250 cases match finishes against it. Any earlier download of the same chapter is
                // cancelled first, so the new request replaces it.
                pendingChapId = chapId;
                ChapterCacheManager.getInstance().prepareDownload(bookId, 1);
                ChapterCacheManager.getInstance().cancelDownload(PATH.getChapPathName(bookId, chapId));
                String downloadKey = ChapterCacheManager.getInstance().downloadChap(bookId, chapId, 0);
                showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new ChapDownloadCancelListener(), downloadKey);
                break;
            }
            case 405:
            case 406:
                hideProgressDialog();
                // An error here closes the reader, except for a serialized book that is already
                // open.
                if (isSerializedBook() && isBookOpened) {
                    break;
                }
                finish();
                break;
            case 410:
                book.reloadBookInfo();
                break;
            case 411:
                layoutCore.reloadChapterPatchItem(false);
                break;
            case 413: {
                // Both flags set below are undone by the -119 case if the request fails. For
                // serialized books, a chapterIndex4 below 1 means no chapter is known, and nothing
                // is requested.
                if (isFinishing())
                    return true;
                if (book == null || book.getBookItem() == null) {
                    return true;
                }
                isPendingLogin = true;
                chapterFeePending = true;
                int bookId = book.getBookItem().mBookID;
                if (isSerializedBook()) {
                    if (this.chapterIndex4 < 1) {
                        return true;
                    }
                    APP.showProgressDialog(APP.getString(R.string.loading_order), new FeeDispatcher.CancelListener() {
                        @Override
                        public void onCancel(Object data) {
                            super.onCancel(data);
                            // Cancelling the loading dialog before the book has opened closes the
                            // reader. After opening, cancelling only dismisses the dialog.
                            if (!BookBrowserFragment.this.isBookOpened) {
                                BookBrowserFragment.this.finish();
                            }
                        }
                    }, null);
                    OpenBookSilentUploader.getInstance().appendLog("chapFee,MSG_BOOKOPEN_REQUEST_TOKEN_LOGIN,bookId=" + bookId + ",chapter=" + chapterIndex4);
                    // This is computed before the fee request and passed along as its last
                    // argument.
                    boolean sendChapterListToCrossFragment = handleBookItem(chapterIndex4, getCurrentBookItem(), false);
                    FeeDispatcher.getInstance().requestChapFeeFull(bookId, chapterIndex4, new Observer2() {
                        @Override
                        public void update(Observable2 o2, boolean gotFromServer, Object obj) {
                            APP.hideProgressDialog();
                            if (!BookBrowserFragment.this.isBookOpened) {
                                BookBrowserFragment.this.resetFlip();
                            }
                        }
                    }, isPrivilegedByDefault(), sendChapterListToCrossFragment);
                    break;
                }
                // Non-serialized books are reopened through the book loader with a URL built from
                // the book id.
                String newBookUrl = "iReaderEpub://book?bookid=" + bookId;
                bookLoader.openBook(getActivity(), book, newBookUrl);
                break;
            }
            case 451: {
                Intent intentError = new Intent();
                intentError.setClass(getActivity(), Activity_RestMinder.class);
                if (book != null && book.getBookItem() != null) {
                    intentError.putExtra("bname", book.getBookItem().mName);
                    intentError.putExtra("bid", book.getBookItem().mBookID);
                }
                startActivity(intentError);
                // Any pending reminder is removed before scheduling the next one, so at most one
                // is ever queued. The interval is configured in minutes: 30 gives 30 × 60000 =
                // 1,800,000 ms. A value of 0 or less stops the reminders.
                getHandler().removeMessages(451);
                long minutes = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
                if (minutes > 0L)
                    getHandler().sendEmptyMessageDelayed(451, minutes * 60000L);
                break;
            }
            case 454:
                onRestRemindTimeout();
                break;
            case 600:
                // The fee screen opens only when the fragment is not stopped and bookView is
                // enabled. bookView is then disabled, so a repeated message cancels the fee
                // instead of opening a second screen. onActivityResult receives request code 4096.
                BookCityWindowManager.getInstance().removePanel(bookCityCallback);
                if (!isStoped() && bookView.isEnabled()) {
                    Intent intent = new Intent(getActivity(), ActivityFee.class);
                    intent.putExtra("start_from", 1);
                    intent.putExtra("FullScreen", false);
                    startActivityForResult(intent, 4096);
                    bookView.setEnabled(false);
                    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                } else {
                    FeeManager.getInstance().cancelFee();
                }
                APP.hideProgressDialog();
                break;
            case 607:
                // Refreshes only when the message belongs to this book.
                if (msg.arg1 == getBookId2()) {
                    refreshBookInfo(true);
                }
                break;
            case 627:
                // Needs a book URL and a net type other than -1. Otherwise the message is consumed
                // silently. The same enable guard as in the 600 case applies, with request code
                // 4097.
                if (TextUtils.isEmpty(bookUrl)) {
                    return true;
                }
                if (Device.getNetType() == -1) {
                    return true;
                }
                if (!isStoped() && bookView.isEnabled()) {
                    Intent intent = new Intent(getActivity(), ActivityReFee.class);
                    intent.putExtra("url", bookUrl);
                    startActivityForResult(intent, 4097);
                    bookView.setEnabled(false);
                    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                } else {
                    FeeManager.getInstance().cancelFee();
                }
                APP.hideProgressDialog();
                break;
            case 1141: {
                if (isBookOpened) {
                    hideProgressDialog();
                }
                if (isFinishing())
                    return true;
                // After a failed engine start or a failed load, only the flip state is reset.
                // Otherwise, an opened book rebuilds its catalog and then offers the last read
                // position.
                if (isEngineFailed || isLoadFailed) {
                    hideProgressDialog();
                    resetFlip();
                } else {
                    if (isBookOpened) {
                        if (buildCatalog2()) {
                            // This cast assumes the book is a SerializedEpubBook whenever
                            // buildCatalog2 succeeds.
                            int overStatus = ((SerializedEpubBook) book).isCompleted() ? 1 : 0;
                            if (book.getBookItem() != null) {
                                book.getBookItem().mBookOverStatus = overStatus;
                            }
                            layoutCore.setCatalogStatus(overStatus != 0);
                            layoutCore.setCatalogUpdated();
                        }
                        showLastReadPositionDialog();
                    }
                }
                // The chapter list is set up in every branch, including failures. Width and height
                // fall back to 0 while rootLayout is missing.
                if (chapterController != null) {
                    chapterController.setup(mControl,
                            book,
                            layoutCore,
                            configChanger.getRenderConfig(),
                            rootLayout != null ? rootLayout.getWidth() : 0,
                            rootLayout != null ? rootLayout.getHeight() : 0,
                            0,
                            isBookFinished());
                }
                break;
            }
            case 2000: {
                // A message without a point is consumed without showing a menu.
                if (msg.obj == null) return true;
                showHighlightMenu((TwoPointF) msg.obj, false, false);
                break;
            }
            case 2001:
                // A highlight is created only in line-select mode. The colour comes from the
                // "HighlightColor" preference, with -36352 as the default. The selection is
                // cleared in every mode.
                if (msg.arg1 == HighLighter.SelectMode.line.ordinal()) {
                    int color = SPHelper.getInstance().getInt("HighlightColor", -36352);
                    try {
                        if (book instanceof ReadBookDbImpl) {
                            ((ReadBookDbImpl) book).createHighLightWithIdea(null, color, true, false);
                        } else {
                            book.addHighlight(null, color);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BEvent.event("ps_highlight_line");
                    TaskMgr.getInstance().addFeatureTask(16);
                }
                clearHighLight();
                break;
            case 2003:
                mControl.dissmiss(900000003);
                break;
            case 2006: {
                // Reloads highlights from the book after the engine's list is cleared. Highlight
                // mode is left only when the engine reports the book open.
                if (isFinishing()) {
                    return true;
                }
                if (layoutCore == null) {
                    return true;
                }
                layoutCore.clearHighlightItems();
                book.loadHighLights();
                if (mControl != null && layoutCore.isBookOpened()) {
                    exitHighlightMode(true);
                }
                if (ideaManager != null) {
                    ideaManager.flushStores();
                }
                showLastReadPositionDialog();
                break;
            }
            case 7009:
                updateSwitchState(msg.arg1 == 1);
                break;
            case 8000:
                handleScreenLock();
                break;
            case 8001:
                handleScreenUnlock();
                break;
            case 10101:
                openLinkPage((String) msg.obj, false, true);
                break;
            case 10102:
                openLinkPage((String) msg.obj, true, false);
                break;
            case 90001:
                saveReadState();
                break;
            case 90002:
                refreshTxtActivity();
                break;
            case 90003:
                exitReader(false);
                break;
            case 90004:
                try {
                    if (this.isSerializedBook()) {
                        // For serialized books, chapters are reloaded on a pool thread and
                        // resetFlip is then posted to the UI thread. An Error while loading is
                        // swallowed, so the flip is still reset. This break leaves the switch and
                        // skips the direct resetFlip below.
                        FetcherExecutor.getExecutor().execute(new Runnable() {
                            private void runResetFlip() {
                                BookBrowserFragment.this.resetFlip();
                            }

                            @Override
                            public void run() {
                                try {
                                    BookBrowserFragment.this.book.loadChapters(false);
                                } catch (Error e) {
                                }
                                try {
                                    PluginRely.runOnUiThread(() -> runResetFlip());
                                } catch (Error e) {
                                }
                            }
                        });
                        break;
                    }
                    resetFlip();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 90005:
                exitReader(true);
                break;
            case 90006:
                showAlreadyFirstPageTip();
                break;
            case 90007:
                gotoPreviousPage(false);
                break;
            case 90008:
                gotoPreviousPage(true);
                break;
            case 90009:
                // Before the book has opened, more than 2 download retries close the reader with
                // result 9 instead of trying again.
                if (!isBookOpened && downloadRetryCount > 2) {
                    finishWithResult(9, null, "on case MSG.MSG_JNI_NEED_DOWN_CHAP::");
                    finish();
                    break;
                }
                downloadChapByTurn(msg.arg1, msg.arg2);
                break;
            case 90010:
                downChapByScroll(msg.arg1, msg.arg2);
                break;
            case 90012:
            case 90013:
                handlePageTurn(msg.arg1);
                if (msg.obj != null) {
                    JNIMessageInts point = (JNIMessageInts) msg.obj;
                    LOG.D("BookBrowserFragment  handleMessage ",
                            ":  BookBrowserEvent \u5f15\u64ce\u6d88\u606f\uff1a \u5524\u9192\u83dc\u5355   x = "
                            + point.x + ",  y = " + point.y);
                }
                // Touch tracking is skipped while an inserted patch page is current.
                if (msg.obj != null && !isPatchPageCurrent()) {
                    JNIMessageInts eng = (JNIMessageInts) msg.obj;
                    ReadTouchTracker.getInstance().trackEvent(APP.isScreenPortrait ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f",
                            "\u5524\u9192\u83dc\u5355", ReadTouchTracker.formatPoint(eng.x, eng.y));
                }
                break;
            case 90014:
                showAutoScrollWindow();
                break;
            case 90016:
                if (!isSerializedBook()) {
                    updateBookId(msg.arg1);
                }
                break;
            case 90017:
                resetScreenAndTts();
                break;
            case 90018:
                stopAutoRead();
                break;
            case 90019:
                adjustAutoScrollSpeed(-1);
                break;
            case 90020:
                adjustAutoScrollSpeed(1);
                break;
            case 90022:
                stopAutoScroll();
                break;
            case 90023:
                onHighLightClick(msg.arg1);
                break;
            case 90024: {
                JNIMessageInts jni = (JNIMessageInts) msg.obj;
                // The engine's chapter index (jni.x, or the current chapter when msg.obj is null)
                // is raised by one. For example, x = 0 is passed on as 1.
                int chapIndex = (jni != null ? jni.x : layoutCore.getChapIndexCur()) + 1;
                jump2MessageBox2ItemClick(msg.arg1, msg.arg2, chapIndex, pageRect);
                break;
            }
            case 90025:
                showJniMessageRect((JNIMessageStrs) msg.obj, pageRect);
                break;
            case 90026:
                handleMessageStrs((JNIMessageStrs) msg.obj);
                break;
            case 90028:
                showPopupMenu((JNIMessageStrs) msg.obj, pageRect);
                break;
            case 90029:
                showReadDialog((JNIMessageStrs) msg.obj, pageRect);
                break;
            case 90030:
                showImageViewer((JNIMessageStrs) msg.obj, msg.arg1, pageRect, false);
                break;
            case 90031:
                showImageViewer((JNIMessageStrs) msg.obj, msg.arg1, pageRect, true);
                break;
            case 90032:
                onAdTouch((JNIMessageStrs) msg.obj, pageRect);
                break;
            case 90034:
                notifyDivideChange(msg.arg1);
                break;
            case 90035:
                onDivideFinished();
                break;
            case 90036: {
                JNIMessageInts point = (JNIMessageInts) msg.obj;
                setDrawRect(msg.arg1, msg.arg2, point.x, point.y);
                break;
            }
            case 90037:
                LOG.I("GZGZ_FEE", "MSG_JNI_NAVIGACION_SUCCESS");
                try {
                    closeAnnotationMenu();
                    if (!isPageTurnEnabled())
                        hideAudioEntry();
                    onPageLoaded(msg.arg1 == 1);
                    if (readMenuBar != null && readMenuBar.isShown()) {
                        // The reset button is enabled only when the current position differs from
                        // the book's start position. Throwables from this branch are swallowed so
                        // a page load cannot crash the handler.
                        readMenuBar.setResetButtonStatus(!book.getCurrentPosition().equals(book.getStartPosition()));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 90038:
                showScrollLongPressTip();
                break;
            case 90041:
                // The TTS timeout is set to 0 before the window at 900000004 is dismissed.
                if (mControl.isShowing(900000004)) {
                    AbsWindow window = mControl.getWindow(900000004);
                    if (window != null && window instanceof WindowReadTTS) {
                        ((WindowReadTTS) window).setTTSTimeout(0);
                    }
                    mControl.dissmiss(900000004);
                }
                break;
            case 90049:
                if (guideHelper != null && guideHelper.isShowing()) {
                    guideHelper.dismiss();
                }
                if (mControl.isShowing(900000004)) {
                    mControl.dissmiss(900000004);
                }
                break;
            case 90050:
                downChapByTts(msg.arg1, msg.arg2);
                break;
            case 90052:
                if (galleryManager != null) {
                    galleryManager.updateGallery(pageRect, 2, msg.arg2, msg.arg1, true);
                }
                break;
            case 90053:
                if (galleryManager != null) {
                    galleryManager.updateGallery(pageRect, 1, msg.arg2, msg.arg1, false);
                }
                break;
            case 90054:
                if (galleryManager != null) {
                    galleryManager.updateGallery(pageRect, 2, msg.arg2, msg.arg1, false);
                }
                break;
            case 90055:
                handleTailPageAdMessage((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            case 90056:
                OpenBookSilentUploader.getInstance().clearLog();
                // For serialized books, the engine's chapter index arg2 is passed on plus one.
                // Other books always pass -9527 as the chapter. The same rule applies in the 90058
                // case.
                OpenBookSilentUploader.getInstance().appendLog("chapFee,MSG_JNI_NEED_DOWN_DRM_TOKEN,bookId=" + msg.arg1 + ",chapter=" + (isSerializedBook() ? msg.arg2 + 1 : -9527));
                gotoPosition(msg.arg1, isSerializedBook() ? msg.arg2 + 1 : -9527);
                break;
            case 90057:
                hideProgressDialog();
                downloadDrmTimestamp();
                break;
            case 90058:
                OpenBookSilentUploader.getInstance().clearLog();
                OpenBookSilentUploader.getInstance().appendLog("chapFee,MSG_JNI_DRM_TOKEN_EXPIRE,bookId=" + msg.arg1 + ",chapter=" + (isSerializedBook() ? msg.arg2 + 1 : -9527));
                openChapter(msg.arg1, isSerializedBook() ? msg.arg2 + 1 : -9527);
                break;
            case 90060:
                // Swipes turn pages here only when the effect mode is not 3 and auto-scroll is
                // off. A bottom-to-top gesture goes forward, top-to-bottom goes back, and any
                // other direction is ignored.
                if (layoutCore.getcurrentEffectMode() != 3 && !layoutCore.mIsAutoScrolling) {
                    if (msg.arg1 == UICore.GestureDirection.Gesture_Direction_BT.ordinal()) {
                        layoutCore.onNextPage(0, 0);
                        break;
                    }
                    if (msg.arg1 == UICore.GestureDirection.Gesture_Direction_TB.ordinal()) {
                        layoutCore.onPrevPage(0, 0);
                    }
                }
                break;
            case 90062: {
                JNIMessageStrs jniStr = (JNIMessageStrs) msg.obj;
                if (jniStr != null) {
                    // Stores a key/value pair from the engine. A repeated key overwrites the
                    // earlier value.
                    extraParams.put(jniStr.str1, jniStr.str2);
                }
                break;
            }
            case 90064:
                handleLinkStrs((JNIMessageStrs) msg.obj, pageRect);
                break;
            case 90066:
                // Every path in this case returns true. Each check only stops the checks after it,
                // for example dismissing an open end-page window and doing nothing further.
                if (isFinishing()) {
                    return true;
                }
                if (Util.inQuickClick()) {
                    return true;
                }
                if (ttsReturnView != null && ttsReturnView.getVisibility() == View.VISIBLE)
                    return true;
                if (endPageWindow != null && endPageWindow.isShowing()) {
                    endPageWindow.dismiss();
                    return true;
                }
                if (!TextUtils.isEmpty(JNIPaintInfobar.getReplaceText(JNIPaintInfobar.KEY_NEW_BOOK_TASK))) {
                    return true;
                }
                break;
            case 90067: {
                // Downloads the public resources of a serialized epub and renames the file to its versioned name
                final int bookId = msg.arg1;
                final int pubResVersion = msg.arg2;
                String downLoadUrl = URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bookId=" + bookId;
                // The file is downloaded under version 0 and renamed afterwards to the version
                // read from its own content.
                final String downloadPathName = PATH.getSerializedEpubResPathName(bookId, 0);
                SerializedEpubDownloadTask resTask = new SerializedEpubDownloadTask(bookId, downLoadUrl, downloadPathName);
                ReadOrderTaskManager.getInstance().startFrontTaskWithCallback(resTask, new Observer2() {
                    @Override
                    public void update(Observable2 o2, boolean taskFinish, Object data) {
                        APP.hideProgressDialog();
                        String renameLog = "";
                        boolean actionResult;
                        String newPath;
                        if (taskFinish) {
                            // Before opening, a successful task with no downloaded file is still
                            // acceptable if the resources are already on disk. In that case only
                            // the flip is reset.
                            if (!BookBrowserFragment.this.isBookOpened && !FILE.isExist(downloadPathName)
                                    && SerializedEpubHelper.hasResourceFiles(bookId)) {
                                BookBrowserFragment.this.resetFlip();
                                return;
                            }
                            int serialEpubPubResVersion = core.getSerialEpubPubResVersion(downloadPathName);
                            newPath = PATH.getSerializedEpubResPathName(bookId, serialEpubPubResVersion);
                            renameLog = BookBrowserFragment.this.buildRenameLog(downloadPathName, newPath, true);
                            actionResult = FILE.rename(downloadPathName, newPath);
                            // A failed rename still counts as success when a file already exists
                            // under the versioned name.
                            if (!actionResult) {
                                actionResult = FILE.isExist(newPath);
                            }
                            if (actionResult) {
                                if (!BookBrowserFragment.this.isBookOpened) {
                                    BookBrowserFragment.this.resetFlip();
                                } else {
                                    BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(true);
                                }
                            }
                        } else {
                            newPath = "";
                            actionResult = taskFinish;
                        }
                        // Failure handling mirrors the other download cases. Before opening, the
                        // reader closes with result 9 and a log of the task state. After opening,
                        // the engine is told the download failed.
                        if (!actionResult) {
                            if (!BookBrowserFragment.this.isBookOpened) {
                                StringBuilder logBuilder = new StringBuilder();
                                logBuilder.append("on case MSG.MSG_JNI_NEED_DOWN_PUBLIC_RES -- taskFinish=");
                                logBuilder.append(taskFinish);
                                if (!taskFinish) {
                                    logBuilder.append(" ; data=");
                                    logBuilder.append(data == null ? "null" : data.toString());
                                } else {
                                    logBuilder.append(" \uff1b ");
                                    logBuilder.append(Util.testWriteFile());
                                    logBuilder.append(" \uff1b ");
                                    logBuilder.append(renameLog);
                                    logBuilder.append(" \uff1b ");
                                    logBuilder.append(BookBrowserFragment.this.buildRenameLog(downloadPathName, newPath, false));
                                }
                                logBuilder.append("::");
                                BookBrowserFragment.this.finishWithResult(9, null, logBuilder.toString());
                                BookBrowserFragment.this.finish();
                            } else {
                                BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                                BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                            }
                        }
                    }
                });
                break;
            }
            case 90070:
                stopAutoScroll();
                // Stops auto-scroll. It then turns one page forward only when the book's current
                // chapter is not arg1.
                if (book.getCurrentChapIndex() != msg.arg1) {
                    layoutCore.onNextPage(0, 0);
                }
                break;
            case 90071:
                if (msg.obj != null && book != null && !book.isClosed()) {
                    ReadOrder order = (ReadOrder) msg.obj;
                    if (order == null) {
                        break;
                    }
                    // Orders for any other book are ignored.
                    if (order.downloadInfo == null || order.downloadInfo.bookId != book.getBookItem().mBookID) {
                        break;
                    }

                    ChapterAdCache.getInstance().recordChapterAdShown(order.chargingInfo.showAd, order.downloadInfo.bookId, order.downloadInfo.chapterId);
                    loadReadEndAd();

                    // The cache key is the book id followed by the chapter id as decimal text. For
                    // example, 123 and 45 give "12345".
                    String key = String.valueOf(order.downloadInfo.bookId) + order.downloadInfo.chapterId;
                    ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(key);
                    if (readOrder != null) {
                        BookBrowserPresenter.FEE_ORDER_CACHE.remove(readOrder);
                        // A cached preview text is carried over unless it is the
                        // "fee_preview_load_error" marker, so a good preview survives an order
                        // refresh. The auto-buy switch is also kept from the cached order.
                        if (!TextUtils.isEmpty(readOrder.mPreReadValue) && !"fee_preview_load_error".equals(readOrder.mPreReadValue)) {
                            order.mPreReadValue = readOrder.mPreReadValue;
                        }
                        if (order.mFeePreInfo != null && readOrder.mFeePreInfo != null) {
                            order.mFeePreInfo.mAutoBuySwitch = readOrder.mFeePreInfo.mAutoBuySwitch;
                        }
                    }
                    order.timeStamp = System.currentTimeMillis();
                    BookBrowserPresenter.FEE_ORDER_CACHE.put(key, order);

                    DownloadInfo downloadInfo = order.downloadInfo;
                    // The fee page is refreshed only for chapters with a price above 0 or with fee
                    // type 4.
                    if (downloadInfo != null && (order.chargingInfo != null && (order.chargingInfo.price > 0F || order.chargingInfo.feeType == 4))) {
                        // This must be read before feeType is overwritten on the next line. The
                        // first order, seen while feeType is still 0, refreshes with -2 instead of
                        // the chapter id.
                        boolean feeTypeNeedInit = (((BookBrowserPresenter) mPresenter).feeType == 0);
                        ((BookBrowserPresenter) mPresenter).feeType = downloadInfo.feeUnit;
                        if (TextUtils.isEmpty(order.mPreReadValue)) {
                            if (TextUtils.isEmpty(order.downloadInfo.chapterPreReadUrl)) {
                                ((BookBrowserPresenter) mPresenter).useAdaptiveLayout = false;
                            } else {
                                ((BookBrowserPresenter) mPresenter).useAdaptiveLayout = true;
                                LOG.I("GZGZ_FEE", "loadChapPreRead:" + order.downloadInfo.chapterId);
                                mPresenter.loadChapterPreRead(String.valueOf(order.downloadInfo.bookId), order);
                            }
                        } else {
                            ((BookBrowserPresenter) mPresenter).useAdaptiveLayout = true;
                        }
                        if (feeTypeNeedInit) {
                            refreshFeeHtml(-2);
                            break;
                        }
                        refreshFeeHtml(order.downloadInfo.chapterId);
                    }
                }
                break;
            case 90072:
                if (book != null && !book.isClosed()) {
                    if (msg.arg1 != book.getBookItem().mBookID) {
                        break;
                    }
                    String key = String.valueOf(msg.arg1) + msg.arg2;
                    ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(key);
                    // The "fee_preview_load_error" marker records a failed preview load. It is set
                    // only when no order exists or the order has no preview text yet, so a real
                    // preview is never overwritten.
                    if (readOrder == null) {
                        readOrder = new ReadOrder();
                        readOrder.mPreReadValue = "fee_preview_load_error";
                        readOrder.timeStamp = System.currentTimeMillis();
                        BookBrowserPresenter.FEE_ORDER_CACHE.put(key, readOrder);
                        refreshFeeHtml(msg.arg2);
                    } else {
                        if (TextUtils.isEmpty(readOrder.mPreReadValue)) {
                            readOrder.mPreReadValue = "fee_preview_load_error";
                            refreshFeeHtml(msg.arg2);
                        }
                    }
                }
                if (readMenuBar != null && readMenuBar.isShown()) {
                    readMenuBar.refreshChapUI();
                }
                break;
            case 90073:
                try {
                    if (msg.obj != null && book != null && !book.isClosed()) {
                        refreshFeeHtml((Integer) msg.obj);
                    }
                    // The flag is cleared before posting, so loadPendingChapter runs once, 600 ms
                    // later via 210004. An exception also clears the flag. The progress dialog is
                    // hidden in every case.
                    if (isPendingChapLoad) {
                        isPendingChapLoad = false;
                        getHandler().sendEmptyMessageDelayed(210004, 600L);
                    }
                } catch (Exception e) {
                    isPendingChapLoad = false;
                } finally {
                    hideProgressDialog();
                }
                break;
            case 90075:
                try {
                    String reloadChapIndex = (String) msg.obj;
                    int currIndex = getChapIndexForUi();
                    if (msg.arg1 == getBookId2() && !TextUtils.isEmpty(reloadChapIndex)) {
                        // Commas are added around both values so that only whole indexes match.
                        // For example, with list "3,12" and current index 2, the plain text "3,12"
                        // contains "2", but ",3,12," does not contain ",2,".
                        if (("," + reloadChapIndex + ",").contains("," + currIndex + ",")) {
                            layoutCore.reloadChapter();
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case 90076:
                if (PluginRely.isDebuggable()) {
                    LOG.D("LISTEN_AND_READ",
                            "\u6536\u5230\u53ef\u4ee5\u542f\u52a8 tts \u64ad\u653e isCanStartTTSWhenPluginInstall\uff1a"
                            + isCanStartTTS);
                }
                if (isCanStartTTS) {
                    startTts();
                }
                break;
            case 90100:
                updateTtsReturnVisibility(false);
                updateReadMode(true);
                break;
            case 90102:
                // While the player-patch ad pause flag is set, TTS is not entered and only a toast
                // is shown.
                if (SPHelperTemp.getInstance().getBoolean("PLAYERPATCH_PAUSE_AD", false)) {
                    PluginRely.zyShowToast(APP.getString(R.string.sound_video_ad_interrupt_action_str));
                    break;
                }
                removeChapterAdTips();
                showTtsReturnView();
                updateTtsReturnVisibility(true);
                TTSEntryUtils.goToPositionFromSentenceStart(((JNIMessageStrs) msg.obj).str1);
                break;
            case 90103:
                TTSEntryUtils.pauseTTS();
                break;
            case 90104:
                TTSEntryUtils.goToPositionFromSentenceStart(((JNIMessageStrs) msg.obj).str1);
                break;
            case 90200:
                if (Util.inQuickClick()) {
                    break;
                }
                // When arg1 is 1, the reader exits even on a patch page. For any other value, the
                // back press is ignored while a patch page is current.
                if (msg.arg1 == 1) {
                    trackReturnButton("\u9605\u8bfb\u9875", "\u8fd4\u56de");
                    if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
                        finishReading();
                    } else {
                        finish();
                    }
                } else {
                    if (!isPatchPageCurrent()) {
                        trackReturnButton("\u9605\u8bfb\u9875", "\u8fd4\u56de");
                        if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
                            finishReading();
                        } else {
                            finish();
                        }
                    }
                }
                break;
            case 90201:
                if (msg.obj != null && !isPatchPageCurrent()) {
                    JNIMessageInts touchPoint = (JNIMessageInts) msg.obj;
                    ReadTouchTracker.getInstance().trackSwipeEvent(APP.isScreenPortrait ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f",
                            "\u53d6\u6d88\u7ffb\u9875",
                            ReadTouchTracker.formatPoint(touchPoint.x, touchPoint.y),
                            ReadTouchTracker.formatPoint(msg.arg1, msg.arg2));
                }
                break;
            case 90202:
                if (msg.obj != null && !isPatchPageCurrent()) {
                    JNIMessageInts touchPoint = (JNIMessageInts) msg.obj;
                    ReadTouchTracker.getInstance().trackSwipeEvent(APP.isScreenPortrait ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f",
                            "\u4e0a\u6ed1",
                            ReadTouchTracker.formatPoint(touchPoint.x, touchPoint.y),
                            ReadTouchTracker.formatPoint(msg.arg1, msg.arg2));
                }
                break;
            case 90203:
                if (msg.obj != null && !isPatchPageCurrent()) {
                    JNIMessageInts touchPoint = (JNIMessageInts) msg.obj;
                    ReadTouchTracker.getInstance().trackSwipeEvent(APP.isScreenPortrait ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f",
                            "\u4e0b\u6ed1",
                            ReadTouchTracker.formatPoint(touchPoint.x, touchPoint.y),
                            ReadTouchTracker.formatPoint(msg.arg1, msg.arg2));
                }
                break;
            case 90204:
                if (msg.obj != null && !isPatchPageCurrent()) {
                    JNIMessageInts touchPoint = (JNIMessageInts) msg.obj;
                    ReadTouchTracker.getInstance().trackSwipeEvent(APP.isScreenPortrait ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f",
                            "\u53f3\u6ed1",
                            ReadTouchTracker.formatPoint(touchPoint.x, touchPoint.y),
                            ReadTouchTracker.formatPoint(msg.arg1, msg.arg2));
                }
                break;
            case 90205:
                if (msg.obj != null && !isPatchPageCurrent()) {
                    JNIMessageInts touchPoint = (JNIMessageInts) msg.obj;
                    ReadTouchTracker.getInstance().trackSwipeEvent(APP.isScreenPortrait ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f",
                            "\u5de6\u6ed1",
                            ReadTouchTracker.formatPoint(touchPoint.x, touchPoint.y),
                            ReadTouchTracker.formatPoint(msg.arg1, msg.arg2));
                }
                break;
            case 90206:
                // The engine's chapter index arg1 is passed on plus one, as text.
                receiveReadCoin(String.valueOf(msg.arg1 + 1), String.valueOf(msg.arg2));
                break;
            case 90207:
                if (PluginRely.isDebuggable()) {
                    LOG.E("lrAd",
                            "\u3010\u8fb9\u542c\u8fb9\u8bfb\u3011\u6536\u5230\u5f15\u64ce\u53d1\u6765\u7684\u6d88\u606f\u5373\u5c06\u5c55\u793a\u7684\u662f\u63d2\u9875\u5e7f\u544a");
                }
                isLrAdPageNext = true;
                break;
            case 90208:
                if (PluginRely.isDebuggable()) {
                    LOG.E("lrAd",
                            "\u3010\u8fb9\u542c\u8fb9\u8bfb\u3011\u6536\u5230\u5f15\u64ce\u53d1\u6765\u7684\u6d88\u606f\uff0c\u5f53\u524d\u662f\u81ea\u52a8\u7ffb\u9875");
                    LOG.E("lrAd",
                            "\u3010LR\u5e7f\u544a\u3011\u6536\u5230\u5f15\u64ce\u53d1 \u4fee\u6539 isCurrPageByAuto  \u4e3ature 1");
                }
                isCurrPageByAuto = true;
                break;
            case 200004:
                LOG.I("lrAd", "\u3010LR\u5e7f\u544a\u3011: \u5f15\u64ce\u8c03\u7528 MSG_ON_PAGE_CHANGE ");
                // onPageChanged runs before the refresh that the fall-through triggers.
                onPageChanged();
                // falls through: a page change also refreshes the page
            case 200005:
                refreshPage();
                break;
            case 200201:
                isLrAdShowing = false;
                break;
            case 200202:
                isLrAdShowing = true;
                break;
            case 200301: {
                LOG.D("REWARD_MID_DRAW_VIDEO", " >>>> MSG_AD_NEXT_PAGE <<<< ");
                if (layoutCore != null) {
                    // A current patch page is removed instead of being turned past. An HTML fee
                    // page blocks the forward turn.
                    if (layoutCore.isPatchPageCur()) {
                        removeCurtPatchPage(false);
                    } else if (!layoutCore.isHtmlFeePageCur()) {
                        layoutCore.onNextPage(0, 0);
                        refreshPage();
                    }
                }
                break;
            }
            case 200302: {
                if (layoutCore != null) {
                    layoutCore.onPrevPage(0, 0);
                    refreshPage();
                }
                break;
            }
            case 210001:
                if (readTimer != null) {
                    LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]",
                            "\u5f53\u524d\u9875\u4e00\u5206\u949f\u540e\u8c03\u7528\u4e86pause\uff0c\u5f53\u524d\u8ba1\u65f6\u6682\u505c");
                    readTimer.pause();
                }
                break;
            case 210003:
                if (readTimer != null) {
                    readTimer.stop(false);
                    reportReadDuration(System.currentTimeMillis() - lastStartTime);
                }
                break;
            case 210004:
                loadPendingChapter();
                break;
            case 210005:
                ideaManager2.loadExpressions(chapterIndex3);
                break;
            case 210007:
                if (layoutCore != null) {
                    layoutCore.onRefreshInfobar();
                }
                break;
            case 210009: {
                Object obj = msg.obj;
                if (obj instanceof PayInfoBean) {
                    PayInfoBean bean = (PayInfoBean) obj;
                    requestChargeOrder(bean.cmdUrl, bean.payType, bean.isContinue, bean.positionType);
                }
                break;
            }
            case 210010: {
                LOG.D("REWARD_MID_DRAW_VIDEO", " >>>> MSG_REQUEST_READ_SNAP_SHOT <<<< ");
                if (layoutCore != null) {
                    // The current-page snapshot is page index 1 when a patch page is showing. The
                    // next-page snapshot is null while an HTML fee page is current. The bundle's
                    // end-ad height is the bottom margin of bottomLayout.
                    Bitmap curtPageBitmap =
                            layoutCore.isPatchPageCur() ? layoutCore.getPageBitmapByPageIndex(1)
                                    : layoutCore.getCurtPageBitmap();
                    Bitmap nextPageBitmap = layoutCore.isHtmlFeePageCur() ? null
                            : layoutCore.getPageBitmapByPageIndex(2);
                    LOG.D("REWARD_MID_DRAW_VIDEO", curtPageBitmap != null ? String.format(" >>>> \u9605\u8bfb\u5feb\u7167bp <<<< %s", curtPageBitmap.toString()) : " NULL ");
                    if (msg.obj instanceof Callback) {
                        Bundle bundle = new Bundle();
                        int currentChapter = layoutCore.getChapIndexCur();
                        int currentPage = layoutCore.getPageIndexCur();
                        int nextChapterIndex = layoutCore.getNextChapterIndex(currentChapter, false);
                        boolean isLastPageOfChapter = layoutCore.isChapterLastPageCur(true);
                        ViewGroup.MarginLayoutParams statusBarLp = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
                        bundle.putInt("param_read_end_ad_status", readEndStatus);
                        bundle.putInt("param_read_end_ad_height", statusBarLp.bottomMargin);
                        bundle.putInt("param_read_current_chapter_index", currentChapter);
                        bundle.putInt("param_read_current_page_index", currentPage);
                        bundle.putInt("param_read_next_chapter_index", nextChapterIndex);
                        bundle.putBoolean("param_read_current_chapter_last_page", isLastPageOfChapter);
                        LOG.D("REWARD_MID_DRAW_VIDEO", " >>>> \u5e95\u90e8\u901a\u680f\u72b6\u6001 <<<< " + readEndStatus + " \u9ad8\u5ea6\uff1a" + statusBarLp.bottomMargin);
                        LOG.D("REWARD_MID_DRAW_VIDEO", " chapIndexCur " + currentChapter + " pageIndexCur\uff1a" + currentPage + " nextChapterIndex "
                                + nextChapterIndex + " isChapterLastPageCur " + isLastPageOfChapter);

                        Callback callback = (Callback) msg.obj;
                        callback.onReply(bundle, curtPageBitmap, nextPageBitmap);
                    }
                }
                break;
            }
            case 210011:
                if (layoutCore != null) {
                    final boolean isPatchPageShow = layoutCore.isPatchPageCur();
                    if (msg.obj instanceof Callback) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("param_read_is_patch_page_cur", isPatchPageShow);
                        Callback callback = (Callback) msg.obj;
                        callback.onReply(bundle);
                    }
                }
                break;
            case 910034:
                SPHelperTemp.getInstance().setBoolean("guideOld19", true);
                if (guideHelper != null && guideHelper.getGuideType() == 19) {
                    guideHelper.dismiss();
                }
                break;
            case 910045:
                setKeyTouchEnabled(true);
                break;
            case 910046:
                setKeyTouchEnabled(false);
                break;
            case 910047:
                loadAds();
                break;
            case 910048:
                hideCurtPatchPage();
                break;
            case 910049:
                postDelayedTask();
                break;
            case 910050:
                loadReadEndAd();
                break;
            case 910051:
                showReadEndAd();
                break;
            case 910052:
                hideReadEndLayout();
                break;
            case 910053: {
                int pageNum = msg.arg1;
                // The same runnable instance is reused for every message. Its index is set just
                // before it is posted.
                pageIndexRunnable.setIndex(pageNum);
                getHandler().post(pageIndexRunnable);
                break;
            }
            case 910054:
                // When a cache-download tip was showing and has been hidden, the message is
                // consumed without opening anything.
                if (hideCacheDownloadTipIfNeeded()) {
                    break;
                }
                if (msg.obj != null) {
                    openBookFromUrl(String.valueOf(msg.obj));
                }
                break;
            case 910055:
                if (hideCacheDownloadTipIfNeeded()) {
                    break;
                }
                if (msg.obj instanceof JumpWithRecordInfo) {
                    handleJump((JumpWithRecordInfo) msg.obj);
                }
                break;
            case 910056:
                showCacheDownloadTip();
                break;
            case 910067:
                LOG.E("lrAd",
                        "\u3010\u8fb9\u542c\u8fb9\u8bfb\u3011\u6536\u5230\u81ea\u52a8\u7ffb\u8d70\u5e7f\u544a\u9875\u9762\u901a\u77e5 \u7ffb\u8d70\u5f53\u524d\u5e7f\u544a\u9875\u9762");
                clearCurtPatchPage();
                break;
            case 920001:
                // Applies only to this book (arg2). The engine is told the chapter finished only
                // when arg1 is 1 and no purchase is pending. isBuyPending is cleared either way.
                if (msg.arg2 == getBookId2()) {
                    if (!isBuyPending && msg.arg1 == 1) {
                        layoutCore.notifyDownLoadChapFinish(true);
                    }
                    refreshFeeHtml(-1);
                    isBuyPending = false;
                }
                break;
            case 920002:
                if (isEngineFailed) {
                    APP.showToast(APP.getString(R.string.refresh_tip_error));
                    finish();
                }
                break;
            case 920003:
                // The loading dialog is skipped while a purchase is already pending.
                if (!isBuyPending) {
                    APP.showProgressDialog(AppStrings.LOADING_MESSAGE, new FeeDispatcher.CancelListener());
                }
                // falls through
            case 920004:
                if (!isBookOpened) {
                    finish();
                    break;
                }
                if (readMenuBar != null && readMenuBar.isShown()) {
                    readMenuBar.refreshChapUI();
                }
                break;
            case 920005: {
                if (!isBookOpened) {
                    String errorMsg = msg.obj == null ? "" : String.valueOf(msg.obj);
                    // The error text is cut to its first 3000 characters before it goes into the
                    // result log.
                    if (errorMsg.length() > 3000) {
                        errorMsg = errorMsg.substring(0, 3000);
                    }
                    finishWithResult(9, null, "on case MSG.MSG_SERIALIZED_EPUB_CHAPFEE_FEETASK_FAIL::" + errorMsg);
                    finish();
                } else {
                    layoutCore.onStopAutoScroll();
                    layoutCore.notifyDownLoadChapFinish(false);
                }
                if (readMenuBar != null && readMenuBar.isShown()) {
                    readMenuBar.refreshChapUI();
                }
                break;
            }
            case 920006:
            case 920007:
                // The ad helper's own return value decides whether the message counts as handled.
                // The code 920006 passes true and 920007 passes false.
                return AdUtil.onBookAddedShelf(adView, msg.arg1, what == 920006);
            case 920008:
                GlobalFieldRely.isShowingGlobalDialog = false;
                hideNavigationBarIfIdle();
                break;
            case 920017:
                resetNavigatorBar();
                break;
            case 920018:
                handlePackFeeMessage(msg);
                break;
            case 920036:
                hideNavigationBarIfIdle();
                break;
            case 920038:
                if (layoutCore != null) {
                    layoutCore.setAdItemCallback(adItemCallback);
                }
                break;
            case 920054:
                if (mControl.isShowing(900000000)) {
                    WindowReadMenu menu = readMenuBar;
                    if (menu != null) {
                        menu.removeListenAndReadTips();
                    }
                }
                break;
            default:
                // Unknown codes are not consumed.
                return false;
        }
        return true;
    }

}
