package com.torbedor.iReader.cartoon.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import androidx.collection.ArrayMap;
import ad.CartoonPageController;
import app.ads.BookAssetStore;
import app.mine.MineUrls;
import app.reading.net.ReadFeeLoader;
import app.reading.net.WatchRewardRequester;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cartoon.CartoonFeeInfo;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonReadModeCache;
import com.torbedor.iReader.cartoon.CartoonReader;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.bean.ReadUiBean;
import com.torbedor.iReader.task.BookRewardTask;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import com.torbedor.iReader.ui.window.WindowCartoonReadMore;
import com.torbedor.iReader.ui.window.WindowControl;
import reading.report.GiftEventReporter;
import java.util.List;
import java.util.Map;
import app.privilege.TtsFreeDurationManager;

public class ActivityCartoon extends CartoonBaseActivity
        implements PageRefreshListener,
        CartoonSaleView.SaleListener,
        IAccountChangeCallback {
    public static final int DEFAULT_PAGE_SIZE = 2;

    private static boolean isFirstOpen = true;

    private ReadDurationTracker readTask;
    CartoonReader book;
    CartoonFeeInfo cartoonHelper;
    boolean bookVip = false;


    private CartoonViewPager cartoonPager;
    private NightShadowFrameLayout nightShadowLayout;
    private Display display;
    private CartoonPageView nextPageView;
    private CartoonPageView pageView;
    private WindowCartoonRead readWindow;
    private ZyEditorView editorView;

    private SystemBarTintManager tintManager;

    private BookAssetStore commentHelper;
    private CartoonPageController adTimer;

    private int mPrevPaintType;
    private int chapterIndex = -1;
    private int pageIndex;

    private SparseArray<CartoonPaintHead> paintHeads;
    private CartoonListView listView;
    private CartoonPagerAdaper pagerAdapter;
    private ChapterPageAdapter listAdapter;

    private WindowBase currentWindow;
    private boolean isVipPageOpened;
    private boolean isFirstChapter;
    private boolean isLastChapter;
    private boolean chapterSwitching;

    private boolean isBookChanged;

    private boolean isBuyPending = false;
    private boolean isBuyRequested = false;
    private boolean isDrmSingleButton;

    private boolean hasFeeChecked;

    private long mLastTouchTime;
    private boolean isOrientationFixed = false;
    /**
     * 时间打点，获取本次阅读时长
     */
    private int baseReadSeconds;
    private long lastUptimeMillis;


    private CartoonPageView.CartoonPageViewListener mPageListener = new PageViewCallback(this);

    /**
     * Runs on every chapter header result; a chapter already held in paintHeads only refreshes the
     * active adapter and returns, so a repeated result never appends its pages twice.
     */
    private void handleChapterResult(CartoonHeadResult res) {
        CartoonPaintHead paintHead = res.mHead;
        // res is dereferenced here before the null check further down, so the later res == null
        // tests never decide anything.
        if (paintHead != null && paintHeads.indexOfKey(paintHead.mChapID) >= 0) {
            if (CartoonHelper.isPagerMode(chapterIndex, pageIndex, isScreenPortrait())) {
                pagerAdapter.notifyDataSetChanged();
            } else {
                listAdapter.notifyDataSetChanged();
            }
            return;
        }
        paintHead = res == null ? null : res.mHead;
        if (paintHead == null || paintHead.mPages == null || paintHead.mPages.size() <= 0) {//数据出问题了
            if (res != null && res.mHeader != null) {
                refreshPageViews(res.mHeader.chapId);
            }
        } else {
            ChapterDataSource adapter = getCurrentAdapter();
            int changeType = 0;
            int pageInChapter = 1;
            // An empty or absent adapter means this is the first chapter shown for the book, so
            // the orientation and view mode are settled here before any pages are added.
            if (adapter == null || adapter.getSize() == 0) {
                mPrevPaintType = paintHead.mOpenType;
                pageIndex = paintHead.isCartoonLine() ? 0 : paintHead.mReadType;

                // 非会员且无本地资产时，横屏修正为竖屏
                boolean protrait = CartoonHelper.isPortraitType(pageIndex);
                // Landscape is forced back to portrait only once per activity: isOrientationFixed
                // is set right after, so later chapters keep whatever orientation was applied
                // first.
                if (!isOrientationFixed && !protrait && !TtsFreeDurationManager.getInstance().isVipOrPrivileged(false) && !bookVip) {
                    LOG.D("lyy_vip_expired", "fix cartoon Orientation");
                    LOG.I("漫画横屏", "修正为竖屏");
                    protrait = true;
                }
                isOrientationFixed = true;
                applyOrientation(protrait);

                // The cached read mode is per book and per orientation; it is only used when the
                // chapter's open type still matches the one seen before, otherwise the new open
                // type wins.
                CartoonHeadManager cache = CartoonReadModeCache.getInstance().getReadMode(paintHead.mBookId, protrait);
                if (cache != null) {
                    if (mPrevPaintType != paintHead.mOpenType) {
                        mPrevPaintType = paintHead.mOpenType;
                        chapterIndex = paintHead.mOpenType;
                    } else {
                        mPrevPaintType = cache.openType;
                        chapterIndex = cache.currentType;
                        pageIndex = cache.readType;
                    }
                } else {
                    chapterIndex = mPrevPaintType;
                }
                // The view mode must be switched before getCurrentAdapter is called again, because
                // pager versus list depends on chapterIndex, pageIndex and the current screen
                // orientation.
                switchContentMode(CartoonHelper.getViewMode(pageIndex, chapterIndex, isScreenPortrait()));
                // chapterIndex stays -1 when the cached currentType was -1; it falls back to the
                // open type only after the view mode has been chosen.
                if (chapterIndex == -1) {
                    chapterIndex = mPrevPaintType;
                }

                reportScreenRotation();
                adapter = getCurrentAdapter();
            }
            if (res.mHead.isCartoonLine()) {
                listView.setStartPosition(0);
            }
            if (pageView.getVisibility() != View.GONE) {
                pageView.setVisibility(View.GONE);
            }

            List<CartoonPaintHead.Page> pages = paintHead.mPages;
            paintHeads.put(paintHead.mChapID, paintHead);

            if (adapter == null) {
                if (res != null && res.mHeader != null) {
                    refreshPageViews(res.mHeader.chapId);
                }
            } else {
                int chapterId;
                int extra;
                // Chapters are only ever joined to the edges of what is loaded: chapter N is
                // prepended when the first loaded chapter is N+1, appended when the last loaded
                // chapter is N-1. Any other chapter id leaves the pages untouched and reports
                // change type 0 with zero extra pages.
                if (adapter.getSize() != 0) {
                    if (adapter.getFirstChapterId2() == paintHead.mChapID + 1) {
                        adapter.prependPages(pages);
                        // While a chapter switch is in progress and the fee type is special, the
                        // view moves to the new chapter itself (type 1); otherwise it keeps the
                        // reader's current chapter and page and shifts by the number of pages
                        // added (type 2 before, type 3 after).
                        if (!chapterSwitching || !CartoonUtil.isSpecialType(res.mFeeType)) {
                            chapterId = book.getPaintId();
                            pageInChapter = book.getPageIndex();
                            extra = pages.size();
                            changeType = 2;
                        } else {
                            chapterId = paintHead.mChapID;
                            extra = pages.size();
                            changeType = 1;
                        }
                    } else if (adapter.getLastChapterId2() + 1 != paintHead.mChapID) {
                        chapterId = 0;
                        extra = 0;
                        pageInChapter = 0;
                    } else {
                        adapter.appendPages(pages);
                        if (!chapterSwitching || !CartoonUtil.isSpecialType(res.mFeeType)) {
                            changeType = 3;
                            chapterId = book.getPaintId();
                            pageInChapter = book.getPageIndex();
                            extra = pages.size();
                        } else {
                            chapterId = paintHead.mChapID;
                            extra = pages.size();
                            changeType = 1;
                        }
                    }
                } else {
                    // An empty adapter starts from a reset page list. Chapter 1 drops the head
                    // sentinel because nothing can come before it.
                    adapter.resetPages();
                    if (paintHead.mChapID == 1) {
                        adapter.removeHeadSentinel();
                        isFirstChapter = true;
                    } else {
                        changeType = 1;
                    }
                    adapter.prependPages(pages);
                    chapterId = book.getPaintId();
                    pageInChapter = book.getPageIndex();
                    CartoonPaintHead.Page pageBean = adapter.get(adapter.indexOfChapter(chapterId, pageInChapter));
                    updateReadWindow(pageBean);
                    updatePageInfo(pageBean);
                    // Here extra carries the earlier change type (0 for chapter 1, 1 otherwise)
                    // and the reported type is always 2. For example, opening at chapter 5 reports
                    // type 2 with extra 1.
                    extra = changeType;
                    changeType = 2;
                }
                onChapterUpdate(changeType, chapterId, pageInChapter, extra);
            }
        }
        updateOfflineTip();
    }

    /**
     * Pager and list adapters are kept side by side; the choice follows the same rule as
     * getPageContainer, so the two must stay in step.
     */
    private ChapterDataSource getCurrentAdapter() {
        return CartoonHelper.isPagerMode(chapterIndex, pageIndex, isScreenPortrait()) ? pagerAdapter : listAdapter;
    }

    private void handleDownloadResult(CartoonDownloadResult res) {
        // res.mCartoonId is read before the null check, so a null result throws here instead of
        // returning. Results for any other book are dropped.
        if (!res.mCartoonId.equals(book.getBookId()) || res == null) {
            return;
        }
        setPageBitmap(res.mBitmap, res.mPaintId, res.mPageId);
        CartoonPaintHead paintHead = paintHeads.get(res.mPaintId);
        book.applyDownloadedPage(paintHead, res.mCartoonId, res.mPaintId, res.mPageId);
        readTask.addChapterId(String.valueOf(res.mPaintId));
        if (res.mBitmap != null && !res.mBitmap.isRecycled()) {
            // The ad view is bound only once a real, unrecycled bitmap has arrived for the page.
            adTimer.bindView(this, nightShadowLayout, 2);
        }
    }

    /**
     * 获取当前章节id
     */
    private int getChapterId() {
        if (cartoonHelper != null) {
            LOG.I("GZGZ_cartoon", "getChapterId() mCartoonParserFee.mChapterId=" + cartoonHelper.mChapterId);
            return cartoonHelper.mChapterId;
        }
        if (book != null) {
            LOG.I("GZGZ_cartoon", "getChapterId() mCartoonReader.getPaintId()=" + book.getPaintId());
            return book.getPaintId();
        }
        LOG.I("GZGZ_cartoon", "getChapterId()=-1");
        return -1;
    }

    /**
     * 打开赠送页面
     */
    private void openSendGiftFragment() {
        // Taps within 1500 ms of the last one are ignored, so the gift page cannot be opened
        // twice.
        if (Util.inQuickClick(1500L)) {
            return;
        }
        Bundle bundle = new Bundle();
        if (book != null && book.getBookItem() != null) {
            bundle.putString("id", String.valueOf(book.getBookItem().mBookID));
            bundle.putInt("chapterId", book.chapterId);
            // The book fields are only filled when a book item exists; otherwise the gift page
            // opens with an empty bundle.
            bundle.putInt("fromType", 1);
            bundle.putString("name", book.getBookItem().mName);
            GiftEventReporter.clickStatusBarGift(String.valueOf(book.getBookItem().mBookID),
                    book.getBookItem().mName);
        }

        PageRouter.startPageInternal(true, this, PageRouter.buildPluginUrl("pluginwebdiff_bookstore2") +
                "/SendGiftFragment", bundle, 8457, true);
    }

    /**
     * 获取阅读时长
     */
    private long takeReadSeconds() {
        if (readTask != null) {
            readTask.endSession(false);
        }
        // The returned value is mLastTouchTime divided by 1000, and the field is cleared so the
        // same time is not counted twice.
        final long uptime = mLastTouchTime / 1000;
        mLastTouchTime = 0;
        return uptime;
    }

    /**
     * This folds the running time into the base and stops the timer; lastUptimeMillis at 0 means
     * not timing.
     */
    private void resetReadTimer() {
        baseReadSeconds = getReadSeconds();
        lastUptimeMillis = 0;
    }

    private Bundle buildAdBundle(CartoonPaintHead.Page pageBean) {
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "is_load_ad");
        bundle.putInt("param_duration", getReadSeconds());
        bundle.putBoolean("is_asset", isChapterLocked(pageBean));
        return bundle;
    }


    /**
     * An empty book id does nothing. The read state is reset before any loading starts.
     */
    private void loadBook(String bookId, int chapterId, int pageIndex) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        hasFeeChecked = false;
        isFirstChapter = false;
        isLastChapter = false;

        updatePageInfo(null);

        LOG.e("!bookId.equals(mCartoonReader.getBookId()) = " + !bookId.equals(book.getBookId()));
        // Opening a different book releases the old reader first and deletes the old book's
        // temporary database record. Reopening the same book only reloads it.
        if (!bookId.equals(book.getBookId())) {
            // 临时插入的书籍记录，换书时删除
            if (book.getBookItem() != null && DBAdapter.getInstance().isTmpInsertBookIdOrPath(book.getBookItem().mBookID, book.getBookItem().mFile)) {
                DBAdapter.getInstance().deleteBook(book.getBookItem().mID);
            }
            book.release();
            book = new CartoonReader(bookId, chapterId, pageIndex);
            book.open();
            book.loader.cancelAll();
            isBookChanged = false;
        } else {
            book.reload();
        }
        clearCaches();
        // Chapter ids start at 1, so anything lower is clamped to 1 before the read position is
        // set.
        if (chapterId < 1) {
            chapterId = 1;
        }
        book.setReadPosition(chapterId, pageIndex);
        pageView.setVisibility(View.VISIBLE);

        pageView.setPaintId(book.getPaintId());
        LOG.I("GZGZ_Cartoon", "mIVRefresh loadChapter =" + book.getPaintId());
        pageView.setPageViewListener(mPageListener);
        requestPaintDownload(book.getPaintId(), 11);
    }

    /**
     * This only reports the static first-open flag, so it is shared by all instances of the
     * activity.
     */
    public static boolean isAdEnabled() {
        return isFirstOpen;
    }

    private void refreshReadMore(boolean isEnable) {
        if (currentWindow != null && currentWindow instanceof WindowCartoonReadMore && currentWindow.isShown()) {
            ((WindowCartoonReadMore) currentWindow).setNeedRefresh(isEnable);
            ((WindowCartoonReadMore) currentWindow).refreshLayout();
        }
    }

    private Bitmap captureCurrentPage() {
        ViewGroup container = getPageContainer();
        if (container != null) {
            // The search goes from the last child down to the first and returns the first page
            // view whose tag matches the reader's current chapter and page. It returns null when
            // no view is showing that page.
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                CartoonPageView page = (CartoonPageView) container.getChildAt(i);
                CartoonPaintHead.Page pageBean = (CartoonPaintHead.Page) page.getTag(R.id.tag_key);
                if (pageBean != null && pageBean.pageIndex == book.getPageIndex() && pageBean.paintHead.mChapID == book.getPaintId()) {
                    return page.getPageBitmap();
                }
            }
        }
        return null;
    }

    private void refreshReadWindow(boolean isAddBookshelfVisible) {
        if (readWindow != null && readWindow.isShown()) {
            readWindow.setNeedAdjustPadding(isAddBookshelfVisible);
            readWindow.updateIvAddBookshelf();
        }
    }

    private ViewGroup getPageContainer() {
        return CartoonHelper.isPagerMode(chapterIndex, pageIndex, isScreenPortrait()) ? cartoonPager : listView;
    }

    private void checkLocalAsset(final String bookId) {
        // The local asset record answers at once; the server reply may later turn bookVip on and
        // is stored locally. A failed request keeps the local value.
        bookVip = (commentHelper.isAssetBook(bookId));
        LOG.I("漫画横屏", "本地资产:" + bookVip);
        new ReadFeeLoader().loadReadFee(bookId, "", new ReadFeeLoader.ReadFeeCallback() {
            @Override
            public void onLoadSuccess(ReadUiBean readUiBean) {
                bookVip = readUiBean.isAsset;
                LOG.I("漫画横屏", "服务端返回:" + bookVip);
                if (bookVip) {
                    LOG.I("漫画横屏", "存本地:" + bookVip);
                    commentHelper.saveAssetBook(bookId);
                }
            }

            @Override
            public void onLoadFail() {
            }

            @Override
            public void onLoadGoldTask(GoldTask goldTask) {
            }

            @Override
            public void onLoadFirstReadTask(BookRewardTask bookRewardTask) {
            }
        });
    }

    /**
     * 获取当前屏幕旋转角度
     */
    private int getDisplayRotation() {
        // The default display is looked up once and reused. The method returns -1 when no display
        // can be had.
        if (display == null) {
            display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        }
        return display != null ? display.getRotation() : -1;
    }

    private void requestChapterFee(final String bookId, final int chapterId) {
        // This reads cartoonHelper.mPayParam, so it needs the fee info to be loaded first.
        new WatchRewardRequester().requestWatchReward(WatchRewardRequester.buildParams(bookId,
                book.getBookId(),
                chapterId,
                0,
                cartoonHelper.mPayParam), new WatchRewardCallback(this, chapterId));
    }

    /**
     * 获取阅读时长（毫秒）
     * lastUptimeMillis为0时，表示不在计时，直接返回baseReadSeconds；
     * 不为0时，表示正在计时，返回baseReadSeconds加上SystemClock.uptimeMillis()-lastUptimeMillis
     */
    private int getReadSeconds() {
        return lastUptimeMillis == 0 ? baseReadSeconds
                : (int) (SystemClock.uptimeMillis() - lastUptimeMillis) + baseReadSeconds;
    }

    //更新方向传感器
    private void updateSensorOrientation() {
        // Portrait reading is left alone; only landscape follows the sensor setting, choosing
        // between sensor landscape and fixed landscape.
        if (isScreenPortrait()) {
            return;
        }
        int orientation;
        if (CartoonHelper.isSensorEnable()) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;  //横屏
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        // The orientation is only requested when it differs from the current request, so the
        // activity does not get a redundant orientation change.
        if (orientation != getRequestedOrientation()) {
            setRequestedOrientation(orientation);
            APP.isScreenPortrait = false;
        }
    }

    private void sendGoldClickEvent(String button_type) {
        if (book != null && book.getBookItem() != null) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", book.getBookItem().mName);
            map.put("page_key", String.valueOf(book.getBookId()));
            map.put("cli_res_type", "gold");
            ArrayMap<String, String> objectObjectArrayMap = new ArrayMap<>();
            objectObjectArrayMap.put("button_type", button_type);
            map.put("ext", objectObjectArrayMap.toString());
            BEvent.clickEvent(map, false, null);
        }
    }

    private void resetSystemBars() {
        WindowControl mControl = this.mControl;
        if (mControl != null && mControl.hasShowWindow()) {
            SystemBarUtil.openNavigationBar(this);
            this.mControl.resetByMultiWindow(isEnableImmersive());
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && readWindow != null && !APP.isInMultiWindowBottom) {
                SystemBarUtil.setSystemBarEnabled(tintManager, true);
                showSystemStatusBar();
            }
        }
    }

    private void showDrmErrorDialog(Message message) {
        if (isFinishing()) {
            return;
        }
        // Only one DRM dialog can be open at a time, and a message for a chapter other than the
        // one being read is ignored.
        if (isBuyPending) {
            return;
        }
        final int chapterId = message.arg1;
        CartoonReader reader = book;
        if (reader.chapterId != chapterId) {
            return;
        }
        isBuyPending = true;
        // With auto purchase on, the chapter is queued for retry and downloaded again straight
        // away, with no dialog.
        if (SubscribeManager.isAutoPurchase(reader.getBookItem().mBookID)) {
            CartoonDownloadManager.getInstance().mRetryChapters.add(chapterId);
            requestPaintDownload(chapterId, 11);
            return;
        }
        Object obj = message.obj;
        String neutralText = "";
        String errorText;
        if (obj != null) {
            errorText = obj.toString();
        } else {
            errorText = "";
        }
        String content = StringUtil.isEmpty(errorText) ? getString(R.string.tip_openbook_fail_drm_usr_invalid) : errorText;
        final int drmCode = message.arg2;
        getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int type, Object data) {
                // Types 1 and 12 only clear the pending flag. Type 13 opens the VIP page and
                // leaves isBuyPending set. Type 11 is the confirm button.
                adTimer.delay(5000L);
                if (type != 1 && type != 12) {
                    if (type == 13) {
                        Map<String, String> eventMap = new ArrayMap<>();
                        eventMap.put("page_type", "reading");
                        eventMap.put("page_key", book.getBookId());
                        eventMap.put("cli_res_type", "buy_vip");
                        eventMap.put("cli_res_name", "drm\u5f39\u7a97");
                        BEvent.clickEvent(eventMap, true, null);
                        isVipPageOpened = true;
                        String url = Util.pinUrlParam(URL.appendURLParamNoSign(MineUrls.VIP_URL), "pk=CLI_my_vip&pca=reading");
                        EntranceHelper.openUrl(ActivityCartoon.this, url, false, false);
                        return;
                    }
                    boolean isConfirm = type == 11;
                    // A confirm on the two-button dialog retries the download and leaves
                    // isBuyPending set. In every other case the flag is cleared and the chapter is
                    // still queued for retry.
                    if (isConfirm && !isDrmSingleButton) {
                        Map<String, String> eventMap = new ArrayMap<>();
                        eventMap.put("page_type", "reading");
                        eventMap.put("page_key", book.getBookId());
                        eventMap.put("cli_res_type", "buy");
                        eventMap.put("cli_res_name", "drm\u5f39\u7a97");
                        BEvent.clickEvent(eventMap, true, null);
                        CartoonDownloadManager.getInstance().mRetryChapters.add(chapterId);
                        requestPaintDownload(chapterId, 11);
                    } else {
                        if (isConfirm && isDrmSingleButton) {
                            Map<String, String> eventMap = new ArrayMap<>();
                            eventMap.put("page_type", "reading");
                            eventMap.put("page_key", book.getBookId());
                            if (book.getBookItem() != null && !StringUtil.isEmpty(book.getBookItem().mName)) {
                                eventMap.put("page_name", book.getBookItem().mName);
                            }
                            eventMap.put("cli_res_type", "know");
                            eventMap.put("cli_res_id", String.valueOf(drmCode));
                            eventMap.put("cli_res_name", "drm\u5f39\u7a97");
                            BEvent.clickEvent(eventMap, true, null);
                        } else {
                            Map<String, String> eventMap = new ArrayMap<>();
                            eventMap.put("page_type", "reading");
                            eventMap.put("page_key", book.getBookId());
                            eventMap.put("cli_res_type", "cancel");
                            eventMap.put("cli_res_name", "drm\u5f39\u7a97");
                            BEvent.clickEvent(eventMap, true, null);
                        }
                        isBuyPending = false;
                        CartoonDownloadManager.getInstance().mRetryChapters.add(chapterId);
                        requestPaintDownload(chapterId, 11);
                    }
                    return;
                }
                isBuyPending = false;
            }
        });
        String cancelText = getString(R.string.btn_cancel);
        String positiveText = getString(R.string.drm_error_dialog_positive);
        int drmStatus = 0;
        isDrmSingleButton = false;
        if (message.getData() != null) {
            drmStatus = message.getData().getInt("KEY_DRM_STATUS");
        }
        // DRM status 1 adds a neutral button. Status 3 shows a single button with empty cancel and
        // neutral labels, which switches the confirm handling above.
        if (1 == drmStatus) {
            neutralText = getString(R.string.drm_error_dialog_neutral);
        } else if (3 == drmStatus) {
            positiveText = getString(R.string.drm_error_dialog_single_btn);
            isDrmSingleButton = true;
            cancelText = "";
            neutralText = "";
        }
        Map<String, String> map = new ArrayMap<>();
        map.put("page_type", "reading");
        map.put("page_key", String.valueOf(book.getBookId()));
        if (book.getBookItem() != null && !StringUtil.isEmpty(book.getBookItem().mName)) {
            map.put("page_name", String.valueOf(book.getBookItem().mName));
        }
        map.put("cli_res_type", "expose");
        map.put("cli_res_name", "drm\u5f39\u7a97");
        BEvent.showEvent(map, true, null);
        isBuyRequested = true;
        getAlertDialogController()
                .showDialog(this, content, getString(R.string.ask_tital), cancelText, neutralText, positiveText, true, false);
    }

    private void refreshLoadingPage() {
        if (book != null && paintHeads != null) {
            CartoonPaintHead paintHead = paintHeads.get(book.getPaintId());
            if (paintHead == null) {
                return;
            }
            // The reader's page index is 1-based while getPage is 0-based, so page 3 is looked up
            // at index 2.
            CartoonPaintHead.Page pageBean = paintHead.getPage(book.getPageIndex() - 1);
            if (pageBean == null) {
                return;
            }
            pageView.setTag(R.id.tag_key, pageBean);
            pageView.refresh();
        }
    }

    private void showDanmuSuccess() {
        APP.hideProgressDialog();
        APP.showToast(R.string.publish_danmu_success);
        if (editorView != null) {
            editorView.disapear();
        }
    }

    private void reportPayEvent(String action, String value) {
        if (book == null) {
            return;
        }
        BehaviorLogger.logEvent("cartoon_pay", "\u6f2b\u753b\u4ed8\u8d39\u9875",
                "" + book.getBookId(), action, value);
    }

    // 非会员且无本地资产时，延迟弹出会员引导
    private boolean checkLandscapeVip() {
        // Landscape is allowed for VIP or privileged users, or when this book is an asset.
        // Otherwise the VIP dialog is posted 300 ms later, and false is returned straight away.
        boolean allowed = TtsFreeDurationManager.getInstance().isVipOrPrivileged(false);
        if (!allowed) {
            allowed = bookVip;
        }
        if (!allowed) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("event_source_detail", "book_transverse");
                    TtsFreeDurationManager.getInstance().showVipDialog(0, false, -1, bundle);
                }
            }, 300L);
        }
        return allowed;
    }

    private void bindFeePage(CartoonPageView view) {
        if (view == null) {
            return;
        }
        updatePageInfo((CartoonPaintHead.Page) view.getTag(R.id.tag_key));
        view.bindFeeInfo(cartoonHelper, this);
        // Orientation comes from the fee info's read type, and nextPageView remembers the last
        // page view bound to fee info.
        boolean portrait = CartoonHelper.isPortraitType(cartoonHelper.mReadType);
        applyOrientation(portrait);
        view.updateOrientation(portrait, cartoonHelper);
        nextPageView = view;
    }

}
