package com.torbedor.iReader.read.ui;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.idea.IdeaExtra;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadTaskDialog;
import com.torbedor.iReader.read.task.ReadTaskRetainDialog;
import com.torbedor.iReader.read.task.ReadTaskRewardDialog;
import com.torbedor.iReader.task.read.ReadTaskProgressManager;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.view.widget.guideListenAndRead.GuideListenAndReadView;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import app.idea.PercentIdeaDao;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.ads.EditorSubmitManager;
import app.ads.RetainUsersManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reading screen for a book: it receives layout core events and supplies tokens, and it handles
 * reading-task exit prompts, notes, ads and the listen-and-read guide.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {
    private String bookPath;
    private Rect pageRect;
    private boolean isActive;
    private Time time = new Time();
    private String bookName;
    private String bookFormat;
    private long curOpenReadDuration;
    private int pendingChapId;

    boolean needReload;
    private String bookKey;
    private String lastBookKey;

    private boolean isLoaded;
    private boolean isPaused;
    public com.torbedor.iReader.read.Book.BaseBook book;

    Activity_BookBrowser_TXT activity;

    private boolean hasResolvedExit;
    private boolean isReadTaskShowing;
    private boolean isTtsTaskShowing;

    private IAdView adViewTop;
    private IAdView cvrTasteReadAd;

    public LayoutCore layoutCore;
    BaseTask bookLoader;

    com.torbedor.iReader.idea.IdeaManager ideaManager;

    private BookHighLight highLight;

    boolean isOpenOther;

    GuideListenAndReadView guideListenAndReadView;

    private ReadTaskProgressManager readTaskProgressManager;


    private AdProxy adProxy;
    private View.OnLayoutChangeListener layoutChangeListener;
    private NightShadowBookBrowserFrameLayout nightShadowLayout;
    ReadMenu_Bar readMenuBar;

    private com.torbedor.iReader.read.task.ReadTimeConfig taskManagerItem;

    private void showClipboardRecommend() {
        // The dialog only appears until the user allows clipboard use once. After that, content is
        // copied directly.
        boolean flag = SPHelperTemp.getInstance().getBoolean("isAllowClipboard", false);
        if (!flag) {
            AlertDialogController alertDialogController = ((Activity_BookBrowser_TXT) getActivity()).getAlertDialogController();
            String msg = getString(R.string.recommend_read_clipbrd);
            alertDialogController.setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int what, Object msg) {
                    switch (what) {
                        // 12 is the decline button and does nothing. 11 stores the permission and
                        // then copies.
                        case 12:
                            break;
                        case 11:
                            SPHelperTemp.getInstance().setBoolean("isAllowClipboard", true);
                            copyHighlightContent();
                            break;
                    }
                }
            });
            alertDialogController.showDialog(getActivity(), msg, "提示", getString(R.string.op_no), getString(R.string.recommend_allow), true, false);

        } else {
            copyHighlightContent();
        }
    }

    // 上次点听书
    private long lastListenTrackTime;

    private void trackListenButtonClick(String eventKey, String button) {
        // Clicks within 500 ms of the last tracked one are dropped. The timestamp is only updated
        // after a successful track, so a failed put does not start the window.
        if (System.currentTimeMillis() < lastListenTrackTime + 500) return;
        try {
            JSONObject obj = new JSONObject();
            obj.put("page", getFragmentScreenName());
            obj.put("block", "音文同步按钮");
            obj.put("position", "TTS听书AI朗读");
            obj.put("content", "听书业务");
            obj.put("button", button);
            SensorsDataHelper.trackWithPageCheck(eventKey, obj);
            lastListenTrackTime = System.currentTimeMillis();
        } catch (Exception e) {
        }
    }

    /**
     * 边听边读入口布局变化监听
     */
    private View.OnLayoutChangeListener getLayoutChangeListener() {
        // Created once so that the same reference can later be passed to
        // removeOnLayoutChangeListener.
        if (layoutChangeListener == null) {
            layoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("LISTEN_AND_READ", "边听边读入口位置发生变化 ：" + (guideListenAndReadView == null) + " 是否有导航栏：" + DeviceInfor.hasNavigationBar(getContext()));
                    }

                    // The listener detaches itself once the menu is no longer showing, so a hidden
                    // menu does not keep repositioning the guide.
                    if (mControl == null || !mControl.isShowing(900000000)) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("LISTEN_AND_READ", "菜单已经消失了");
                        }
                        if (readMenuBar != null && readMenuBar.getReanAndListenView() != null) {
                            readMenuBar.getReanAndListenView().removeOnLayoutChangeListener(layoutChangeListener);
                        }
                        return;
                    }

                    // The guide view is built and attached to the decor view only on the first
                    // layout change. Later changes only re-anchor it, and only while it is
                    // showing.
                    if (guideListenAndReadView == null) {
                        guideListenAndReadView = new GuideListenAndReadView(getContext());
                        guideListenAndReadView.setPortrait(activity.isScreenPortrait());
                        guideListenAndReadView.initView();
                        guideListenAndReadView.setAnchor(readMenuBar.getReanAndListenView())
                                .attachTo((ViewGroup) getActivity().getWindow().getDecorView())
                                .setMargins(Util.dipToPixel2(9), Util.dipToPixel2(12), Util.dipToPixel2(9), Util.dipToPixel2(12))
                                .show();
                        guideListenAndReadView.setOnDismissListener(new GuideListenAndReadView.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Dismissing the guide also stops tracking the entry's layout.
                                if (readMenuBar.getReanAndListenView() != null) {
                                    readMenuBar.getReanAndListenView().removeOnLayoutChangeListener(layoutChangeListener);
                                }

                            }
                        });
                        guideListenAndReadView.setOnGuideClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                startTts();
                                readMenuBar.hideListenAndRead();
                                readMenuBar.setIsShowListen(false);
                                readMenuBar.setIsShowFloatWindow(true);
                                FloatWindowHelper.getInstance().onStatusChange(book.getBookItem().mBookID, book.getBookItem().mType, 5, 1, book.getBookItem().mName);
                                guideListenAndReadView.dismiss();
                                SensorsDataHelper.trackGetReadContent();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    } else {
                        if (guideListenAndReadView.isShowing()) {
                            guideListenAndReadView.setAnchor(readMenuBar.getReanAndListenView())
                                    .setMargins(Util.dipToPixel2(9), Util.dipToPixel2(12), Util.dipToPixel2(9), Util.dipToPixel2(12));
                            guideListenAndReadView.updateLocation();
                        }
                    }
                }
            };
        }
        return layoutChangeListener;
    }

    private void updateCvrTasteReadAd() {
        // The ad view is created lazily, but the theme and extras are reapplied on every call.
        if (cvrTasteReadAd == null) {
            cvrTasteReadAd = adProxy.getAdView(getActivity(), getHandler(), "CVR_TAST_READ");
        }
        if (cvrTasteReadAd == null) {
            return;
        }
        AdUtil.onThemeChangeAd(cvrTasteReadAd, ConfigMgr.getInstance().getReadConfig().mRead_Theme.b, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.h);
        setAdExtras(cvrTasteReadAd);
    }

    /**
     * 退出阅读前检查阅读任务，需要拦截时弹出任务弹窗
     */
    private boolean interceptReadExit() {
        if (PluginRely.isDebuggable()) {
            LOG.D("intercept_read", "前置条件：isOpenOther：" + isOpenOther + " mHasResolveNewExit:" + hasResolvedExit + " mCurOpenReadDuration：" + curOpenReadDuration + "ms");
        }
        // Only checks an exit that comes after more than 10 seconds of reading in this open, and
        // only if no other page was opened. Every path below sets hasResolvedExit, so once these
        // conditions pass, later exits skip this check. A true return means a dialog has taken
        // over the exit.
        if (!isOpenOther && !hasResolvedExit && curOpenReadDuration > 10000L) {
            String tip = null;
            ReadTaskProgressManager manager = readTaskProgressManager;
            if (manager != null) {
                ConfigItem curTaskItem = manager.getCurTaskItem();
                // Only a task with status 0 yields a tip. Any other status falls through to
                // resumeReadTask below.
                if (curTaskItem != null && curTaskItem.getStatus() == 0) {
                    int taskTime = curTaskItem.getTime();
                    int coin = curTaskItem.getCoin();
                    LOG.D("intercept_read", "该用户当天 文字书 累计阅读时长：" + getTotalReadDuration() + "ms");
                    // taskTime is in seconds and the total duration is in milliseconds. For
                    // example, a 600 s task with 250000 ms read leaves 350 s, which gives 5
                    // minutes. Any remainder of 1 to 59 s rounds up to 1 minute, so the tip never
                    // reads "0 minutes".
                    int remainSeconds = taskTime - (int) (getTotalReadDuration() / 1000L);
                    int remainMinutes;
                    if (remainSeconds >= 60) {
                        remainMinutes = remainSeconds / 60;
                    } else if (remainSeconds > 0) {
                        remainMinutes = 1;
                    } else {
                        remainMinutes = 0;
                    }
                    if (remainMinutes > 0 && coin > 0) {
                        tip = "再读" + remainMinutes + "分钟，即可领取" + coin + "金币";
                        taskManagerItem.setTipText(tip);
                    }
                }
            }
            if (!TextUtils.isEmpty(tip)) {
                com.torbedor.iReader.read.task.ReadTimeConfig config = taskManagerItem;
                if (config != null && config.isValid()) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("intercept_read", "拦截信息：" + taskManagerItem.toString());
                        LOG.D("intercept_read", "本次开书阅读分钟数：" + (int) (curOpenReadDuration / 60000L));
                    }
                    // Whole minutes of this open, truncated: 150000 ms counts as 2.
                    if (taskManagerItem.isReadMinutesReached((int) (curOpenReadDuration / 60000L))) {
                        // If the reward dialog cannot be shown, the exit is still marked resolved
                        // and the decision goes to resumeReadTask.
                        if (canShowReadTaskDialog() && !isReadTaskShowing) {
                            ReadTaskDialog dialog = new ReadTaskRewardDialog(getActivity(), taskManagerItem);
                            dialog.setOnActionListener(new ReadTaskDialog.OnActionListener() {
                                @Override
                                public void onConfirm() {
                                    releaseBookData();
                                }

                                @Override
                                public void onCancel() {}
                            });
                            dialog.show();
                            isReadTaskShowing = true;
                            hasResolvedExit = true;
                            return true;
                        }
                        hasResolvedExit = true;
                        return resumeReadTask();
                    }
                    // The retain dialog is skipped while this book's TTS is playing, and it is
                    // shown at most once per fragment through isTtsTaskShowing.
                    if (!isTtsTaskShowing && !TTSEntryUtils.isCurrentBookTTSPlaying(getBookFilePath(), getBookIdInt())) {
                        ReadTaskDialog dialog = new ReadTaskRetainDialog(getActivity(), taskManagerItem);
                        dialog.setOnActionListener(new ReadTaskDialog.OnActionListener() {
                            @Override
                            public void onConfirm() {
                                releaseBookData();
                            }

                            @Override
                            public void onCancel() {}
                        });
                        dialog.show();
                        isTtsTaskShowing = true;
                        hasResolvedExit = true;
                        return true;
                    }
                    hasResolvedExit = true;
                    return false;
                }
            }
            if (PluginRely.isDebuggable()) {
                LOG.D("intercept_read", "校验是否可以触发加入书架任务拦截弹窗");
            }
            hasResolvedExit = true;
            return resumeReadTask();
        }
        return false;
    }

    private final void updateBookId(int bookId) {
        // A 0 id leaves the existing book id unchanged.
        if (bookId != 0) {
            book.getBookItem().mBookID = bookId;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The task runs later on a pool thread, so the book may be gone or the screen
                // finishing by then.
                if (book != null && !isFinishing()) {
                    book.loadChapters(false);
                }
            }
        });
    }

    final void updateStatusBarMode() {
        if (PluginRely.getEnableNight() || ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            // The light status bar is used only when night mode is off and the system bar is
            // hidden.
            getCoverFragmentManager().setStatusLightMode(this, false);
        } else {
            getCoverFragmentManager().setStatusLightMode(this, true);
        }
    }

    private void showErrorReportDialog() {
        // The keys are the list positions, 0 to 5, that are passed to reportError.
        final Map<Integer, String> dataList = new ArrayMap<>();
        dataList.put(0, APP.getString(R.string.book_error_font));
        dataList.put(1, APP.getString(R.string.book_error_content));
        dataList.put(2, APP.getString(R.string.book_error_chapSort));
        dataList.put(3, APP.getString(R.string.book_error_ad));
        dataList.put(4, APP.getString(R.string.book_error_contentTitle));
        dataList.put(5, APP.getString(R.string.book_error_other));

        mListDialogHelper = new ListDialogHelper(getActivity(), dataList);

        OnZYItemClickListener listener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog zyDialog, AdapterView<?> parent, View view, int position, long id) {
                mListDialogHelper.updateView(position);
                // Without a stored highlight, the current selection is read from the layout core
                // instead.
                if (highLight != null) {
                    reportError(position, highLight.summary);
                } else {
                    String selectContent = layoutCore.getHighlightContentContainLineBreak(-1, 0);
                    reportError(position, selectContent);
                }
            }
        };
        DialogInterface.OnDismissListener dialogDismiss = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the dialog in any way clears the selection highlight.
                clearHighLight();
                hideNavigationBarIfIdle();
            }
        };
        mListDialogHelper.buildDialogSys(getActivity(), listener, dialogDismiss).show();
    }

    private void showReadEndList(boolean isSerial) {
        // Tracking failures are ignored so that the end-of-book page still opens.
        try {
            ArrayMap<String, String> arr = new ArrayMap<>();
            arr.put("bid", book.getBookItem().mBookID + "");
            arr.put("cid", core.getPositionChapIndex(layoutCore.getPosition()) + "");

            BEvent.event("bkov01", arr);
        } catch (Exception e) {

        }

        Bundle bundle = new Bundle();
        bundle.putString("bookId", getBookIdString());
        bundle.putString("bookName", getBookName());
        bundle.putInt("bookChapId", getBookChapId());
        // The isSerial argument is passed on under the key "finished".
        bundle.putBoolean("finished", isSerial);
        String path = ABTestUtil.isNewstyleGroupEnabled()
                ? "plugin://pluginwebdiff_djbookstore/NewReadEndListFragment"
                : "plugin://pluginwebdiff_djbookstore/ReadEndListFragment";
        PageRouter.startPageInternal(true, getActivity(), path, bundle, -1, true);
    }

    private void updateChapterEndRewardAd() {
        // Unlike the taste-read ad, this one gets its theme and extras only when first created.
        // Later calls return early without touching it.
        if (adViewTop != null) {
            return;
        }
        adViewTop = adProxy.getAdView(getActivity(), getHandler(), "CHAPTER_END_REWARD");
        if (adViewTop == null) {
            return;
        }

        AdUtil.onThemeChangeAd(adViewTop, ConfigMgr.getInstance().getReadConfig().mRead_Theme.b, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.h);
        setAdExtras(adViewTop);
    }

    private void addIdea(String remark, String selectContent, boolean isNoteWithoutStroke) {
        PercentIdeaBean bean = new PercentIdeaBean();
        bean.bookId = book.getBookItem().mID;
        bean.percent = layoutCore.getPageMaxPercentInChapter();
        // The chapter id is 1-based, and so is the chapter number in the fallback name below.
        bean.chapterId = layoutCore.getPageMaxChapterIndex() + 1;
        bean.positionS = layoutCore.getPageMinPosition();
        bean.positionE = layoutCore.getPageMaxPosition();
        bean.style = System.currentTimeMillis();
        bean.chapterName = TextUtils.isEmpty(layoutCore.getChapterNameCur()) ?
                String.format(APP.getString(R.string.idea_from_chapter), (layoutCore.getChapIndexCur() + 1)) : layoutCore.getChapterNameCur();
        bean.remark = remark;
        // Notes without a stroke get type 1, and all others get type 2.
        bean.noteType = isNoteWithoutStroke ? 1 : 2;
        // The percent prefix plus a random UUID keeps two notes at the same percent distinct, for
        // example "0.25_" followed by the UUID.
        bean.unique = bean.percent + "_" + UUID.randomUUID().toString();
        bean.summary = selectContent;

        int count = EditorSubmitManager.getInstance().getCount();
        // taskId stays unset when the count is 0.
        if (count != 0)
            bean.taskId = count;

        // The note is stored three ways: through the idea manager, which reloads the position on
        // success, in the local DAO, and in the in-memory percent list. The info bar is then
        // refreshed to show it.
        ideaManager.saveIdea(bean, false, new IdeaExtra() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                reloadPosition();
            }
        });

        PercentIdeaDao.getInstance().insert(bean);

        ideaManager.addPercentIdea(bean);
        layoutCore.onRefreshInfobar();
        setPageFlipEnabled(isNoteWithoutStroke);
    }

    /**
     * 尾页广告
     *
     * @param msg  JNIMessageStrs表对象
     */
    private final void handleTailPageAdMessage(JNIMessageStrs msg, int arg1, int arg2) {

        // bookKey is assigned msg.str1 on every call, whether or not the prefix matches.
        if (!TextUtils.isEmpty(bookKey = msg.str1) && msg.str1.startsWith("insertTailPageAD:")) {
            // The prefix is stripped, so "insertTailPageAD:abc" gives the key "abc". That key is
            // recorded as lastBookKey and used for both insertion and reporting.
            String bookKey_old = msg.str1.substring("insertTailPageAD:".length());

            lastBookKey = bookKey_old;

            if (bookLoader != null) {
                bookLoader.insertTailPageAd(bookKey_old);
            }

            reportChapterAdShow(bookKey_old);

        } else if (book != null && book.getBookItem() != null) {
            String bookname = book.getBookItem().mName;
            String bookid = String.valueOf(book.getBookItem().mBookID);

        }
    }

    private void registerNavigationCallback() {
        RetainUsersManager.getInstance().showPopup(2, getActivity(), new Callback() {
            @Override
            public void onReply(Bundle msg, Object... args) {

                if (msg == null) {
                    return;
                }
                // Action 0 closes the navigation bar, 2 finishes the screen and 3 buys the next
                // chapter. Other actions are ignored.
                int action = msg.getInt("action");
                switch (action) {
                    case 0:
                        SystemBarUtil.closeNavigationBar(getActivity());
                        break;
                    case 2:
                        finish();
                        break;
                    case 3:
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The cached fee orders are cleared before buying, so the purchase
                                // does not use a stale cached order.
                                HashMap<String, ReadOrder> orderCache = BookBrowserPresenter.FEE_ORDER_CACHE;
                                if (orderCache != null) {
                                    orderCache.clear();
                                }

                                // The next chapter is the current chapter index plus one.
                                int nextSectionIndex = book.getCurChapIndex() + 1;
                                buyChapter(nextSectionIndex, false);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private boolean buildCatalog() {
        if (layoutCore == null) {
            return false;
        }
        // Returns false when there is no layout core or when the chapter list is null or empty. In
        // those cases the existing catalog is left untouched.
        List chaptersList = book.loadChapters(false);
        if (chaptersList != null) {
            int chapCount = chaptersList.size();
            if (chapCount <= 0) {
                return false;
            }

            // The catalog is cleared and then rebuilt between addCatalogStart and addCatalogOver.
            // Only EBK3ChapterItem entries are added.
            layoutCore.clearCatalogList();
            layoutCore.addCatalogStart(book.getBookPageIndex(), book.getPageCount());
            for (int index = 0; index < chapCount; index++) {
                ChapterItem chapterItem = (ChapterItem) chaptersList.get(index);
                if (chapterItem != null && chapterItem instanceof EBK3ChapterItem) {
                    EBK3ChapterItem chap = (EBK3ChapterItem) chapterItem;
                    layoutCore.addCatalogItem(chap.mName, chap.mWordCount, chap.getChapIndex(), chap.getEditVersion(), chap.isDeleted());
                }
            }
            layoutCore.addCatalogOver();
            return true;
        }
        return false;
    }

    private void trackMemberExpireWindow(boolean isClick, String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "window");
            jsonObject.put("position", "会员到期弹窗");
            jsonObject.put("content", "会员到期弹窗");
            jsonObject.put("item_id", getBookIdInt());
            jsonObject.put("chapters_id", getCurrentChapterIndex());
            // The button field is left out for an empty button, and the event name depends on
            // isClick.
            if (!TextUtils.isEmpty(button)) {
                jsonObject.put("button", button);
            }
            MineRely.sensorsTrack(isClick ? "click_Window" : "popup_Window", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int getReadOrderViewType() {
        boolean isTwoPageType = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
        int type;
        // Portrait always uses the vertical mode. The two-page setting only matters in landscape.
        if (!isLandscape()) {
            type = ReadOrderView.MODE_VERTICAL;
        } else if (isTwoPageType) {
            type = ReadOrderView.MODE_HALF_SCREEN;
        } else {
            type = ReadOrderView.MODE_LANDSCAPE;
        }
        return type;

    }
}
