package com.torbedor.iReader.read.ui;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;

import com.airbnb.lottie.LottieAnimationView;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.bean.ReadUiBean;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.task.gold.view.GoldCoinView;
import com.torbedor.iReader.task.gold.view.ReadTTSButtonLayout;
import com.torbedor.iReader.task.read.ReadTaskProgressManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;

import app.ixbebex.DrmTokenTask;
import app.ixbebex.FeeDispatcher;
import app.ixbebex.ReadOrderTaskManager;
import app.cloud.CloudBookHelper;
import reading.report.GiftEventReporter;
import app.task2.Observable2;
import app.task2.Observer2;
import app.openbook.BookFileChecker;
import app.openbook.OpenBookSilentUploader;
import app.privilege.PrivilegeSwitch;
import app.privilege.TtsFreeDurationManager;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {

    /**
     * The number of checkPeriodicTask calls between two checks.
     */
    private static final int AUTO_SCROLL_CHECK_INTERVAL = 10;

    public BaseBook book;
    public LayoutCore layoutCore;
    public long readDuration;
    public String bookPath;
    IdeaManager ideaManager;
    boolean isBookOpened;
    String errorDetail;
    boolean openingFromUrl;
    String bookId;
    private Rect pageRect;
    private boolean isActive, bookOpenedFlag, isOpenCancelled, isFirstRead, adEnabled, chapterLockedByFee, bookLockedByFee, bookLockedByCoupon, hasRelation, brightnessChanging;
    private int lastChapterIndex2, pageAddUpCount = 0, periodicCheckCounter = 0, chapChangeCount;
    private AlertDialog alertDialog2;
    private float dragOffset;
    private ReadDurationTracker readTimer;
    private NightShadowBookBrowserFrameLayout nightShadowLayout;
    private LottieAnimationView loadingAnimationView;
    private ReadTTSButtonLayout ttsButtonLayout;
    private GoldCoinView goldCoinView;
    private ReadTaskProgressManager readTaskProgressManager;

    private void openBookFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            APP.showToast("书籍打开失败");
        } else {
            openingFromUrl = true;
            if (url.contains("/zybook3/u/p/gotoRead.php?")) {
                try {
                    Uri uri = Uri.parse(url);
                    String bookId = uri.getQueryParameter("bookId");
                    String encStr = uri.getQueryParameter("encStr");
                    String previousPage = uri.getQueryParameter("previous_page");
                    // When the reader cannot open, the user is sent to the online detail page for
                    // the book instead.
                    if (!PluginRely.canOpenBookBroswer()) {
                        StringBuilder bookOnlineDetail = new StringBuilder();
                        bookOnlineDetail.append(URL.URL_BOOK_ONLINE_DETAIL1);
                        bookOnlineDetail.append(bookId);
                        if (!TextUtils.isEmpty(previousPage)) {
                            bookOnlineDetail.append("&previous_page=");
                            bookOnlineDetail.append(previousPage);
                        }
                        PageRouter.startPageForResultWithNew(getActivity(), bookOnlineDetail.toString(), null, -1, true);
                    } else {
                        isActive = false;
                        APP.mCurOpenReadFrom = previousPage;
                        // A null or non-numeric bookId makes parseInt throw, and the catch falls
                        // back to routing the raw url.
                        String bookItemFile = PluginRely.getBookItemFile(Integer.parseInt(bookId));
                        // The fallbacks run in order: an existing local file, then the read
                        // history, then a bundle carrying the id and encStr.
                        if (!TextUtils.isEmpty(bookItemFile) && FILE.isExist(bookItemFile)) {
                            PluginRely.openBook(bookItemFile, true);
                        } else {
                            ReadHistoryModel bookReadHistory = PluginRely.getBookReadHistory(bookId);
                            if (bookReadHistory != null) {
                                PluginRely.openBook(bookReadHistory);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt(Activity_BookBrowser_TXT.KEY_BOOK_ID, Integer.parseInt(bookId));
                                bundle.putString(Activity_BookBrowser_TXT.KEY_ENC_STR, encStr);
                                PluginRely.openBook(bundle, true);
                            }
                        }
                    }
                } catch (Exception e) {
                    PageRouter.startPageForResultWithNew(this.getActivity(), url, null, -1, true);
                }
            } else {
                PageRouter.startPageForResultWithNew(this.getActivity(), url, null, -1, true);
            }
        }
    }

    private void reportReadEnter(int i2) {
        try {
            JSONObject jSONObject = new JSONObject();
            putMainProgressInfo(jSONObject);
            jSONObject.put("main_chapter", i2);
            jSONObject.put("status", "enter");
            MineRely.sensorsTrack("v3_read_novel", jSONObject);
        } catch (Exception e) {
        }
    }

    private void initGoldCoinView() {
        goldCoinView = new GoldCoinView(getActivity());
        goldCoinView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Every return path calls trackViewOnClick, so an ignored quick click is still
                // tracked.
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                try {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("position", "阅读器顶部菜单入口");
                    jSONObject.put("content", "阅读器顶部菜单入口");
                    jSONObject.put("button", "阅读器顶部菜单入口");
                    jSONObject.put("item_id", getBookKey());
                    jSONObject.put("chapters_id", getCurrentChapterIndex());
                    SensorsDataHelper.trackWithPageCheck("click_Item", jSONObject);
                } catch (Exception e) {
                }
                openMenu("阅读器顶部菜单入口", false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Either flag on its own makes this return true.
     */
    private boolean isCouponLocked() {
        if (brightnessChanging) {
            return true;
        }
        if (bookLockedByCoupon) {
            return true;
        }
        return false;
    }

    private final void openChapter(int j2, int i2) {
        // Opening a chapter always passes retry as true.
        openBook2(j2, i2, true);
    }

    final void openGiftFragment() {
        // Without a book item the bundle stays empty, but the gift page still opens when an
        // activity is present.
        Bundle bundle = new Bundle();
        BaseBook baseBook = book;
        if (baseBook != null && baseBook.getBookItem() != null && book.getBookItem() != null) {
            bundle.putString("id", String.valueOf(book.getBookItem().mBookID));
            bundle.putInt("chapterId", book.getCurChapIndex());
            bundle.putInt("fromType", 2);
            bundle.putString("name", book.getBookItem().mName);
            GiftEventReporter.clickStatusBarGift(String.valueOf(book.getBookItem().mBookID), book.getBookItem().mName);
        }
        if (getActivity() != null) {
            PageRouter.startPageInternal(true, getActivity(), PageRouter.buildPluginUrl("pluginwebdiff_bookstore2") + "/SendGiftFragment", bundle, 8457, true);
        }
    }

    private void reportReadLeave(int i2) {
        try {
            JSONObject jSONObject = new JSONObject();
            putMainProgressInfo(jSONObject);
            jSONObject.put("main_chapter", i2);
            jSONObject.put("status", "leave");
            // The stay time is today's duration for this book minus the readDuration baseline. For
            // example, 5400000 - 3600000 gives 1800000. If readTimer is null, the exception is
            // swallowed and no event is sent.
            jSONObject.put("stay_time", readTimer.getCurBookTodayDuration() - readDuration);
            MineRely.sensorsTrack("v3_read_novel", jSONObject);
        } catch (Exception e) {
        }
    }

    private final void openIdeaTopic(boolean fromHighlight, int id, int chapterId, int highlightType) {
        reportCommentEvent("阅读页", "click_think_action");
        String pluginUrl = PageRouter.buildPluginUrl("pluginwebdiff_djgroup") + "/TopicDetailFragment";
        Bundle bundle = new Bundle();
        int ideaCount;
        if (fromHighlight) {
            int groupId = -1;
            // Type 1 looks up the highlight to get its paragraph group. Type -3 uses the id itself
            // as the group. Any other type leaves the group at -1.
            if (highlightType == 1) {
                BookHighLight queryHighLightByKeyID = DBAdapter.getInstance().queryHighLightByKeyID(id);
                if (queryHighLightByKeyID == null) {
                    PluginRely.showToast("想法不存在");
                    return;
                }
                groupId = (int) queryHighLightByKeyID.getGroupId();
            } else if (highlightType == -3) {
                groupId = id;
            }
            ideaCount = ideaManager.getIdeaCount(chapterId, groupId, null);
            layoutCore.highlightParagraph(groupId);
            String paragraphPosition = layoutCore.getParagraphPosition(groupId, true);
            String paragraphPosition2 = layoutCore.getParagraphPosition(groupId, false);
            bundle.putInt("chapterId", chapterId);
            bundle.putString("ideaPosStart", paragraphPosition);
            bundle.putString("ideaPosEnd", paragraphPosition2);
            bundle.putString("ideaFrom", layoutCore.getParagraphContent(groupId));
            bundle.putInt("topicType", 5);
            bundle.putInt("paragraphId", groupId);
            bundle.putInt("paragraphOffset", layoutCore.getHighlightParagraphSrcOff());
        } else {
            String pageMinPosition = layoutCore.getPageMinPosition();
            String pageMaxPosition = layoutCore.getPageMaxPosition();
            // The core's indexes are shifted by one before counting and passing on, so core index
            // 2 becomes chapter 3.
            int pageMinChapterIndex = layoutCore.getPageMinChapterIndex() + 1;
            int pageMaxChapterIndex = layoutCore.getPageMaxChapterIndex() + 1;
            float pageMinPercentInChapter = layoutCore.getPageMinPercentInChapter();
            float pageMaxPercentInChapter = layoutCore.getPageMaxPercentInChapter();
            // If the page spans two chapters, only the first chapter is counted, from the page
            // start to its end. For example, a page starting at 0.95 of chapter 3 and ending in
            // chapter 4 counts chapter 3 from 0.95 to 1.0.
            if (pageMaxChapterIndex != pageMinChapterIndex) {
                pageMaxPercentInChapter = 1.0f;
            }
            ideaCount = ideaManager.countIdeas(pageMinChapterIndex, pageMinPercentInChapter, pageMaxPercentInChapter);
            // On the page path, a page with no ideas opens nothing. The highlight path opens the
            // topic even with a count of zero.
            if (ideaCount == 0) {
                return;
            }
            bundle.putInt("chapterId", pageMinChapterIndex);
            bundle.putFloat("ideaMinPercent", pageMinPercentInChapter);
            bundle.putFloat("ideaMaxPercent", pageMaxPercentInChapter);
            bundle.putFloat("ideaPercent", pageMaxPercentInChapter);
            bundle.putString("ideaPosStart", pageMinPosition);
            bundle.putString("ideaPosEnd", pageMaxPosition);
            bundle.putString("ideaFrom", layoutCore.getPageContent());
            bundle.putInt("topicType", 17);
        }
        bundle.putInt("ideaNum", ideaCount);
        bundle.putBoolean("fullScreen", false);
        bundle.putBoolean("allowDrag", true);
        bundle.putInt("topSpace", Util.dipToPixel(getContext(), 80));
        BaseBook baseBook = book;
        bundle.putString("bookId", baseBook == null ? "0" : CloudBookHelper.getBookKey(baseBook.getBookItem()));
        // An empty chapter name falls back to the formatted one-based index, so core index 4 shows
        // as 5.
        bundle.putString("chapterName", TextUtils.isEmpty(layoutCore.getChapterNameCur()) ? String.format(APP.getString(R.string.idea_from_chapter), Integer.valueOf(layoutCore.getChapIndexCur() + 1)) : layoutCore.getChapterNameCur());
        bundle.putString("actionId", String.valueOf(id));
        bundle.putBoolean("newActivity", true);
        bundle.putInt("inAnim", 0);
        bundle.putInt("outAnim", 0);
        // 1 is Configuration.ORIENTATION_PORTRAIT.
        bundle.putBoolean("isPortrait", APP.getAppContext().getResources().getConfiguration().orientation == 1);
        bundle.putBoolean("isInMultiWindowMode", APP.isInMultiWindowMode);
        bundle.putBoolean("isShowFinishAnim", false);
        BaseBook baseBook2 = this.book;
        // The book JSON is attached only when a book item exists. A failed put leaves the fields
        // added so far.
        if (baseBook2 != null && baseBook2.getBookItem() != null) {
            BookItem bookItem = this.book.getBookItem();
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("name", bookItem.mName);
                jSONObject.put("type", bookItem.mType);
                jSONObject.put("readpostion", layoutCore.getPosition());
                jSONObject.put("readpercent", layoutCore.getPositionPercent());
                jSONObject.put("bookid", CloudBookHelper.getBookKey(bookItem));
                jSONObject.put("updatetime", bookItem.mReadTime);
                jSONObject.put("deviceName", DeviceInfor.mBrand + DeviceInfor.mModelNumber);
                jSONObject.put("chapter", bookItem.mRealChapId);
            } catch (Exception e) {
            }
            bundle.putString("baseBook", jSONObject.toString());
        }
        PageRouter.startPage(getActivity(), pluginUrl, bundle);
    }

    private boolean isViewAttached2(View view) {
        // A view counts as attached only while it has a parent.
        return view != null && view.getParent() != null;
    }

    private void showRewardVideo(ReadUiBean bean) {
        // The factory may return null, in which case no video is set up.
        Proxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "init_video");
            bundle.putString("reward_video_position", "VIDEOFREE");
            bundle.putString("param_video_bookid", this.bookId);
            bundle.putInt("param_fee_unit", bean.feeUnit);
            adProxy.transact(bundle, null);
        }
    }

    private boolean isFeeLocked() {
        if (chapterLockedByFee) {
            return true;
        }
        if (bookLockedByFee) {
            return true;
        }
        return false;
    }

    final void openBook2(int i2, int chapterId, boolean retry) {
        if (this.isBookOpened) {
            isOpenCancelled = false;
            // The cancel flag is only reset and set while the dialog is shown, that is, for a book
            // that is already open.
            showProgressDialog(getResources().getString(R.string.opening_tip), new FeeDispatcher.CancelListener() {
                @Override
                public void onCancel(Object obj) {
                    isOpenCancelled = true;
                    super.onCancel(obj);
                }
            }, null);
        }
        // The id is written before the network check, so it is updated even when the open is
        // abandoned.
        book.getBookItem().mBookID = i2;
        // With no network the open ends at once with code 6 and message 405, and no token task
        // starts.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            hideProgressDialog();
            finishWithCode(6);
            getHandler().sendEmptyMessage(405);
            return;
        }
        // A repeat token request counts as a failed open rather than starting another token task.
        // For serialized books this means a request for the chapter that last succeeded. For other
        // books it means any request after a success. Either way the open error is reported
        // instead.
        if (isSerializedBook() ? this.lastChapterIndex2 == chapterId : this.bookOpenedFlag) {
            hideProgressDialog();
            finishWithCode(8);
            getHandler().sendEmptyMessage(405);
            if (BookFileChecker.isBookFile(this.bookPath)) {
                ArrayMap<String, String> d2 = new ArrayMap<String, String>();
                d2.put("book_id", String.valueOf(i2));
                d2.put("bookPath", this.bookPath);
                ZLError zLError = null;
                if (isSerializedBook()) {
                    zLError = this.layoutCore.getLastError();
                    d2.put("serialized_epub_mark", String.valueOf(1));
                    d2.put("chapter_id", String.valueOf(chapterId));
                } else {
                    zLError = this.layoutCore.getOpenError();
                }
                if (zLError != null) {
                    d2.put("scene_reason_code", String.valueOf(zLError.code));
                    String str = zLError.toString();
                    if (isSerializedBook()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("getLastError=");
                        sb.append(str);
                        sb.append(" ; getOpenError=");
                        // A null open error adds an empty string, so the message keeps all three
                        // sections.
                        sb.append(layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString());
                        sb.append(" ; ");
                        sb.append(errorDetail);
                        str = sb.toString();
                    }
                    d2.put("error_msg", str);
                }
                d2.put("scene_reason", String.valueOf(3));
                // An already opened book reports "0" and goes through the silent uploader. Before
                // the first open it reports "1" and goes through ReportManager.
                d2.put("isOpenBook", isBookOpened ? "0" : "1");
                if (isBookOpened) {
                    OpenBookSilentUploader.getInstance().postUpload(d2);
                } else {
                    ReportManager.report(ReportField.OPEN_BOOK, d2);
                }
            }
        } else {
            // Final copies let the anonymous observer capture the arguments.
            final int curChapIndex = chapterId;
            final int bookId = i2;
            final boolean z3 = retry;
            OpenBookSilentUploader.getInstance().appendLog("chapFee,onJNIEventDRMTokenInner,bookId=" + i2 + ",chapter=" + curChapIndex);
            DrmTokenTask drmTokenTask = new DrmTokenTask(i2, curChapIndex, z3);
            ReadOrderTaskManager.getInstance().startFrontTaskWithCallback(drmTokenTask, new Observer2() {
                @Override
                public void update(Observable2 observable2, boolean z4, Object obj2) {
                    int i2;
                    hideProgressDialog();
                    if (z4) {
                        try {
                            if (isSerializedBook()) {
                                // Recording the chapter here makes a later request for the same
                                // chapter take the failure branch above.
                                lastChapterIndex2 = curChapIndex;
                                if (isBookOpened) {
                                    errorDetail = "onJNIEventDRMTokenInner,chapterId=" + curChapIndex;
                                    onChapDownloadFinished(bookId, curChapIndex, true);
                                } else {
                                    handleBookOpenSuccess(curChapIndex);
                                }
                            } else {
                                // Once set, every later token request for a non-serialized book
                                // takes the failure branch above.
                                bookOpenedFlag = true;
                                getHandler().sendEmptyMessage(410);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            getHandler().sendEmptyMessage(405);
                        }
                    } else if (obj2 instanceof DrmResultInfo) {
                        DrmResultInfo drmResultInfo = (DrmResultInfo) obj2;
                        // Code 20708 goes to handleDrmError and returns early. The dialog is
                        // already hidden, but no finish code, message 405 or error report is sent.
                        if (20708 == drmResultInfo.code) {
                            handleDrmError(drmResultInfo);
                            return;
                        }
                        finishWithCodeAndMessage(drmResultInfo.code, drmResultInfo.msg);
                        getHandler().sendEmptyMessage(405);
                        // No report is sent after a user cancel, for a path that is not a book
                        // file, or for codes -9527, 20706, 20707 and 20704. The local i2 shadows
                        // the outer parameter and only holds the result code.
                        if (!isOpenCancelled && BookFileChecker.isBookFile(bookPath) && (i2 = drmResultInfo.code) != -9527 && i2 != 20706 && i2 != 20707 && i2 != 20704) {
                            ArrayMap<String, String> d2 = new ArrayMap<String, String>();
                            d2.put("book_id", getBookIdString());
                            if (isSerializedBook()) {
                                d2.put("serialized_epub_mark", String.valueOf(1));
                                d2.put("chapter_id", String.valueOf(curChapIndex));
                            }
                            d2.put("bookPath", bookPath);
                            d2.put("scene_reason_code", String.valueOf(drmResultInfo.code));
                            d2.put("error_msg", drmResultInfo.msg);
                            d2.put("scene_reason", String.valueOf(2));
                            d2.put("isOpenBook", isBookOpened ? "0" : "1");
                            if (isBookOpened) {
                                OpenBookSilentUploader.getInstance().postUpload(d2);
                            } else {
                                ReportManager.report(ReportField.OPEN_BOOK, d2);
                            }
                        }
                    }
                }
            });
        }
    }

    private void sendReadEvent(String str) {
        // Posted through the handler, so the unlock page opens on the handler's thread after this
        // call returns.
        getHandler().post(() -> {
            Bundle bundle = new Bundle();
            bundle.putString("event_source_detail", str);
            TtsFreeDurationManager.getInstance().openUnlockPage(0, false, -1, bundle);
        });
    }

    private void reportQuitReading() {
        try {
            // Read once and shared, so both events carry the same duration: in seconds for
            // quit_reading, and raw for v3_quit_reading.
            long consumeStartTime = consumeStartTime();
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("item_id", getBookKey());
            jSONObject.put("item_type", "book");
            jSONObject.put("chapters_id", getCurrentChapterIndex());
            jSONObject.put("is_hide_think", !isIdeaEnabled());
            jSONObject.put("read_progress", getReadProgressPercent());
            jSONObject.put("read_chapters", this.chapChangeCount);
            // These counters reset only after the first event is built. If an earlier put throws,
            // they keep accumulating into the next quit.
            this.chapChangeCount = 0;
            jSONObject.put("is_real_read", adEnabled);
            jSONObject.put("read_time", consumeStartTime / 1000);
            jSONObject.put("is_last_chapter", isLastChapter());
            jSONObject.put("is_first_read", isFirstRead);
            jSONObject.put("added_to_bookstore", isAddedToBookstore());
            jSONObject.put("page_add_up", pageAddUpCount);
            SensorsDataHelper.trackWithPageCheck("quit_reading", jSONObject);
            // The page count restarts at 1, not 0.
            pageAddUpCount = 1;
            JSONObject jSONObject2 = new JSONObject();
            putMainProgressInfo(jSONObject2);
            SensorsDataHelper.copyOptFields(jSONObject2, jSONObject, "read_progress", "read_chapters", "added_to_bookstore", "is_real_read", "is_hide_think", "is_last_chapter", "is_real_read", "is_first_read", "page_add_up");
            jSONObject2.put("read_time", consumeStartTime);
            MineRely.sensorsTrack("v3_quit_reading", jSONObject2);
            LOG.APM_E(LOG.DJ_APM_READ_DURATION, "sensorsEventExitRead，退出阅读：\n " + jSONObject2.toString());
            reportReadLeave(getCurrentChapterIndex());
        } catch (Exception e) {
        }
    }

    private void applyTheme(String str) {
        // Each view is null-checked because any of them may not exist yet. The Lottie asset
        // follows the global night setting, not the theme string.
        ReadTaskProgressManager progressManager = readTaskProgressManager;
        if (progressManager != null) {
            progressManager.updateTheme(str);
        }
        ReadTTSButtonLayout buttonLayout = ttsButtonLayout;
        if (buttonLayout != null) {
            buttonLayout.updateTheme(str);
        }
        GoldCoinView loadingView = goldCoinView;
        if (loadingView != null) {
            loadingView.updateTheme(str);
        }
        LottieAnimationView lottieAnimationView = loadingAnimationView;
        if (lottieAnimationView != null) {
            lottieAnimationView.setAnimation(PluginRely.getEnableNight() ? R.raw.speed_coin_night : R.raw.speed_coin);
        }
    }

    private void checkPeriodicTask() {
        if (PrivilegeSwitch.isPrivilegeSwitchOpen()) {
            // The counter only advances while the privilege switch is open. It resets on every
            // tenth call, whether or not anything is shown.
            this.periodicCheckCounter++;
            if (this.periodicCheckCounter >= AUTO_SCROLL_CHECK_INTERVAL) {
                this.periodicCheckCounter = 0;
                if (!shouldBlockReading(false) && isScrollEffectDisabled()) {
                    suspendAutoScroll();
                    // Avoids stacking a second dialog while one is already showing.
                    if (this.alertDialog2 == null || !this.alertDialog2.isShowing()) {
                        showVipExpiredDialog();
                    }
                }
            }
        }
    }

    private boolean tryOpenWithDelay(int i2) {
        final int requestCode = i2;
        // The unlock page is posted 300 ms later only when reading is not blocked, even if the
        // book is finished.
        boolean shouldBlock = shouldBlockReading(false);
        if (!shouldBlock) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TtsFreeDurationManager.getInstance().openUnlock(0, false, requestCode);
                }
            }, 300);
        }
        // True means the caller is blocked or the book is finished.
        return shouldBlock || isBookFinished2();
    }
}
