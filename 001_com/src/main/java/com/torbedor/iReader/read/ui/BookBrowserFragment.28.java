package com.torbedor.iReader.read.ui;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.DrawableUtil;
import com.torbedor.iReader.idea.ParagraphExpressionManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskListener;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.bean.EpubConvertError;
import com.torbedor.iReader.read.ui.bean.RecommendBookBean;
import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.quitread.RecommendBookAdapter;
import com.torbedor.iReader.ui.view.quitread.RecommendBookListView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cache.CacheManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the reading screen fragment. It receives layout-core events, EPUB font switches and
 * token loads, and it also runs the exit recommendation dialog and the TXT-to-EPUB switch.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader , BookBrowserCallback{
    public BookView bookView;
    public LayoutCore layoutCore;
    String bookId;
    private String bookName;
    private IAdView adView;
    BaseTask bookLoader;
    private boolean epubConverted;
    private boolean flagN;
    private boolean isAutoReading;
    private boolean activeFlag;
    private boolean isFinishing;
    private boolean hasMagazineFlag;
    private boolean dialogDismissed;
    private ParagraphExpressionManager ideaManager2;
    private BookTypeManager coreLoader;
    private BookBrowserDelegate autoScrollHelper;
    private ReadDurationTracker readTimer;
    private long lastStartTime;
    private String loadedBookPath;
    private List<Integer> pageIndexes;
    private Observer<MsgLiveData.MsgData<EpubConvertError>> msgObserver;
    private MsgLiveData<EpubConvertError> msgLiveData;
    private int adPosition;
    private int chapterIndex = -1;
    private int lastPageIndex = -1;
    private Rect pageRect;
    private String bookFile;
    private String bookTag;

    boolean hasUpdateNotify;
    int chapterIndex3 = -1;
    private JNINavigationCallback navigationCallback;
    private GestureDetector gestureDetector;
    private RecommendBookBean recommendBook;

    private ReadTaskListener goldTaskCallback;

    /**
     * This shows the exit dialog with recommended books. With no recommendation data the page
     * finishes at once instead.
     */
    private void showRecommendDialog() {
        if (recommendBook == null || Util.isEmpty(recommendBook.recommendList)) {
            logExitInfo("推荐书籍数据为空，不显示,继续退出");
            finish();
            return;
        }

        AlertDialog.Builder mRecommendDialog = new AlertDialog.Builder(getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        NightShadowLinearLayout view = (NightShadowLinearLayout) View.inflate(getActivity(), R.layout.exit_recommend_book_dialog_layout, null);
        view.setCorners(Util.dipToPixel(APP.getResources(), 10), 3);
        ImageView close = (ImageView) view.findViewById(R.id.exit_recommend_book_dialog_back);
        TextView title = (TextView) view.findViewById(R.id.Id_recommend_book_title);
        FrameLayout horizontalLayout = (FrameLayout) view.findViewById(R.id.Id_horizontal_layout);
        RecommendBookListView horizontalAdapter = new RecommendBookListView(getActivity());
        horizontalLayout.addView(horizontalAdapter);
        TextView leftBtn = (TextView) view.findViewById(R.id.Id_left_btn);
        TextView rightBtn = (TextView) view.findViewById(R.id.Id_right_btn);
        leftBtn.setBackground(DrawableUtil.createRoundRectDrawable(Util.dipToPixel2((int) 20), 0x0D333333));
        rightBtn.setBackground(DrawableUtil.createRoundRectDrawable(Util.dipToPixel2((int) 20), 0xFFFC422C));
        mRecommendDialog.setView(view);
        ReadGoldTask task = ReadTaskManager.getInstance().getGoldTask("pos_intercept_recommend");
        StringBuilder booksInfo = new StringBuilder();
        // Without a gold task, coins are not set and the id list stays empty. With one, ids are
        // comma-joined, e.g. "a,b,c", for the show report.
        if (task != null) {
            for(RecommendBookInfo info : recommendBook.recommendList) {
                info.setCoinNum(task.getOneBookCoin());
                if (!TextUtils.isEmpty(booksInfo)) {
                    booksInfo.append(",");
                }
                booksInfo.append(info.getBookId());
            }
            title.setText("看看这些书，试读拿金币");
        } else {
            title.setText("口味不符？你还可以试试这些书！");
        }
        final AlertDialog mExitDialog = mRecommendDialog.create();
        horizontalAdapter.setBooks(recommendBook.recommendList);
        horizontalAdapter.setOnItemClickListener(new RecommendBookAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (Util.inQuickClick()) {
                    return;
                }
                if (mExitDialog != null) {
                    mExitDialog.dismiss();
                }
                // This guards against a position that no longer fits the list.
                if (position < recommendBook.recommendList.size()) {
                    RecommendBookInfo recommendBookInfo = recommendBook.recommendList.get(position);
                    SensorsDataHelper.trackRewardClick("reading_exposure_click", getBookIdString(), recommendBookInfo.getId(), task != null ? "新书阅读时长任务奖励" : "");
                    BookOpener.openReadUrl(recommendBookInfo.getUrl(), null);
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissDialogSafely(mExitDialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The page finishes only if the dialog was actually dismissed here.
                if (dismissDialogSafely(mExitDialog)) {
                    dialogDismissed = true;
                    finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissDialogSafely(mExitDialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mExitDialog.setCanceledOnTouchOutside(true);
        // The back key is consumed, so the dialog closes only through the close icon, the two
        // buttons, an item click or a touch outside.
        mExitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        // Every way of closing the dialog goes through here, so the global flag is cleared and the
        // navigation bar is hidden again.
        mExitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogDismissed = true;
                SystemBarUtil.closeNavigationBar(getActivity());
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        try {
            if (task != null) {
                ReadTaskManager.getInstance().reportTaskShow("pos_intercept_recommend", String.valueOf(task.getInCrId()), task.getType(), booksInfo.toString());
            }
            SensorsDataHelper.trackRewardClick("reading_exposure_show", getBookIdString(), null, task != null ? "新书阅读时长任务奖励" : "");
            if (!Util.isEmpty(horizontalAdapter.getBooks())) {
                for (RecommendBookInfo recommendBookInfo: horizontalAdapter.getBooks()) {
                    if (recommendBookInfo != null && !TextUtils.isEmpty(recommendBookInfo.getId())) {
                        SensorsDataHelper.trackBookshowExposure(getExposureType(), getBookIdString(), recommendBookInfo.getId());
                    }
                }
            }
            // The system-bar calls are split around show(): one before it and two after it. Keep
            // that order when moving them.
            Window window = mExitDialog.getWindow();
            SystemBarUtil.dialogWindowFocusNotAle(window);
            mExitDialog.show();
            SystemBarUtil.dialogWindowHideNavigationBar(window);
            SystemBarUtil.dialogWindowClearFocusNotAle(window);
            // Window attributes are applied after show(), so the dialog sits at the bottom at full
            // width with its height fitted to the content.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.animation_default_dialog_buttom);
            ReadTaskManager.getInstance().saveShowDate("show_exit_read_dialog_date");
            GlobalFieldRely.isShowingGlobalDialog = true;
        } catch (Exception e) {
            LOG.e(e);
            PluginRely.throwCustomCrash("DJ_CRASH_RecommendDialog", e);
        }
    }

    public boolean isTtsInCurrentPage() {
        // Either end of the TTS mark counts, so a sentence that crosses a page boundary still
        // counts as on the current page.
        return TTSEntryUtils.isTTSPlaying()
                && (layoutCore.isPositionInCurPage(TTSEntryUtils.getMarkStartPosition()) || layoutCore.isPositionInCurPage(TTSEntryUtils.getMarkEndPosition()));
    }

    public void showAutoScrollTipIfNeeded() {
        String verStr = Device.APP_UPDATE_VERSION;
        // This throws NumberFormatException if the version string is not a plain integer.
        int key = Integer.parseInt(verStr);
        int value = SPHelperTemp.getInstance().getInt("AutoScrollNum", key);
        // the tip is shown for at most three times per app version
        if (value >= key && value < key + 3) {
            value++;
            SPHelperTemp.getInstance().setInt("AutoScrollNum", value);
            APP.showToast(R.string.tip_auto_scroll);
        }
    }

    public void handlePayResult(String Code, boolean isPaySuccess, String msg) {
        AdUtil.transactPayResult(adView, Code, isPaySuccess, msg, adPosition);
    }

    public long getReadDuration() {
        // This returns 0 when no tracker exists.
        return readTimer != null ? readTimer.getTodayDuration() : 0L;
    }

    public boolean isLastChapter() {
        // This reports false, not last chapter, while no layout core is loaded.
        if (layoutCore != null) {
            return !layoutCore.hasNextChap();
        }
        return false;
    }

    /**
     * The argument is boxed, so List.remove(Object) drops the first element equal to this value,
     * not the element at that position. Passing a plain int here would switch to removal by index.
     */
    public void removePendingPage(Integer pendingIndex) {
        if (!pageIndexes.isEmpty()) {
            try {
                pageIndexes.remove(pendingIndex);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    /**
     * This is synchronized so the flag write is seen by other threads that lock on this fragment.
     */
    public synchronized void setPendingFlag(boolean value) {
        isFinishing = value;
    }

    public boolean isEffectRunning() {
        return isLandscape() || layoutCore.mIsAutoScrolling || ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3;
    }

    public boolean isCurrentBookInTts() {
        return TTSEntryUtils.isCurrentBookIsInTTS(getBookFilePath(), getBookId2());
    }

    /**
     * This has the same conditions as isEffectRunning plus TTS reading on the current page.
     */
    public boolean isReadingBusy() {
        return isLandscape() || layoutCore.mIsAutoScrolling || ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3
                || isTtsInCurrentPage();
    }

    /**
     * This returns null when there is no ad provider or it yields no view.
     */
    public View inflateAdView(IAdView adView, int itemId, int itemShowViewId) {
        Bundle bundle;
        View adView2 = null;
        if (adView != null) {
            bundle = getDefaultAdBundle();
            bundle.putInt("param_jni_ad_item_id", itemId);
            bundle.putInt("param_jni_ad_item_show_view_id", itemShowViewId);
            adView2 = adView.getAdView(bundle);
        }
        // A View can have only one parent. The ad view is detached from its previous container so
        // the caller can add it without an IllegalStateException.
        if (adView2 != null) {
            ViewParent parent = adView2.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(adView2);
            }
        }
        return adView2;
    }

    public void checkUpdateNotify() {
        // When offline, no request is made and only the local notify state is refreshed.
        if (Device.getNetType() == -1) {
            updateSerialNotifyState();
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(URL.URL_GET_UPDATE_NOTIFY);
        sb.append("&bookId=");
        sb.append(bookId);
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int tag, Object ob, Object... objects) {
                String content = String.valueOf(ob);
                // Only tag 5 carries a response body. hasUpdateNotify changes only when code is 0
                // and a body is present; otherwise it keeps its previous value.
                switch (tag) {
                    case 5:
                        if (content != null) {
                            try {
                                JSONObject json = new JSONObject(content);
                                int state = json.optInt("code");
                                if (state == 0) {
                                    json = json.optJSONObject("body");
                                    if (json != null)
                                        hasUpdateNotify = json.optBoolean("state");
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(sb.toString()), listener, null);
    }

    public void refreshNoteIndex() {
        if (ideaManager2 != null) {
            // Cached notes are dropped before fetching again, starting from chapterIndex3.
            ideaManager2.clear();
            ideaManager2.prefetchChapters(chapterIndex3);
        }
    }

    /**
     * The current session is closed before a new one starts, so time is not counted across the
     * account change.
     */
    public void resetReadDuration() {
        if (readTimer != null) {
            readTimer.endSession(false);
        }

        LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", " onAccountChangeResetDuration call startNormalReadDuration lastStartTime " + lastStartTime);
        startReadDuration();
    }

    public void convertToEpub(String path, boolean showToast) {
        // There are three outcomes. A loader that already exists ends the call unless the book is
        // a toufang HTML book. In that case the existing conversion is resumed with its message
        // data. Only when there is no loader is a new one built.
        if (coreLoader != null && !isToufangHtml()) {
            hideProgressDialog();
            logReyun("已经切换过");
            return;
        }
        BookTypeManager hander = coreLoader;
        if (hander != null) {
            hander.resumeConvert(msgLiveData);
            return;
        }
        // The loader is assigned before its core is checked, so it stays set even when core
        // creation fails, and later calls take one of the two branches above.
        coreLoader = new BookTypeManager(path, null, this);
        if (coreLoader.layoutCore == null) {
            hideProgressDialog();
            logReyun("core 创建失败");
            return;
        }
        msgLiveData = new MsgLiveData<>();
        loadedBookPath = path;
        final MainView mainView = createMainView(coreLoader.layoutCore);
        coreLoader.setHost(this);
        if (this.bookView != null && mainView != null) {
            this.bookView.addView(mainView);
        }
        // kept below the screen until the conversion succeeds
        if (mainView != null) {
            mainView.setTranslationY(PluginRely.getDisplayHeight());
        }
        // Messages with what 1 mean success and what 3 mean failure; any other value only hides
        // the progress dialog. The null checks cover messages that arrive after the loader or its
        // book is gone.
        msgObserver = new Observer<MsgLiveData.MsgData<EpubConvertError>>() {
            @Override
            public void onChanged(MsgLiveData.MsgData<EpubConvertError> msgVO) {
                hideProgressDialog();
                if (msgVO != null && coreLoader != null && coreLoader.layoutCore != null && coreLoader.book != null) {
                    if (msgVO.what == 1) {
                        logReyun("切换成epub成功");
                        epubConverted = true;
                        // The converted book opens at the page index the current core is showing.
                        // Only then is the view moved back into sight, so the old page stays
                        // visible until the new one is positioned.
                        coreLoader.layoutCore.onGotoPageByChapterPageIndex(7, layoutCore.getPageIndexCur());
                        coreLoader.layoutCore.onRefreshPage(false);
                        mainView.setTranslationY(0.0F);
                        coreLoader.layoutCore.setEnableHighlight(true);
                        initFromPending();
                        SensorsDataHelper.trackLaunchResult("task_toufang_convertepub",0, "success","",String.valueOf(coreLoader.book.getBookItem().mBookID),null);
                        if (showToast) {
                            APP.showToast(R.string.txt_to_epub_chap_download_success);
                        }
                    } else if (msgVO.what == 3) {
                        if (msgVO.value != null) {
                            logReyun("切换成epub失败，" + msgVO.value.reason);
                            Map<String, String> props = new HashMap<>();
                            props.put("cgepub_msg", msgVO.value.detail);
                            SensorsDataHelper.trackLaunchResult("task_toufang_convertepub",0, "fail", msgVO.value.reason,String.valueOf(coreLoader.book.getBookItem().mBookID),props);
                        } else {
                            logReyun("切换成epub失败，" + msgVO.errMsg);
                            SensorsDataHelper.trackLaunchResult("task_toufang_convertepub",0, "fail", msgVO.errMsg,String.valueOf(coreLoader.book.getBookItem().mBookID),null);
                        }
                        if (showToast) {
                            APP.showToast(R.string.txt_to_epub_chap_download_fail);
                        }
                    }
                }
            }
        };
        // observeForever is not bound to a lifecycle. The observer is kept in a field so it can be
        // removed explicitly.
        msgLiveData.observeForever(msgObserver);
        coreLoader.startConvert(chapterIndex, lastPageIndex, msgLiveData);
    }

    public boolean isPatchPageCurrent() {
        return layoutCore != null ? layoutCore.isPatchPageCur() : false;
    }

    public void submitReadTask(boolean needWaitPay) {
        // No read task is started for a book without a valid key.
        if (!isValidValue(getBookKey())) {
            return;
        }
        ReadTaskManager.getInstance().startReadTask(goldTaskCallback, needWaitPay, bookName, getBookId2(), 1006, 1007, 4000, 1021, 1020, 14);
    }

    public void releaseCache(){
        CacheManager.getInstance().clear();
    }
}
