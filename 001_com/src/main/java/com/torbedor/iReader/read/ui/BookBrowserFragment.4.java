package com.torbedor.iReader.read.ui;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadHelper;
import com.torbedor.iReader.bookshelf.item.ClosedBookInfo;
import com.torbedor.iReader.core.ebk3.EBK3ChapDownloadKey;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.ui.bean.ReadUiBean;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.CenterNotifyDialog;
import com.torbedor.iReader.ui.view.widget.dialog.CenterNotifyView;
import com.torbedor.iReader.ui.view.widget.dialog.ICenterNotifyListener;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowReadQuick;

import ad.ChapterEndTaskView;
import app.ixbebex.DrmTokenTask;
import java.util.List;
import java.util.Map;

import app.newuser.NewUserDialogHelper;
import org.json.JSONObject;
import app.cloud.CloudSync;

/**
 * 全屏/读书视图
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {
    public static boolean isExitingReader;
    private static long lastTurnTime = -1L;
    private BookHighLight highLight;
    private String loadedBookPath;  //电子书路径
    private ReadDurationTracker readTimer;
    private GalleryManager galleryManager;
    private boolean bookReadyFlag;
    private CenterNotifyDialog rewardDialog; // 金币弹窗
    private LinearLayout bottomLayout2;
    private AdProxy adProxy;
    private IAdView adView;
    private IAdView adViewPageAlt;
    private IAdView infoAdView;
    public LayoutCore layoutCore;
    HighLighter highLighter;
    private Searcher searcher;
    com.torbedor.iReader.idea.IdeaManager ideaManager;
    private com.torbedor.iReader.idea.ParagraphExpressionManager ideaManager2;
    private ChapterEndTaskView goldReconView;
    ConfigChangeListener chapterMark;
    private AlertDialog alertDialog;
    private JNINavigationCallback navigationCallback;
    private int lastChapterIndex2;
    private boolean flagN;
    private boolean allowAlert;
    private Dialog shareDialog; // 分享弹窗
    private String bookName;
    private boolean adEnabled;
    Activity_BookBrowser_TXT activity;
    private FrameLayout rootLayout;
    private boolean adRemovePatch;// 是否发过移除补丁页命令
    private boolean hasNavigated;
    private Rect pageRect;
    public com.torbedor.iReader.read.Book.BaseBook book;
    int chapterIndex3 = -1;
    private int lastDownloadChap = -1;
    private String fromSource;
    private String chargingType;
    private int chapChangeCount;//翻页章节统计

    /**
     * Loaded once: later calls return while adViewPageAlt is set. If the proxy returns null, the
     * field stays null and the next call tries again.
     */
    private void loadPageOpenAd() {
        if (adViewPageAlt != null) {
            return;
        }
        adViewPageAlt = adProxy.getAdView(getActivity(), getHandler(), "PAGE_OPEN");
        if (adViewPageAlt == null) {
            return;
        }
        // The current read theme and render config are applied before the view is used.
        AdUtil.onThemeChangeAd(adViewPageAlt, ConfigMgr.getInstance().getReadConfig().mRead_Theme.b, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.h);
        // Video replies go to handleVideoCallback under "VIDEOFREE", as for the other ad views
        // here.
        AdUtil.setVideoCallback(adViewPageAlt, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objects) {
                handleVideoCallback("VIDEOFREE", bundle);
            }
        });
        setAdExtras(adViewPageAlt);
    }

    /**
     * Compares against the larger of chapter count and getReadMode(). With 10 chapters and
     * readMode 12 the last index is 11; with readMode 8 it is 9. When the two are equal, the
     * chapter count is used.
     */
    private boolean isLastPage(int pageIdx) {
        int pageCount = book.getChapterCount();
        int readMode = getReadMode();
        if (readMode > pageCount) {
            return pageIdx == readMode - 1;
        }
        return pageIdx == pageCount - 1;
    }

    private final void showAlreadyFirstPageTip() {
        APP.showToast(R.string.tip_already_first_page);
    }

    private void hideCurtPatchPage() {
        removeCurtPatchPage(true);
    }

    /**
     * Fresh params are built on every call. The top margin is set only when PluginRely asks for
     * top padding; otherwise it stays 0. Clipping is turned off so children may draw outside the
     * layout.
     */
    private void adjustNavigationLayout() {
        if (bottomLayout2 == null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (PluginRely.isNeedTopPadding()) {
            params.topMargin = getStatusBarHeight(getActivity());
        }
        params.rightMargin = Util.dipToPixel2(8);
        params.gravity = Gravity.RIGHT;
        bottomLayout2.setClipChildren(false);
        bottomLayout2.setLayoutParams(params);
    }

    //显示收到提醒金币弹窗
    private void showRewardCoinDialog(int num) {
        // No dialog is built once the presenter or its view is gone.
        if (mPresenter == null || !mPresenter.isViewAttached()) {
            LOG.D("push_reward_request", "showRewardCoinDialog: mPresenter == null || !mPresenter.isViewAttached() -> return");
            return;
        }

        // A reward dialog that is still showing is dismissed first, so two popups do not stack.
        if (rewardDialog != null && rewardDialog.isShowing()) {
            rewardDialog.dismiss();
            rewardDialog = null;
        }
        LOG.D("push_reward_request", "showRewardCoinDialog 金币数：" + num);
        CenterNotifyDialog rewardDialog = new CenterNotifyDialog(getActivity());
        // Shown for 3000 ms, i.e. 3 seconds.
        rewardDialog.setDuration(3000L);
        // 152 x 138 dp converted to pixels and centred.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Util.dipToPixel2(152), Util.dipToPixel2(138));
        params.gravity = Gravity.CENTER;
        rewardDialog.setLayoutParams(params);
        CenterNotifyView rewardView = new CenterNotifyView(getActivity());
        rewardView.setMCoinNum(num);
        rewardDialog.setContentView(rewardView);
        rewardDialog.setListener(new ICenterNotifyListener() {
            @Override
            public void onShow() {
                // Tracking errors are swallowed so that a JSON or analytics failure never blocks
                // the popup.
                try {
                    //增加神策弹窗
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("window_name", "push_reward");
                    SensorsDataHelper.trackWithPageCheck("pop_window", jsonObject);
                } catch (Exception ignore) {
                }
            }

            @Override
            public void onDismiss() {
            }
        });
        rewardDialog.show();
    }

    /**
     * Only serialized books whose chapter list is non-empty rebuild the core catalog; in any other
     * case it returns false and leaves the catalog untouched. The sequence clearCatalogList,
     * addCatalogStart, items, addCatalogOver must stay in this order. allowAlert is set only after
     * a complete build.
     */
    private boolean buildCatalog2() {
        if (layoutCore == null)
            return false;
        if (isSerializedBook()) {
            List<ChapterItem> chapterItems = book.loadChapters(false);
            if (chapterItems != null) {
                int chapCount = chapterItems.size();
                if (chapCount <= 0)
                    return false;
                layoutCore.clearCatalogList();
                layoutCore.addCatalogStart(book.getBookPageIndex(), book.getPageCount());
                for (int i = 0; i < chapCount; i++) {
                    ChapterItem chapterItem = chapterItems.get(i);
                    // Null entries and non-SerialEpubChapterItem entries are skipped, so the
                    // catalog can end up with fewer items than chapCount.
                    if (chapterItem != null && chapterItem instanceof SerialEpubChapterItem) {
                        SerialEpubChapterItem p = (SerialEpubChapterItem) chapterItem;
                        layoutCore.addCatalogItem(p.mName, p.mWordCount, p.getChapIndex(), p.getEditVersion(), p.isDeleted());
                        // A null file list becomes "", so split does not throw. Note that
                        // "".split(";") gives one empty string, not an empty array.
                        if (p.mChapFiles == null)
                            p.mChapFiles = "";
                        // An empty word or size string passes null instead of an array. A string
                        // such as "120;340" is split on ';' and each field is handed to
                        // parseIntArray.
                        layoutCore.addCatalogData(p.getChapIndex(), p.mLevel, p.mChapFiles.split(";"), TextUtils.isEmpty(p.mChapWords) ? null : parseIntArray(p.mChapWords.split(";")), TextUtils.isEmpty(p.mChapSizes) ? null : parseIntArray(p.mChapSizes.split(";")));
                    }
                }
                layoutCore.addCatalogOver();
                allowAlert = true;
                return true;
            }
        }
        return false;
    }

    private void clearHighLight() {
        highLight = null;
        exitHighlightMode(true);
    }

    private String getPositionLabel() {
        return ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage ? "页码" : "百分比";
    }

    private void loadWelfareDialogAd() {
        if (infoAdView != null) {
            return;
        }
        infoAdView = adProxy.getAdView(getActivity(), getHandler(), "READ_WELFARE_DIALOG");
        if (infoAdView == null) {
            return;
        }
        AdUtil.onThemeChangeAd(infoAdView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.b, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.h);
        AdUtil.setVideoCallback(infoAdView, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objects) {
                handleVideoCallback("VIDEOFREE", bundle);
            }
        });
        setAdExtras(infoAdView);
    }

    /**
     * Ignores taps within 500 ms of the last one and trial zyEpub books. For books that are not a
     * special type, the turn stops here. A toufang HTML book still converting marks the turn as
     * pending and waits. Otherwise a toufang HTML book with a path starts conversion, and any
     * other book gets the last-page toast.
     */
    private final void gotoPreviousChapter(boolean reverse) {
        if (Util.inQuickClick(500L)) {
            return;
        }
        if (book.isZyEpubTrail()) {
            return;
        }
        if (!isSpecialBookType()) {
            if (isToufangHtml() && activity != null && activity.isChapterConverting()) {
                showProgressDialog(getResources().getString(R.string.txt_to_epub_chap_downloading));
                activity.setPendingNextPage(true);
                return;
            }
            if (isToufangHtml() && !TextUtils.isEmpty(loadedBookPath)) {
                showProgressDialog(getResources().getString(R.string.txt_to_epub_chap_downloading));
                convertToEpub(loadedBookPath, true);
            } else {
                APP.showToast(APP.getString(R.string.navigation_last_page_str));
            }
            return;
        }
        closeAnnotationMenu();
        releaseListWindow();
        // lastTurnTime is static, so this 500 ms window is shared by every instance. Its initial
        // value of -1 gives a large positive gap, so the first turn always passes. A gap of
        // exactly 0 also counts as not quick.
        boolean inQuick = System.currentTimeMillis() - lastTurnTime > 0L && System.currentTimeMillis() - lastTurnTime < 500L;
        if (!inQuick) {
            // showReadEndList receives the inverse of reverse.
            showReadEndList(!reverse);
            lastTurnTime = System.currentTimeMillis();
        }
    }

    /**
     * When hasPage is true, the current page's ads are scanned for adId 1008 before the patch page
     * is removed. If one is found, insertAdItem runs only after the removal.
     */
    private void removeCurtPatchPage(boolean hasPage) {
        if (layoutCore == null) {
            return;
        }
        boolean hasDepthPage = false;
        if (hasPage) {
            JNIAdItem[] pageAdList = layoutCore.getCurtPageAdList();
            // A null or empty ad list leaves hasDepthPage false.
            if (!Util.isEmpty(pageAdList)) {
                for (JNIAdItem jniAdItem : pageAdList) {
                    if (jniAdItem.adId == 1008) {
                        hasDepthPage = true;
                    }
                }
            }
        }
        adRemovePatch = true;
        layoutCore.removeCurtPatchPage();
        if (hasDepthPage) {
            insertAdItem();
        }
    }

    /**
     * Runs only while the view is attached and shouldBlockReading(false) returns true. The config
     * is pushed to the core before the system bar update and the chapter reload, so the reload
     * uses it.
     */
    private void refreshReadView() {
        if (mPresenter != null && mPresenter.isViewAttached() && shouldBlockReading(false)) {
            applyConfigToCore(layoutCore);
            updateSystemBar();
            hideNavigationBarIfIdle();
            reloadChapterAfterLayout();
        }
    }

    private void showSearchQuickWindow() {
        final WindowReadQuick searchWindow = new WindowReadQuick(getActivity().getApplicationContext());
        searchWindow.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int arg0) {
            }

            @Override
            public void onClosed(int arg0) {
                // onClosed fires for other windows too; the id check limits the search cleanup to
                // this window.
                if (searchWindow.getId() == arg0) {
                    layoutCore.exitSearchHighlight();
                    layoutCore.onRefreshPage(false);
                }
            }
        });

        searchWindow.setSearchRectListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A null view just closes the window, and the click is still tracked.
                if (v == null) {
                    searchWindow.close();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                int id = v.getId();
                if (R.id.search_quick == id) {
                    searchWindow.close();
                    showSearchUI();
                } else if (R.id.search_next == id && searcher != null) {
                    searcher.gotoNextPage();
                } else if (R.id.search_prev == id && searcher != null) {
                    searcher.gotoPrevPage();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mControl.show(900000002, searchWindow);

        // Posted so the navigation bar is closed after the window show call has finished.
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });

    }

    /**
     * The task upload is delayed 200 ms and is skipped when rootLayout is null. The chapter update
     * to goldReconView always runs.
     */
    private void onBookPause() {
        if (readTimer != null) {
            readTimer.onVisibilityChanged();
        }
        if (rootLayout != null) {
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MineRely.uploadTasks();
                }
            }, 200L);
        }
        goldReconView.updateChapter(getBookId2(), getCurrentChapterIndex());
    }

    /**
     * Everything inside the try stops at the first exception and only logs. The TTS stop, resource
     * release, task cancellation and finishActivity below it still run.
     */
    private void exitReader() {
        isExitingReader = false;
        removeChapterAdTips();
        reportQuitReading();
        APP.clearBookStatus();
        try {
            ContinueReadHelper.updateFloatInfo(book.getBookItem());
            ContinueReadHelper.setWelfareStatusFlag(false);

            ArrayMap<String, String> arg = new ArrayMap<>();
            String bookId = String.valueOf(book.getBookItem().mBookID);
            // For resource type 1, bid is mResourceId and cid is the book ID. Otherwise bid is the
            // book ID and cid is the chapter of the core's current position.
            if (book.getBookItem().mResourceType == 1) {
                arg.put("bid", String.valueOf(book.getBookItem().mResourceId));
                arg.put("cid", bookId);
            } else {
                arg.put("bid", bookId);
                arg.put("cid", String.valueOf(core.getPositionChapIndex(layoutCore.getPosition())));
            }
            BEvent.event("bk01", arg);

            if (ExperienceOpenBookManager.getInstance().c()) {
                ExperienceOpenBookManager.getInstance().closeBook(Account.getInstance().getUserName(), book.getBookItem(), hasNavigated);
            }

            setTmpInserted(false);
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";

            // The read offset is reset and opening is cancelled before layoutCore.close below.
            if (book != null) {
                book.setReadOffset(0.0F, 0.0F);
                layoutCore.cancelOpen();
            }

            if (highLighter != null) {
                highLighter.recycle();
            }
            if (layoutCore != null) {
                layoutCore.close();
            }

            // Result code 4 with isOverStatus is set on both the fragment and its activity, but
            // only when flagN and bookReadyFlag are both false.
            if (!flagN && !bookReadyFlag) {
                Intent intent = new Intent();
                intent.putExtra("isOverStatus", isBookFinished());
                setResult(4, intent);
                getActivity().setResult(4, intent);
                flagN = false;

            }
            BookItem bookItem = book.getBookItem();
            CloudSync.getInstance().startBackup(bookItem.mID, DeviceInfor.mBrand + DeviceInfor.mModelNumber);

            EBK3ChapDownloadKey.getInstance().cancelKeyDownload(bookItem.mFile);
            // 更新BookShelf
            if (APP.mBookShelfHandler != null) {
                // The shelf handler receives a snapshot of the closed book's fields, so it does
                // not read the BookItem after the reader is gone.
                ClosedBookInfo data = new ClosedBookInfo();
                data.resourceType = bookItem.mResourceType;
                data.filePath = bookItem.mFile;
                data.coverPath = bookItem.mCoverPath;
                data.type = bookItem.mType;
                data.name = bookItem.mName;
                data.bookId = bookItem.mBookID;
                data.isLastReadTts = bookItem.mIsLastReadStatusTTS;
                data.isFolderType = DBAdapter.isFolderTypeBookShelf(bookItem.mClass);

                Message msg = Message.obtain();
                msg.what = 1111115;
                msg.obj = data;
                APP.mBookShelfHandler.sendMessage(msg);
            }
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        } catch (Exception e) {
            LOG.I("LOG", "===iReader Browser exitReader sava book===");
        }
        // 听书状态下退出时停止播放
        if (isCurrentBookInTts()) {
            exitListenMode();
        }

        // These steps run outside the try, so they happen even when saving the book state fails.
        releaseResources();
        SerializedEpubHelper.cancelIxbeBexTasks(getBookId2());
        DrmTokenTask.clearLocks();
        final DBAdapter dbAdapter = DBAdapter.getInstance();
        dbAdapter.resetTmpInsertBookIdAndPath(getBookId2(), getBookFilePath());
        finishActivity();
        showHistoryTips();
        NewUserDialogHelper.getInstance().onBookPlacedShelf(isToufangSource());
        // The exit animation is applied after finishActivity has been called.
        Util.overridePendingTransition(getActivity(), 0, R.anim.anim_book_read_out);
    }

    /**
     * One container registers all the child slot names. COMPONENT_GUIDE is left out for toufang
     * HTML books. Only the first successful call builds it.
     */
    private void loadCustomReadPageAd() {
        if (adView != null) {
            return;
        }
        adView = adProxy.getAdView(getActivity(), getHandler(), "CUSTOM_READ_PAGE");
        if (adView == null) {
            return;
        }
        AdUtil.addChildAdView(adView, "READER_SCREEN");
        AdUtil.addChildAdView(adView, "VIP_EXPIRED");
        AdUtil.addChildAdView(adView, "PAGES");
        AdUtil.addChildAdView(adView, "read_page_cpt_rec_book");
        AdUtil.addChildAdView(adView, "CHAPTERHEAD");
        AdUtil.addChildAdView(adView, "READ_DEPTH_TASK_PANEL");
        AdUtil.addChildAdView(adView, "READER_PUSH_BOOK_PAGE");
        AdUtil.addChildAdView(adView, "READ_WELFARE_DIALOG_STYLE2");
        AdUtil.addChildAdView(adView, "VIDEO_VIP_CLICK_PAGE");
        if (!isToufangHtml()) {
            AdUtil.addChildAdView(adView, "COMPONENT_GUIDE");
        }
        AdUtil.onThemeChangeAd(adView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.b, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.h);
        AdUtil.setVideoCallback(adView, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objects) {
                handleVideoCallback("VIDEOFREE", bundle);
            }
        });
        // The chapter-end recommendation config is keyed by this book's key.
        AdUtil.setChapterEndRecBookConfig(adView, "read_page_cpt_rec_book", ReadUiBean.buildRecBookConfig(getBookKey()));
        setAdExtras(adView);
    }

    final boolean isBookTypeZero() {
        return "0".equals(getBookType());
    }

    final void onChapDownloadFinished(int start, int end, boolean isFinished) {
        layoutCore.notifyDownLoadChapFinish(true);
    }

    private final void onPageLoaded(boolean hasNavigated) {
        onBookLoaded();
        checkPeriodicTask();
        // The OR means that once a load reports navigation, hasNavigated stays true for this
        // instance.
        this.hasNavigated |= hasNavigated;
        // The source and charging type are cleared after each page load, so they apply only to the
        // load that follows.
        fromSource = null;
        chargingType = null;
        if (navigationCallback != null)
            navigationCallback.onNavigationSuccess();
        GalleryManager gallery = galleryManager;
        if (gallery != null)
            gallery.hide();
        if (book instanceof com.torbedor.iReader.read.Book.ReadBookDbImpl) {
            if (((com.torbedor.iReader.read.Book.ReadBookDbImpl) book).getPatchCallback() != null) {
                ((com.torbedor.iReader.read.Book.ReadBookDbImpl) book).getPatchCallback().onPageChanged();
            }
        }
        // chapterIndex3 is one-based: core index 0 becomes 1. Ideas load only when this value
        // changes, and chapChangeCount counts those changes. For serialized books that are not
        // fine books, chapter 1 is skipped: core index 0 loads nothing, while index 3 loads
        // chapter 4.
        if (chapterIndex3 != layoutCore.getChapIndexCur() + 1) {
            chapterIndex3 = layoutCore.getChapIndexCur() + 1;
            if (isSerializedBook() && !book.isFineBook()) {
                if (chapterIndex3 > 1) {
                    ideaManager.loadIdeas(chapterIndex3, chapterMark);
                }
            } else {
                ideaManager.loadIdeas(chapterIndex3, chapterMark);
            }
            ideaManager2.prefetchChapters(chapterIndex3);
            chapChangeCount++;
            reportReadNovelEvent();
        }

        // lastDownloadChap follows book.getCurChapIndex(). lastChapterIndex2 is kept only while it
        // equals the current index plus one. With current 4, a value of 5 stays and 7 becomes -1.
        int currentChapIndex = book.getCurChapIndex();
        if (lastDownloadChap != currentChapIndex) {
            if (lastChapterIndex2 > -1 && lastChapterIndex2 != currentChapIndex + 1) {
                lastChapterIndex2 = -1;
            }
            lastDownloadChap = currentChapIndex;
            adEnabled = true;
            LOG.I("GZGZ_FEE", "onJNIEventDownChapByCache" + lastDownloadChap);
            setBookPageIndex(lastDownloadChap);
        }
        // 埋点章节Id
        readTimer.addChapterId(String.valueOf(getCurrentChapterIndex()));

        //阅读器插页曝光
        if (layoutCore.isHtmlFeePageCur()) {
            Map<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", String.valueOf(book.getBookItem().mName));
            map.put("page_key", String.valueOf(book.getBookItem().mBookID));
            map.put("cli_res_type", "show");
            map.put("block_type", "inset_page");
            map.put("block_name", "章节插页");
            BEvent.showEvent(map, true, null);
        }
    }

    /**
     * adRemovePatch is set before the core removes the page at pageIndex.
     */
    private void removePatchPageAt(int pageIndex) {
        adRemovePatch = true;
        layoutCore.removePatchPage(pageIndex);
    }

    /**
     * Returns early while a share dialog is open, when the text is empty, or when the network type
     * is -1.
     */
    private void sharePageText(String pageVal) {
        if (shareDialog != null && shareDialog.isShowing()) {
            return;
        }
        if (TextUtils.isEmpty(pageVal)) {
            return;
        }
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            APP.showToast(R.string.share_note_network_disconnect_tips);
            return;
        }

        BookItem bookItem = book.getBookItem();
        Bundle bundle = new Bundle();
        bundle.putString("bookId", getBookIdString());
        bundle.putString("bookName", bookItem.mName);
        bundle.putString("bookAuthor", StringUtil.isBlank(bookItem.mAuthor) ? "" : bookItem.mAuthor);
        // Uses the local cover file if it exists, otherwise the cover download URL for this book
        // ID.
        bundle.putString("bookCover", FILE.isExist(PATH.getBookCoverPath(bookItem.mFile)) ? PATH.getBookCoverPath(bookItem.mFile) : URL.appendURLParam(URL.URL_COVER_DOWNLOAD + getBookId2()));
        bundle.putString("chapId", String.valueOf(getCurrentChapterIndex()));
        bundle.putString("chapName", getChapterName());
        bundle.putString("txt", pageVal);
        bundle.putLong("time", System.currentTimeMillis());
        bundle.putString("qrcode", URL.getShareBookUrl(getBookIdString(), String.valueOf(getCurrentChapterIndex())) + "&launchType=qr");

        shareDialog = MineRely.shareImage(getActivity(), "book_txt", bundle);
        // The dismiss handler clears shareDialog, which allows the next share, and resets the
        // global dialog flag set below.
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SystemBarUtil.closeNavigationBar(getActivity());
                shareDialog = null;
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

}
