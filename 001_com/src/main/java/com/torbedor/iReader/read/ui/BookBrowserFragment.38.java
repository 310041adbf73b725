package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.ReadStateStore;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.PointOutFloatLayout;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import com.torbedor.iReader.adThird.AdReportInfo;
import com.torbedor.iReader.adThird.ListenEntryTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.idea.ChapCommentDialog;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.online.OnlineDataManager;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.SerializedEpubBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.read.ui.bean.ReadUiBean;
import com.torbedor.iReader.task.gold.task.GoldTask2;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

import adconfig.AdConfigSwitch;
import feelog.FeeLogger;
import membership.MembershipManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import org.json.JSONObject;

/**
 * Reading-screen fragment that hosts the layout core and book view. It receives layout and token
 * callbacks from the native layer and EPUB font-switch notifications, and it coordinates ads, TTS,
 * fees and read-time tracking across its lifecycle.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {

    private ReadDurationTracker readTimer;
    private GoldTask2 goldReadTask;
    private BookHelper bookHelper;
    String bookKey;
    private ReadExposureHelper exposureHelper;
    boolean layoutReady;
    private IAdView readTimeAdView;
    private IAdView secondReadTimeAdView;
    private PointOutFloatLayout notificationTipLayout;
    private IAdView listenModeAdView;
    private boolean notificationTipPending;
    ReadMenu_Bar readMenuBar;
    private IAdView pageAdView;
    public LayoutCore layoutCore;
    private AbsWindow bottomWindow;
    private IAdView extraAdView;
    public ConfigChanger configChanger;
    private IAdView bottomAdView;
    private boolean resumeTimerPending;
    IdeaDialog ideaDialog;
    private RectF highlightRect;
    private AlertDialog alertDialog;
    private ReadUiBean chapterInfo;
    boolean eyeProtectPending;
    private boolean isLoadFailed;
    private AlertDialog blockingDialog;
    boolean isBookOpened;
    public BookView bookView;
    boolean floatWindowEnabled;
    private boolean viewCreated;
    boolean restorePending;
    private boolean activeFlag;
    private String extraInfo;
    private ChapCommentDialog editDialog;
    private boolean insertInfoReset;
    public long readDuration;
    private long lastStartTime;
    private BookViewOffsetHelper offsetHelper;
    public BaseBook book;
    boolean chapFeePending = false;
    int restorePosition = -1;
    private int[] defaultPadding = {0, 0, 0, 0};
    private boolean firstOpen = true;
    private TtsCallback ttsCallback;
    private boolean autoScrollBlocked;
    private boolean ttsPageTurnEnabled;
    private boolean skipTtsPageTurnOnce;
    private boolean listenReadMode;
    private List<Integer> pageIndexes;
    private Runnable delayedRunnable;
    boolean delayPosted;
    private boolean deleteDialogShown;

    @Override
    public void onResume() {
        AdReportInfo.resumeTime = System.currentTimeMillis();
        AdReportInfo.bookPath = bookKey;
        AdReportInfo.bookName = getBookName();
        AdReportInfo.readPosition = getReadPosition();
        mPageType = "\u9605\u8bfb\u9875";
        mPage = "\u9605\u8bfb\u9875";
        super.onResume();
        prepareOnResume();
        // A finishing fragment records reading as stopped and skips the rest of the resume work.
        if (isFinishing()) {
            updateReadingState(false, true);
            return;
        }
        updateReadingState(true, false);
        if (isBookOpened && layoutCore != null) {
            if (TTSEntryUtils.isCurrentBook(getBookFilePath(), getBookId2())) {
                TTSEntryUtils.markCurtTTSPlay(layoutCore);
                // skipTtsPageTurnOnce suppresses re-enabling TTS page turning for exactly one
                // resume, then clears itself.
                if (!skipTtsPageTurnOnce) {
                    setTtsPageTurnEnabled(true);
                } else {
                    skipTtsPageTurnOnce = false;
                }
            }
            TTSEntryUtils.setEntryCallback(getBookId2(), getBookFilePath(), ttsCallback);
        }
        getReadController().resume();
        if (eyeProtectPending) {
            Util.forceChangeProtectEyesMIUILocal();
            if (readMenuBar != null) {
                readMenuBar.updateEyeStatus();
            }
            eyeProtectPending = false;
        }
        if (readMenuBar != null && ConfigMgr.getInstance().getReadConfig().mProtectEyes
                && !Util.hasOverlayPermission()) {
            ConfigMgr.getInstance().getReadConfig().changeProtectEyes(false);
            readMenuBar.updateEyeStatus();
        }
        AdUtil.setPageResume(readTimeAdView, true);
        AdUtil.setPageResume(listenModeAdView, true);
        AdUtil.setPageResume(pageAdView, true);
        AdUtil.setPageResume(secondReadTimeAdView, true);
        // resumeTimerPending is cleared even when the book is not open yet, so that restart is
        // dropped rather than deferred.
        if (resumeTimerPending && isBookOpened) {
            restartReadTimer();
            readDuration = readTimer.getSessionDuration();
        }
        resumeTimerPending = false;
        // The blocking dialog closes once the book is readable again.
        if (checkReadable(false)) {
            if (blockingDialog != null && blockingDialog.isShowing()) {
                blockingDialog.dismiss();
            }
        }
        checkPendingActions();
        refreshMenuState();
        // When resume is intercepted, nothing below runs, including read-duration start and the ad
        // lifecycle calls.
        if (interceptResume()) {
            return;
        }
        refreshAfterResume();
        if (exposureHelper != null && exposureHelper.isPending()) {
            exposureHelper.reset();
            exposureHelper.report(getFragmentScreenName(), getBookId2(), getChapterId(), getBookName());
        }
        if (mControl != null && mControl.isShowing(900000000)) {
            if (readMenuBar != null) {
                readMenuBar.setIsShowListen(UtilTools.isShowListen(book));
                readMenuBar.setIsShowFloatWindow(TTSEntryUtils.isInTTS() || floatWindowEnabled);
                if (isTtsMode() && readMenuBar.isTTSFloatShowing() || readMenuBar.isShowListenAndReadShow()) {
                    ListenEntryTracker.trackExposure();
                }
            }
        }
        // A removed book always clears activeFlag. Unless the local copy is kept, the record is
        // removed and the fragment finishes, and the online state is reset after finish().
        if (OnlineDataManager.getInstance().isBookRemoved()) {
            activeFlag = false;
            if (!OnlineDataManager.getInstance().isKeepLocal()) {
                BaseBook.removeBookRecord(book.getBookItem());
                finish();
                OnlineDataManager.getInstance().reset();
                return;
            }
        }
        if (SubscribeManager.getInstance().isRefreshPending()) {
            SubscribeManager.getInstance().setRefreshPending(false);
        }
        // A completed order marks insert info for reset. A pending chapter-fee order clears the
        // order and jumps to chapter -9527. Otherwise the order is reset, and a matching
        // whole-book order also stores download status 3 and the download URL.
        if (SubscribeManager.getInstance().hasOrdered()) {
            setInsertInfoReset(true);
            if (SubscribeManager.getInstance().isAutoOrder() && book.getBookItem() != null) {
                book.getBookItem().mAutoOrder = 1;
            }
            boolean wholeBookOrdered = SubscribeManager.getInstance().isWholeBookOrdered();
            String orderedFile = SubscribeManager.getInstance().getOrderedFile();
            if (chapFeePending) {
                SubscribeManager.getInstance().clearOrder();
                FeeLogger.getInstance().flush();
                FeeLogger.getInstance().log("chapFee,onResume,bookId=" + book.getBookItem().mBookID + ",chapter=-9527");
                gotoPosition(book.getBookItem().mBookID, -9527);
            } else {
                // The order applies to this book when the resource type is not 1, or when the
                // ordered file is this book's file. The same test below also closes the reader.
                if (wholeBookOrdered && (book.getBookItem().mResourceType != 1 || book.getBookItem().mFile.equals(orderedFile))) {
                    book.getBookItem().mDownStatus = 3;
                    book.getBookItem().mDownUrl = SubscribeManager.getInstance().getDownloadUrl();
                }
                SubscribeManager.getInstance().resetOrder();
            }
            // chapFeePending is cleared only when the reader stays open past this block.
            if (wholeBookOrdered && (book.getBookItem().mResourceType != 1 || book.getBookItem().mFile.equals(orderedFile))
                    && !chapFeePending) {
                finish();
                return;
            }
            chapFeePending = false;
        } else if (FeeDownloadManager.getInstance().isNeedFinish()) {
            activeFlag = false;
            FeeDownloadManager.getInstance().setNeedFinish(false);
            finish();
            return;
        }
        if (MembershipManager.getInstance().isStateChanged()) {
            setInsertInfoReset(true);
            MembershipManager.getInstance().setStateChanged(false);
        }
        refreshReadStatus();
        checkAdConfig();
        checkTaskState();
        checkGuideState();
        bookView.setEnabled(true);
        ExperienceOpenBookManager.getInstance().openBook(book.getBookItem());
        syncBookInfo();
        if (layoutCore != null) {
            // Auto-scroll resumes only when overlay 900000001 is not showing, auto-scroll is not
            // blocked, and either the ad switch is off or the book is readable.
            if (mControl != null && !mControl.isShowing(900000001)
                    && (!AdConfigSwitch.isEnabled() || checkReadable(false)) && !autoScrollBlocked) {
                layoutCore.onResumeAutoScroll();
            }
        }
        // Offset restore runs only when message 910038 is not queued and the book view is still
        // translated.
        if (offsetHelper != null && !getHandler().hasMessages(910038)) {
            if (bookView != null && bookView.getTranslationY() != 0.0F) {
                offsetHelper.restore(1);
            }
        }
        LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]",
                " onResume call startNormalReadDuration lastStartTime " + lastStartTime);
        startNormalReadDuration();
        goldReadTask.resume();
        // Once the saved position is applied, restorePosition returns to its initial -1.
        if (restorePending) {
            restoreReadPosition();
            restorePending = false;
            restorePosition = -1;
        }
        refreshWidgets();
        if (ideaDialog != null && ideaDialog.isShowing()) {
            ideaDialog.refresh();
        }
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.refresh();
        }
        if (readMenuBar != null && readMenuBar.isShown()) {
            readMenuBar.refreshChapUI();
        }
        if (listenModeAdView != null) {
            AdUtil.setLifecycle(listenModeAdView, "lifecycle_on_resume");
        }
        if (pageAdView != null) {
            AdUtil.setLifecycle(pageAdView, "lifecycle_on_resume");
        }
        // Read-time ads receive the tracker's accumulated read time under "read_time" when a
        // tracker exists. Otherwise they get the plain resume event.
        if (readTimeAdView != null) {
            if (readTimer != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("read_time", readTimer.getReadTime());
                AdUtil.setLifecycle(readTimeAdView, bundle, "lifecycle_on_resume");
            } else {
                AdUtil.setLifecycle(readTimeAdView, "lifecycle_on_resume");
            }
        }
        if (secondReadTimeAdView != null) {
            if (readTimer != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("read_time", readTimer.getReadTime());
                AdUtil.setLifecycle(secondReadTimeAdView, bundle, "lifecycle_on_resume");
            } else {
                AdUtil.setLifecycle(secondReadTimeAdView, "lifecycle_on_resume");
            }
        }
        if (extraAdView != null) {
            AdUtil.setLifecycle(extraAdView, "lifecycle_on_resume");
        }
        if (bottomAdView != null) {
            AdUtil.setLifecycle(bottomAdView, "lifecycle_on_resume");
        }
        updateSystemBar();
        // The tip reports the current notification permission state, then hides and drops its
        // reference, so this runs once per shown tip.
        if (notificationTipPending && notificationTipLayout != null) {
            boolean notificationEnabled = NotificationRemindManager.isNotificationEnabled(getActivity());
            notificationTipLayout.onClickEvent("\u7acb\u5373\u5f00\u542f", notificationEnabled);
            notificationTipLayout.hide();
            notificationTipLayout = null;
            notificationTipPending = false;
        }
        setPageVisible(true);
        if (isBookOpened && !isGuideShown()) {
            checkShowGuide();
        }
        if (configChanger != null && configChanger.isSettingChanged()) {
            applySettingChange();
        }
    }

    /**
     * Any Throwable from start-up goes to handleStartFailure instead of propagating out of
     * onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            initOnStart();
            refreshOnStart();
        } catch (Throwable e) {
            handleStartFailure();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns "" when there is no layout core or the current catalog item is not a ChapterItem.
     */
    public String getChapterName() {
        if (layoutCore == null)
            return "";

        Object catalogItemCur = layoutCore.getCatalogItemCur();
        if (catalogItemCur != null && catalogItemCur instanceof ChapterItem) {
            return ((ChapterItem) catalogItemCur).getName();
        }
        return "";
    }

    /**
     * Fine books are skipped. In the posted task, -1 reloads the current chapter, -2 passes null,
     * and any other value is shifted down by one, so 5 reloads position 4. layoutCore is read when
     * the task runs, not when it is posted.
     */
    public void refreshFeeHtml(final int pageIndex) {
        if (book.isFineBook()) {
            return;
        }

        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "refreshFeeHtml " + pageIndex + "--触发位置是：" + Log.getStackTraceString(new Throwable()));
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                int[] positions = null;

                if (pageIndex == -1) {
                    positions = new int[] { book.getCurChapIndex() };
                } else if (pageIndex == -2) {
                    positions = null;
                } else {
                    positions = new int[] { pageIndex - 1 };
                }

                layoutCore.reloadFeeHtml(positions);
            }
        });
    }

    /**
     * Stores a copy, so later changes to the caller's rect have no effect. A null rect or an equal
     * one leaves the stored value unchanged, so null never clears it.
     */
    @Override
    public void setHighlightRect(RectF rect) {
        if (rect != null && !rect.equals(highlightRect)) {
            highlightRect = new RectF(rect);
        }
    }

    /**
     * Returns 0 when no book is set.
     */
    public int getCurrentChapterIndex2() {
        if (book == null)
            return 0;
        return book.getCurChapIndex();

    }

    /**
     * Keeps the caller's array itself, not a copy, so later edits by the caller show through.
     */
    public void setPageMargins(int[] padding) {
        defaultPadding = padding;
    }

    public List<Integer> getRecordedCodes() {
        return pageIndexes;
    }

    /**
     * Applies only while TTS is playing this book. Enabling is refused while a bottom window
     * exists and overlay 900000002 is showing, and it turns auto-scroll off. Disabling is never
     * refused.
     */
    public void setTtsPageTurnEnabled(boolean enabled) {
        if (layoutCore != null && TTSEntryUtils.isCurrentBook(getBookFilePath(), getBookId2())) {
            if (enabled && bottomWindow != null) {
                if (mControl != null && mControl.isShowing(900000002)) {
                    return;
                }
            }
            ttsPageTurnEnabled = enabled;
            layoutCore.setEnableTTSPageTurn(enabled);
            if (enabled) {
                updateAutoScroll(false);
            }
        }
    }

    /**
     * Codes 1, 1006 and 1008 are never recorded. Repeated codes are kept.
     */
    public void addRecordedCode(int code) {
        if (code != 1 && code != 1008 && code != 1006) {
            pageIndexes.add(code);
        }
    }

    public boolean isCurrentBookLocked() {
        return book != null && book.isFineBook();
    }

    /**
     * Ignored once the book is open.
     */
    public void setPendingAutoOpen(boolean pending) {
        if (isBookOpened) {
            return;
        }
        isLoadFailed = pending;
    }

    public void showVipDialog(boolean autoShow, int vipType, int source) {
        IreaderApplication.getInstance().runOnMainThread(new VipDialogRunnable(this, vipType, source, autoShow));
    }

    /**
     * disable_exit_anim is true only in landscape.
     */
    @Override
    public void startActivity(Intent intent) {
        intent.putExtra("disable_exit_anim",
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("disable_exit_anim",
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.startActivityForResult(intent, requestCode);
        // The read-timer session ends after the activity is launched for a result.
        readTimer.endSession(false);
    }

    /**
     * At most one task is pending. Further calls do nothing until delayPosted is cleared, and the
     * task runs 200 ms later.
     */
    public void postDelayedTask() {
        if (delayPosted)
            return;
        delayPosted = true;
        getHandler().removeCallbacks(delayedRunnable);
        getHandler().postDelayed(delayedRunnable, 200);
    }

    public void setListenReadMode(boolean listenMode) {
        listenReadMode = listenMode;
        AdUtil.onListenReadModelChange(readTimeAdView, listenMode);
        AdUtil.onListenReadModelChange(listenModeAdView, listenReadMode);
    }

    /**
     * With no chapter info this returns false, while isPrivilegedByDefault returns true.
     */
    public boolean isPrivileged() {
        if (chapterInfo == null)
            return false;
        return chapterInfo.privileged;
    }

    /**
     * Only a true value also resets the temporary insert book ID and path in the database. False
     * only clears the flag.
     */
    public void setInsertInfoReset(boolean reset) {
        insertInfoReset = reset;
        if (reset) {
            DBAdapter.getInstance().resetTmpInsertBookIdAndPath(getBookId2(), getBookFilePath());
        }
    }

    // Debug overlay listing the size and visibility of each child of the ad container
    public void showAdDebugInfo(FrameLayout container, JNIAdItem item) {
        StringBuilder builder = new StringBuilder();
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = container.getChildAt(i);
            int visibility = childAt.getVisibility();
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            builder.append("child");
            builder.append(":");
            builder.append(i);
            builder.append(",");
            builder.append("visibility");
            builder.append(":");
            builder.append(visibility);
            builder.append(",");
            builder.append("measuredWidth");
            builder.append(":");
            builder.append(measuredWidth);
            builder.append(",");
            builder.append("measuredHeight");
            builder.append(":");
            builder.append(measuredHeight);
            builder.append(",");
            builder.append("child");
            builder.append(":");
            builder.append(childAt.toString());
            builder.append("\n");
        }
        TextView view = new TextView(getContext());
        view.setText("jniAdItem.adId" + item.adId + "\n" + builder.toString());
        // -2 is WRAP_CONTENT, and gravity 5 is Gravity.RIGHT.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.gravity = 5;
        view.setLayoutParams(params);
        container.addView(view);
    }

    public boolean isPrivilegedByDefault() {
        if (chapterInfo == null) {
            return true;
        }
        return chapterInfo.privileged;
    }

    /**
     * A JSON failure is swallowed, and the event is then not sent.
     */
    public void trackEnterPage() {
        try {
            JSONObject object = new JSONObject();
            object.put("book_id", getBookIdString());
            object.put("cid", getChapterId());
            object.put("is_pushin", isPushIn());
            MineRely.sensorsTrack("enter_Page", object);
        } catch (Exception e) {}
    }

    public int getChapterTotal() {
        return chapterInfo.chapterTotal;
    }

    public void clearIdeaPostResult() {
        showIdeaPostResult(false, -1, -1);
    }

    /**
     * Shown at most once per fragment, and only when this book's stored flag is true. The host
     * must be an ActivityBase, and the book must be a serialized EPUB that is not a fine book. The
     * shown flag is set before the dialog opens.
     */
    public void showDeleteContentDialog() {
        if (deleteDialogShown) {
            return;
        }
        if (!ReadStateStore.getInstance().getBoolean("chapter_content_delete_dialog" + getBookId2(), false)) {
            return;
        }
        if (getActivity() != null && getActivity() instanceof ActivityBase) {
            if (book instanceof SerializedEpubBook && !book.isFineBook()) {
                deleteDialogShown = true;
                AlertDialogController alertDialogController = ((ActivityBase) getActivity()).getAlertDialogController();
                ViewGroup group = (ViewGroup) View.inflate(getActivity(), R.layout.delete_content_check, null);
                Util.applyAlertDialogCenterMargin(group);
                ((TextView) group.findViewById(R.id.delete_content_show))
                        .setText(R.string.read_chap_error_delete_content);
                CheckBox deleteCheckBox = (CheckBox) group.findViewById(R.id.delete_source_checkbox);
                deleteCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // The checkbox toggles before this listener runs, so checked here means it
                        // was just ticked.
                        if (deleteCheckBox.isChecked()) {
                            trackDeleteDialogEvent("unshow");
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                group.findViewById(R.id.checkbox_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // The container toggles the box itself, so unchecked before the toggle
                        // means it is about to be ticked.
                        if (!deleteCheckBox.isChecked()) {
                            trackDeleteDialogEvent("unshow");
                        }
                        deleteCheckBox.setChecked(!deleteCheckBox.isChecked());
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                alertDialogController.setListenerResult(new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int event, Object data) {
                        // Event 1 is ignored. Event 11 finishes the reader, deletes this book's
                        // .zycp chapter files and clears the stored flag. Any other event is a
                        // cancel, which clears the flag only when the box is ticked, so the dialog
                        // does not return.
                        if (event == 1) {
                            return;
                        }
                        if (event == 11) {
                            finish();
                            File file = new File(PATH.getSerializedEpubBookDir(getBookId2()));
                            if (file.isDirectory()) {
                                File[] files = file.listFiles(new FilenameFilter() {
                                    @Override
                                    public boolean accept(File dir, String name) {
                                        return !TextUtils.isEmpty(name) && name.endsWith(".zycp");
                                    }
                                });
                                for (File chapterFile : files) {
                                    chapterFile.delete();
                                    if (file.isFile() && file.exists()) {
                                        file.delete();
                                    }
                                }
                            }
                            ReadStateStore.getInstance().remove("chapter_content_delete_dialog" + getBookId2());
                            trackDeleteDialogEvent("confirm");
                        } else {
                            if (deleteCheckBox.isChecked()) {
                                ReadStateStore.getInstance().remove("chapter_content_delete_dialog" + getBookId2());
                            }
                            trackDeleteDialogEvent("cancel");
                        }
                    }
                });
                alertDialogController.showDialogSingle(getActivity(), group, APP.getString(R.string.ask_tital),
                        APP.getString(R.string.btn_cancel), "", APP.getString(R.string.btn_ok), false, true);
                // Marks a global dialog as showing once this dialog is up.
                GlobalFieldRely.isShowingGlobalDialog = true;
            }
        }
    }

    /**
     * Created on first use and reused afterwards.
     */
    public BookHelper getHelper() {
        if (bookHelper == null) {
            bookHelper = new BookHelper(this);
        }
        return bookHelper;
    }

    public boolean isFirstOpen() {
        return firstOpen;
    }
}
