package com.torbedor.iReader.read.ui;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.View.box.PointOutFloatLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.ui.BookshelfDrawables;
import com.torbedor.iReader.core.ebk3.ChapterCacheManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.bean.AdThirdRequestParam;
import com.torbedor.iReader.read.ui.bean.ReadUiBean;
import com.torbedor.iReader.task.AddBookShelfTaskReporter;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityManager;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerAutoScroll;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowAutoScroll;
import com.torbedor.iReader.ui.window.WindowReadType;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.openbook.BookFileChecker;
import com.vellelor.iReaderFree.R.ViewIds;
import org.json.JSONException;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {
    private GoldTask mGoldTask;
    private IAdView mIAdView;
    private PointOutFloatLayout mPointOutFloatLayout;
    public String mPathName;
    private IAdView mBottomAdView;
    public LayoutCore mLayoutCore;
    public ConfigChanger mConfigChanger;
    private ReadUiBean mChapterInfo;
    private BookBrowserDelegate mAutoScrollPresenter;
    private AdThirdRequestParam mAdThirdRequestParam;
    private boolean mFlagN;
    private CommonWindow mCtWindow;
    private WindowWebView mWebView;
    private int mPatchId;
    Activity_BookBrowser_TXT activity;
    boolean hasAddedToShelf;
    private PageScroller mPageScroller;
    private boolean mIsDismiss;
    private Rect mRect;
    public BaseBook oBook;
    private AbsWindow mAutoScrollWindow;
    public float mBattery;

    /**
     * Cancelling the chapter progress dialog drops the download task keyed by the tag. It then
     * stops auto scroll and reports the chapter as not loaded.
     */
    class ListenerDownLoadCancel implements APP.ProgressCancelListener {

        @Override
        public void onCancel(Object tag) {
            // The tag is the task key string passed to showProgressDialog, so the cast relies on
            // that.
            ChapterCacheManager.getInstance().cancelTask((String) tag);
            mLayoutCore.onStopAutoScroll();
            mLayoutCore.notifyDownLoadChapFinish(false);
        }
    }

    /**
     * Reports the gold task and book to the server. It does nothing when the network is invalid,
     * and the result is only logged.
     */
    private void pushBookTiming() {
        if (NetUtil2.isNetInvalid()) {
            LOG.D("pushBookTimingTask", "NetInvalid() -- EVENT_ON_ERROR");
            return;
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("taskId", mGoldTask.getTaskId());
        data.put("bookId", getBookKey());
        data.put("usr", Account.getInstance().getUserName());
        // Signing must happen before the map is turned into the query string, or the signature
        // would be missing from the URL.
        BaseAccountHandler.signParams(data);
        String urlStr = URL.appendURLParamNoSign(URL.URL_GOLD_RECOMMEND_BOOK_PUSH);
        urlStr = urlStr + "&" + Util.getUrledParamStr(data);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {
                switch (what) {
                    case 5:
                        // request completed
                        String result = (String) msg;
                        if (!StringUtil.isEmpty(result)) {
                            try {
                                JSONObject json = new JSONObject(result);
                                int code = json.optInt("code");

                                // A code of 0 in the JSON body means success. A body that does not
                                // parse is swallowed, and an empty body is ignored.
                                if (code == 0) {
                                    LOG.D("pushBookTimingTask", "成功");
                                } else {
                                    LOG.D("pushBookTimingTask", "失败--" + code);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                    case 0:
                        // request failed

                        LOG.D("pushBookTimingTask", "EVENT_ON_ERROR");

                        break;
                }
            }
        });
        channel.getUrlString(urlStr);
    }

    /**
     * Builds the third-party ad parameters and applies them to both the top and the bottom ad
     * views.
     */
    private void setAdRequestParams() {
        if (mAdThirdRequestParam == null) {
            mAdThirdRequestParam = new AdThirdRequestParam();
        }

        String bookName = getBookName();
        if (!TextUtils.isEmpty(getChapterName())) {
            // For a book "A" with chapter "B" the name becomes "A/B". When the chapter name is
            // empty, the book name is sent alone.
            bookName = bookName + "/" + getChapterName();
        }

        String bookId = getBookIdString();
        // An index of -1 means no chapter is known. Otherwise book 123 at chapter 4 gives "123/4".
        if (getCurrentChapterIndex() != -1) {
            bookId = bookId + "/" + getCurrentChapterIndex();
        }

        mAdThirdRequestParam.setBookName(bookName);
        mAdThirdRequestParam.setBookId(bookId);

        if (mChapterInfo != null) {
            mAdThirdRequestParam.setCategory(mChapterInfo.getCategory());
            mAdThirdRequestParam.setSubCategory(mChapterInfo.getSubCategory());
            mAdThirdRequestParam.setLabel(mChapterInfo.getLabel());
        }

        StringBuilder id = new StringBuilder();
        StringBuilder book = new StringBuilder();

        // the first five books on the shelf
        CopyOnWriteArrayList<BookShelfBook> books = BookshelfSyncManager.getInstance().getAllBooks();
        // At most five shelf books are joined with "/" and no trailing separator. Books X, Y, Z
        // give "X/Y/Z", and an empty shelf gives empty strings.
        int size = Math.min(5, books.size());
        for (int i = 0; i < size; i++) {
            BookShelfBook shelfBook = books.get(i);
            id.append(shelfBook.bookId);
            book.append(shelfBook.bookName);
            if (i < size - 1) {
                id.append("/");
                book.append("/");
            }
        }

        mAdThirdRequestParam.setShelfBookIds(id.toString());
        mAdThirdRequestParam.setShelfBookNames(book.toString());

        AdUtil.setBDRequestParam(mIAdView, mAdThirdRequestParam);
        AdUtil.setBDRequestParam(mBottomAdView, mAdThirdRequestParam);
    }

    /**
     * Any failure while building or sending the event is silently dropped.
     */
    private void reportCommentEvent(String commentType, String type) {
        try {
            JSONObject object = new JSONObject();
            object.put("$is_first_time", true);
            object.put("comment_resouce", commentType);
            object.put("chapters_id", getCurrentChapterIndex());
            object.put("item_type", "book");
            object.put("item_id", getBookKey());
            SensorsDataHelper.trackWithPageCheck(type, object);
        } catch (Exception e) {
        }
    }

    final void openClubDetail(BookBrowserAudioBean audioBean) {
        String url = "plugin://pluginwebdiff_djbookstore/ClubDetailFragment?id=" + audioBean.bookId + "&name=" + audioBean.bookName + "&reqType=26&tryPlay=" + audioBean.canAutoPlay();
        PageRouter.startPageForResultWithNew(getActivity(), url, null, -1, true);
    }

    /**
     * Serialized books take their own chapter path. Otherwise a chapter file already on disk is
     * appended straight into the layout core, and a missing one is downloaded behind a cancellable
     * progress dialog.
     */
    private final void downChapByScroll(int bookId, int chapCurrID) {
        LOG.E("LOG", "CHapID:" + chapCurrID);
        if (isSerializedBook()) {
            turnSerializedEpubChapter(bookId, chapCurrID);
        } else {
            String chapFileName = PATH.getChapPathName(bookId, chapCurrID);
            boolean isFileExist = FILE.isExist(chapFileName);
            if (isFileExist) {
                ZLError error = new ZLError();
                boolean b = mLayoutCore.appendChap(chapFileName,
                        oBook.getBookItem().mType, error);
                // The layout core is told the outcome on success and on failure, so it never waits
                // on a chapter that was not appended.
                mLayoutCore.notifyDownLoadChapFinish(b);
                // Failed appends are reported only for real book files, and code 205 is left out
                // of the report.
                if (BookFileChecker.isBookFile(mPathName) && !b) {
                    if (error.code != 205) {
                        ArrayMap<String, String> arrayMap = new ArrayMap<>();
                        arrayMap.put("book_id", getBookIdString());
                        arrayMap.put("bookPath", mPathName);
                        // If a ".error" copy of the chapter exists, that path is reported instead
                        // of the plain one.
                        chapFileName = FILE.isExist(chapFileName + ".error") ? chapFileName + ".error" : chapFileName;
                        arrayMap.put("chapPath", chapFileName);
                        arrayMap.put("scene_reason_code", String.valueOf(error.code));
                        arrayMap.put("error_msg", "on onJNIEventDownChapByScroll::" + error.toString());
                        arrayMap.put("scene_reason", String.valueOf(4));
                        ReportManager.report(ReportField.OPEN_BOOK, arrayMap);
                    }
                }
            } else {
                // With no network (type -1) nothing is queued. Auto scroll is stopped and the
                // failure is reported so paging does not hang.
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.chapter_accept_fail);
                    mLayoutCore.onStopAutoScroll();
                    mLayoutCore.notifyDownLoadChapFinish(false);
                } else {
                    // The chapter id is kept in mPatchId before downloading. Any running task for
                    // the same file is cancelled first, so only one download per chapter is live.
                    mPatchId = chapCurrID;
                    ChapterCacheManager.getInstance().setDownloadMode(bookId, 1);
                    ChapterCacheManager.getInstance().cancelTask(chapFileName);
                    String taskKey = ChapterCacheManager.getInstance().downloadChapter(bookId, chapCurrID,
                            0);
                    // The task key returned by downloadChapter becomes the dialog tag, and
                    // ListenerDownLoadCancel uses it to cancel that exact task.
                    showProgressDialog(APP.getString(R.string.tip_book_chap_loading),
                            new ListenerDownLoadCancel(), taskKey);
                }
            }
        }
    }

    final void putMainProgressInfo(JSONObject content) throws JSONException {
        int chapIndex = getChapIndexForUi();
        content.put("main_item_id", getBookIdString());
        content.put("main_chapter", chapIndex);
        // The chapter remainder is multiplied by 100, so 0.25 is sent as 25.0.
        content.put("main_chapter_remain", mPresenter.getChapterRemain(chapIndex) * 100.0f);
        content.put("main_progress", mBattery);
        content.put("main_user_deepth", MineRely.getTodayReadDepth());
    }

    /**
     * 初始化屏幕方向菜单
     */
    private void initScreenOrientationMenu(WindowReadType windowReadType) {
        // The label offers the other orientation: portrait shows the horizontal option, and
        // landscape shows the vertical one.
        boolean isPortrait = activity.isScreenPortrait();
        int res = R.drawable.menu_screen_icon_h;
        // The VIP icon variant is used while reading would be blocked.
        if (shouldBlockReading(false)) {
            res = R.drawable.menu_screen_icon_h_vip;
        }
        String string = APP.getString(isPortrait ? R.string.dialog_menu_read_screen_H : R.string.dialog_menu_read_screen_V);
        windowReadType.setAdjustScreenStatus(isPortrait, res, string);
        int theme = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
        windowReadType.setPageItemSelector(theme);
    }

    /**
     * Null-safe: with no delegate, auto scroll counts as inactive.
     */
    private boolean isAutoScrollActive() {
        return mAutoScrollPresenter != null && mAutoScrollPresenter.isActive();
    }

    /**
     * Clicks that come too fast are ignored. Action 1 turns to the previous page, 2 opens the
     * menu, and 3 turns to the next page; any other value does nothing.
     */
    private void onPageTurnClick(int action) {
        if (Util.inQuickClick()) return;
        {
            if (action == 1) {
                // 上一页
                if (mLayoutCore != null) {
                    mLayoutCore.onPrevPage(0, 0);
                }
            } else if (action == 2) {
                // 菜单
                showMenuByTap();
            } else if (action == 3) {
                // 下一页
                if (mLayoutCore != null) {
                    mLayoutCore.onNextPage(0, 0);
                }
            }
        }
    }

    // same as downChapByScroll, but auto scrolling is left untouched when there is no network
    private final void downChapByTts(int bookId, int chapCurrID) {
        LOG.E("LOG", "CHapID:" + chapCurrID);
        if (isSerializedBook()) {
            turnSerializedEpubChapter(bookId, chapCurrID);
        } else {
            String chapFileName = PATH.getChapPathName(bookId, chapCurrID);
            boolean isFileExist = FILE.isExist(chapFileName);
            if (isFileExist) {
                ZLError error = new ZLError();
                boolean b = mLayoutCore.appendChap(chapFileName,
                        oBook.getBookItem().mType, error);
                mLayoutCore.notifyDownLoadChapFinish(b);
                if (BookFileChecker.isBookFile(mPathName) && !b) {
                    if (error.code != 205) {
                        ArrayMap<String, String> arrayMap = new ArrayMap<>();
                        arrayMap.put("book_id", getBookIdString());
                        arrayMap.put("bookPath", mPathName);
                        chapFileName = FILE.isExist(chapFileName + ".error") ? chapFileName + ".error" : chapFileName;
                        arrayMap.put("chapPath", chapFileName);
                        arrayMap.put("scene_reason_code", String.valueOf(error.code));
                        arrayMap.put("error_msg", "on onJNIEventDownChapByTTS::" + error.toString());
                        arrayMap.put("scene_reason", String.valueOf(4));
                        ReportManager.report(ReportField.OPEN_BOOK, arrayMap);
                    }
                }
            } else {
                // Unlike downChapByScroll, a missing network only shows a toast. Auto scroll is
                // not stopped and notifyDownLoadChapFinish is not called here.
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.chapter_accept_fail);
                } else {
                    mPatchId = chapCurrID;
                    ChapterCacheManager.getInstance().setDownloadMode(bookId, 1);
                    ChapterCacheManager.getInstance().cancelTask(chapFileName);
                    String taskKey = ChapterCacheManager.getInstance().downloadChapter(bookId, chapCurrID,
                            0);
                    showProgressDialog(APP.getString(R.string.tip_book_chap_loading),
                            new ListenerDownLoadCancel(), taskKey);
                }
            }
        }
    }

    /**
     * The window is detached only when it has a parent. The references and the BookCityManager
     * callback are cleared even when no window exists.
     */
    private void removeCityWindow() {
        if (mCtWindow != null) {
            ViewParent vp = mCtWindow.getParent();
            ViewGroup vg = (ViewGroup) vp;
            if (vg != null) {
                vg.removeView(mCtWindow);
            }
        }

        mCtWindow = null;
        mWebView = null;
        BookCityManager.getInstance().setCallback(null);
    }

    /**
     * Auto scroll is suspended while this window is open. It is resumed only from onClosed, and
     * only when the closing window is this one, so opening another window does not restart
     * scrolling.
     */
    private void showAutoScrollWindow() {
        mLayoutCore.onSuspendAutoScroll();
        final WindowAutoScroll autoScroll = new WindowAutoScroll(getActivity().getApplicationContext());
        mAutoScrollWindow = autoScroll;
        // The slider runs opposite to the stored speed: position = 101 - mAutoScrollSpeed, so a
        // stored 100 shows as 1 and a stored 1 shows as 100. changeSpeed applies the same 101 - x
        // mapping to turn the slider value back into a speed.
        autoScroll.init(100, 1, 101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed);
        autoScroll.setListenerAutoScroll(new ListenerAutoScroll() {

            @Override
            public void changeScrollStatus(boolean isCancel) {
                mLayoutCore.onStopAutoScroll();
                autoScroll.close();

                try {
                    BEvent.event("bkmu0802");
                    ArrayMap<String, String> args = new ArrayMap<String, String>();
                    args.put("tg", String.valueOf(0));
                    args.put("val", String.valueOf(ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
                    BEvent.event("bkmu08", args);
                } catch (Exception ex) {
                }
            }

            @Override
            public void changeSpeed(int type, int changeValue) {
                int curValue = 101 - type;
                mConfigChanger.autoScrollSpeedTo(curValue);
                mLayoutCore.setConfigScrollSpeed(curValue);
                // 1 = speed up, -1 = speed down
                if (changeValue == 1 || changeValue == -1) {
                    if (oBook != null && oBook.getBookItem() != null)
                        BehaviorLogger.trackClick("reading", oBook.getBookItem().mName, "" + oBook.getBookItem().mBookID, changeValue == 1 ? "add" : "reduce", changeValue == 1 ? "加速" : "减速", "window", "自动翻页弹窗", null);
                }
            }
        });
        autoScroll.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int id) {
                if (autoScroll.getId() == id) {
                    mLayoutCore.onResumeAutoScroll();
                }
                // Cleared for every close, matching id or not, so mAutoScrollWindow never points
                // at a closed window.
                mAutoScrollWindow = null;
            }

            @Override
            public void onOpened(int id) {
            }
        });
        final SharedPreferences sPrefs = APP.getAppContext().getSharedPreferences("ReadSetting", APP.getPreferenceMode());
        autoScroll.setAutoScrollListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // toggle between the two auto scroll modes
                int nowMode = sPrefs.getInt("AutoScrollMode", 0) == 0 ? 1 : 0;
                {
                    ArrayMap<String, String> args = new ArrayMap<String, String>();
                    args.put("set", nowMode == 0 ? "2" : "1");
                    BEvent.event("autoflipMode", args);
                }
                // The order matters. The new mode is saved, handed to the layout core, and the
                // effect is reloaded before the label is updated and the window is dismissed.
                mConfigChanger.autoScrollEffectTo(nowMode);
                mLayoutCore.setConfigScrollMode(nowMode);
                mLayoutCore.reloadScrollEffect();
                autoScroll.setAutoScrollText(nowMode);
                // The window is closed right after the mode change, and onClosed then resumes
                // scrolling.
                mControl.dissmiss(autoScroll.getId());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Window id 900000001 is the id the close listener compares against.
        mControl.show(900000001, autoScroll);
        // The label is set from the saved mode after show(), so it reflects the mode stored in
        // "ReadSetting".
        autoScroll.setAutoScrollText(sPrefs.getInt("AutoScrollMode", 0));
    }

    private void showAddShelfDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);

        NightShadowLinearLayout rootView = (NightShadowLinearLayout) View.inflate(getActivity(),
                R.layout.exit_read_confirm_addshelf_layout, null);
        rootView.setCorners(Util.dipToPixel(APP.getResources(), 10), 3);

        mBuilder.setView(rootView);
        final AlertDialog dialog = mBuilder.create();

        TextView exit = (TextView) rootView.findViewById(ViewIds.Id_left_btn);
        exit.setBackground(BookshelfDrawables.createRoundDrawable(Util.dipToPixel2(20), 221459251));
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A too-quick second click does nothing except the click tracking.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                trackWindowClick("直接退出");
                deleteCurrentBook();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        TextView addShelf = (TextView) rootView.findViewById(ViewIds.Id_right_btn);
        addShelf.setBackground(BookshelfDrawables.createRoundDrawable(Util.dipToPixel2(20), -245204));
        addShelf.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                trackWindowClick("加入书架");
                {
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("page_type", "reading");
                    // This assumes oBook and its book item are non-null when the dialog is used.
                    params.put("page_key", String.valueOf(oBook.getBookItem().mBookID));
                    params.put("cli_res_type", "confirm");
                    params.put("block_type", "window");
                    params.put("block_name", "加入书架弹窗");
                    BEvent.clickEvent(params, true, null);
                }
                AddBookShelfTaskReporter.reportAddBookShelfTask();
                SensorsDataHelper.trackJoinBookshelf(getBookKey(), true, "阅读页退出弹窗");
                // The flag is set before exitReader so the exit path sees the book as added.
                hasAddedToShelf = true;
                // Subscribing happens only for special book types that are not finished.
                if (!isBookFinished() && isSpecialBookType()) {
                    PluginRely.subscribeBook(getBookId2());
                }
                ChapterRecBookManager.getInstance().fixAddShelf(getBookId2(), true);
                // toast
                PluginRely.showToast("已成功加入书架");
                exitReader();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageView close = (ImageView) rootView.findViewById(ViewIds.exit_read_confirm_addshelf_back);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (dialog != null) {
                    // This sets the same flag as the dismiss listener, so it is set even before
                    // onDismiss runs.
                    mIsDismiss = true;
                    dialog.dismiss();
                }
                trackWindowClick("关闭");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mIsDismiss = true;
                // dissmiss时隐藏导航条
                SystemBarUtil.closeNavigationBar(getActivity());
                // Cleared on every dismissal, whichever button or outside touch caused it.
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        Window window = dialog.getWindow();
        // dialog外区域不响应touch事件
        SystemBarUtil.dialogWindowFocusNotAle(window);
        //显示
        dialog.show();
        // 显示时也要继续隐藏掉导航条
        SystemBarUtil.dialogWindowHideNavigationBar(window);
        // 还原dialog外区域touch响应事件
        SystemBarUtil.dialogWindowClearFocusNotAle(window);
        //设置窗口参数
        WindowManager.LayoutParams lp = window.getAttributes();
        // Gravity 80 is Gravity.BOTTOM, width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT,
        // which gives a full-width bottom sheet.
        lp.gravity = 80;
        lp.width = -1;
        lp.height = -2;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.animation_default_dialog_buttom);
        GlobalFieldRely.isShowingGlobalDialog = true;
        // The page scroller is refreshed 200 ms after the dialog appears, once it is laid out.
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mPageScroller != null) {
                    mPageScroller.refresh();
                }
            }
        }, 200L);
        trackAddShelfPopup();
    }

    /**
     * This does nothing until the float layout exists.
     */
    private void updatePointOutVisibility() {
        if (mPointOutFloatLayout == null) {
            return;
        }
        if (shouldHidePointOut()) {
            mPointOutFloatLayout.setVisibility(View.GONE);
        } else {
            mPointOutFloatLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Defaults to true. Only privileged books ask Util.hasNeedDownChap whether a download is
     * needed.
     */
    final boolean needDownChapter() {
        boolean result = true;
        if (isPrivileged()) {
            result = Util.hasNeedDownChap(oBook);
        }
        return result;
    }
}
