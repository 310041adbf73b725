package com.torbedor.iReader.read.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.fragment.app.FragmentActivity;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.ad.ui.AdRedPacketDialog;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.core.ebk3.ChapDownloadListener2;
import com.torbedor.iReader.core.ebk3.ChapDownloadProgress;
import com.torbedor.iReader.core.ebk3.EBK3ChapDownloadKey;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.core.serializedEpub.bean.IxbeBexFeeInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.ParagraphExpressionManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.Ebk3Book;
import com.torbedor.iReader.read.Book.ReadBookDbImpl;
import com.torbedor.iReader.read.Book.SerializedEpubBook;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ParagraphCoinTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.TaskReportFetcher;
import com.torbedor.iReader.read.task.TaskResultCallback;
import com.torbedor.iReader.task.gold.view.ReadTTSButtonLayout;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.net.HttpChannel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.ads.TtsTimeDialogManager;
import app.ixbebex.FeeDispatcher;
import app.ixbebex.ReadOrderTaskManager;
import app.privilege.TtsFreeDurationManager;
import app.push.UrlBuilder;
import app.reading.net.WatchRewardRequester;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver
.EpubFontSwitchObserver,
        BookBrowserCallback, JNIEventCallback, JNITokenLoader {

    public LayoutCore layoutCore;

    /** 书籍实体 */
    public BaseBook book;

    private int readMode = 1;
    private FrameLayout rootLayout;
    /** 夜间遮罩容器（包住 bookView） */
    private NightShadowBookBrowserFrameLayout nightShadowLayout;
    public BookView bookView;
    private PageController pageController;
    Activity_BookBrowser_TXT activity;
    private int chapterIndex = -1;
    private int lastPageIndex = -1;
    private Time time = new Time();


    HighLighter highLighter;

    IdeaManager ideaManager;

    /** 点评管理器 */
    private ParagraphExpressionManager ideaManager2;

    BaseTask bookLoader;

    ConfigChangeListener chapterMark;
    private JNIAdItemCallback adItemCallback;
    boolean needReload;

    private TtsTimeDialogManager bookAdManager = new TtsTimeDialogManager();
    private String bookName;
    String bookId;
    private String bookFormat;
    private ReadTTSButtonLayout ttsButtonLayout;
    private boolean isActive;
    private boolean hasNavigated;
    int chapterIndex3 = -1;
    private boolean isAutoReading;
    private boolean hasRelation;
    private Rect pageRect;
    private int newChapterCount;
    private ReadDurationTracker readTimer;
    private long readStartTime;
    /**
     * 阅读的时长
     */
    public long readDuration;
    private float dragOffset;
    private long lastPushRequestTime;
    private TaskReportFetcher coinTask;


    final void openMoreReportDialog() {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = getBookName();
        data.page_key = getBookIdString();
        data.cli_res_type = "report";
        data.cli_res_name = "";
        data.block_id = "window";
        data.block_pos = "查看更多弹窗";
        Util.clickEvent(data);
        Map<String, String> params = new HashMap<>();
        params.put("obid", getBookIdString());
        params.put("chapterId", String.valueOf(getCurrentChapterIndex()));
        params.put("obtype", "common");
        params.put("source", "book");
        String url = URL.appendURLParam(URL.URL_BOOK_REPORT2 + Util.getSortedParamStr(params));
        PageRouter.startPageInternal(true, getActivity(), url, null, -1, true);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "");
            jsonObject.put("page", getFragmentScreenName());
            jsonObject.put("content", "");
            jsonObject.put("item_id", getBookKey());
            SensorsDataHelper.trackWithPageCheck("click_Item", jsonObject);
        } catch (Exception e) {
        }
    }

    private void requestPushReward() {
        if (!hasBookId()) {
            LOG.D("push_reward_request", "不是奖励金币类型push开书，不需要请求");
            return;
        }
        if (this.lastPushRequestTime > 0L) {
            LOG.D("push_reward_request", "本次开书已经发起过请求了");
            return;
        }
        lastPushRequestTime = PluginRely.getServerTimeOrPhoneTime();
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new PushRewardListener(this));
        String url = new StringBuilder(URL.URL_REWARD_PUSH_COIN).append(bookFormat).toString();
        url = URL.appendURLParam(url);
        Map<String, String> params = new HashMap<>();
        params.put("", PluginRely.getUserName());
        BaseAccountHandler.signWithUrl(url, params);
        String query = UrlBuilder.buildQuery(params, "");
        final String finalUrl = url + "&" + query;
        LOG.D("push_reward_request", "" + finalUrl);
        channel.getUrlString(finalUrl);
    }

    private void downloadRemainingChapters() {
        BookItem bookItem = book.getBookItem();
        int bookId = bookItem.mBookID;
        boolean isDownloading = false;
        if (bookItem.mType == 24) {
            isDownloading = ReadOrderTaskManager.getInstance().hasTask(SerializedEpubHelper.ixbeBexTaskKey1(bookId
                    + ""));
            if (!isDownloading) {
                isDownloading = ReadOrderTaskManager.getInstance().hasTask(SerializedEpubHelper.ixbeBexTaskKey2(
                        bookId + ""));
            }
        } else {
            isDownloading = EBK3ChapDownloadKey.getInstance().isKeyDownloading(bookItem.mFile);
        }
        if (isDownloading) {
            APP.showToast(R.string.chap_download_ing);
        } else {
            APP.showToast("");
            if (book instanceof Ebk3Book || book instanceof SerializedEpubBook) {
                // 从当前章起找到第一个缺失的章节
                int chap = book.getCurChapIndex();
                while (chap < book.getChapterCount()) {
                    if (bookItem.mType == 24) {
                        if (((SerializedEpubBook) book).isCatalogMissing(chap)) {
                            break;
                        }
                    } else {
                        if (((Ebk3Book) book).isChapterMissing(chap)) {
                            break;
                        }
                    }
                    chap++;
                }
                chap++;
                if (bookItem.mType == 24) {
                    int autoChapNum = bookAdManager.getDownloadChapterNum();
                    IxbeBexFeeInfo feeInfo = new IxbeBexFeeInfo();
                    feeInfo.bookId = bookId;
                    feeInfo.bookName = bookItem.mName;
                    feeInfo.startIndex = chap;
                    feeInfo.hasToken = layoutCore.getBookProperty().bookHasToken();
                    if (!shouldBlockReading(false)) {
                        feeInfo.onlyEndIndex = feeInfo.startIndex + ((autoChapNum > 0) ? (autoChapNum - 1) : 0);
                    }
                    String strKey = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + bookId);
                    FeeDispatcher.getInstance().dispatchIxbeBexByUrl(1, strKey, feeInfo,
                            getChapterPageState(), getChapDownloadListener());
                } else {
                    EBK3ChapDownloadKey.getInstance().setProgressListener(new ChapDownloadListener2() {

                        @Override
                        public void onEventProgress(ChapDownloadProgress pack, boolean isEnd) {
                            showChapDownloadResult(isEnd);
                        }
                    });
                    EBK3ChapDownloadKey.getInstance().downloadKey(bookId, chap, bookItem.mFile, book.getChapterCount());
                }
            }
        }
    }

    private void fadeOutPageSnapshot(final Runnable onDone) {
        Bitmap bgBitmap = layoutCore.getBgBitmap();
        Bitmap fontBitmap = layoutCore.getFontBitmap();
        if (bgBitmap == null || fontBitmap == null) {
            if (onDone != null) {
                onDone.run();
            }
            return;
        }
        final ImageView bgView = new ImageView(getActivity());
        final ImageView fontView = new ImageView(getActivity());
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        fontView.setScaleType(ImageView.ScaleType.FIT_XY);
        bgView.setImageBitmap(bgBitmap);
        fontView.setImageBitmap(fontBitmap);
        int index = nightShadowLayout.indexOfChild(bookView);
        nightShadowLayout.addView(bgView, index + 1, new FrameLayout.LayoutParams(-1, -1));
        nightShadowLayout.addView(fontView, index + 2, new FrameLayout.LayoutParams(-1, fontBitmap.getHeight()));
        // 延时100毫秒后执行回调，并将截图层淡出移除
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onDone != null) {
                    onDone.run();
                }
                ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float a = (Float) animation.getAnimatedValue();
                        bgView.setAlpha(1 - a);
                        fontView.setAlpha(1 - a);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                BookSHUtil.removeFromParent(bgView);
                                BookSHUtil.removeFromParent(fontView);
                            }
                        });
                    }
                });
                animator.setDuration(250);
                animator.start();
            }
        }, 100);
    }

    private void saveBookToBundle(Bundle bundle) {
        if (book != null && book.getBookItem() != null) {
            IdeaDialog.putBookInfo(bundle, String.valueOf(book.getBookItem().mBookID), book.getBookItem().mName);
        }
    }


    private long getConfigTimeMillis(ConfigItem config) {
        if (config == null) {
            return 0L;
        }
        return config.getTime() * 1000L;
    }

    /**
     * 开书后的阅读器初始化
     * 注册事件/触控/按键，并拉取各项配置与数据
     */
    private void initReader() {
        layoutCore.setTokenLoader(BookBrowserFragment.this);

        if (!isValidValue(getBookKey())) {
            loadChapterAd();
        }
        chapterIndex3 = layoutCore.getChapIndexCur() + 1;
        if (ideaManager != null) {
            ideaManager.destroy(chapterIndex3);
        }
        if (ideaManager2 != null) {
            ideaManager2.recycle();
        }
        //初始化点评相关
        ideaManager = new IdeaManager(book.getBookItem());
        ideaManager2 = new ParagraphExpressionManager(book.getBookItem());
        ideaManager2.setChapterListener(mPresenter);
        ideaManager.setGroupMode(isSerializedBook() && !book.isFineBook());
        if (highLighter != null) {
            highLighter.recycle();
            highLighter = null;
        }
        initHighLighter();
        ideaManager.loadIdeas(chapterIndex3, chapterMark);
        //设置预取并加载章节点评
        ideaManager2.prefetchChapters(chapterIndex3);

        setBookPageIndex(book.getCurChapIndex());

        initTouchListener();
        initVolumeKeyListener();
        pageController = new PageController(activity, bookView, highLighter, layoutCore, book);
        if (book instanceof ReadBookDbImpl && ((ReadBookDbImpl) book).getPatchCallback() != null) {
            ((ReadBookDbImpl) book).getPatchCallback().bindLayout(layoutCore);
            ((ReadBookDbImpl) book).getPatchCallback().reset();
            ((ReadBookDbImpl) book).getPatchCallback().setDrawListener(this);
        }
        BookItem bi = book.getBookItem();
        if (bi != null && bi.mBookID != 0 && !FILE.isExist(bi.mCoverPath)) {
            String url = URL.URL_COVER_DOWNLOAD + bookId;
            url = URL.appendURLParam(url);
            String file = PATH.getCoverPathName(bi.mFile);
            VolleyLoader.getInstance().get(url, file, null);
        }
        mPresenter.initBookInfo();
        mPresenter.setBookOpened(true);

        readTimer.setBookId(bookId).setFilePath(getBookFilePath());
        final String chapId = String.valueOf(getCurrentChapterIndex());
        readTimer.addChapterId(chapId);

        if (book != null && book.getBookItem() != null && book.getBookItem().mNewChapCount > 0) {
            newChapterCount = book.getBookItem().mNewChapCount;
            layoutCore.setNetMaxChapterIndex(book.getBookItem().mNewChapCount);
        }
        if (book != null && book.getBookItem() != null && !book.isFineBook() && book.getBookItem().mBookID != 0 && book
                .getBookItem().mBookOverStatus == 0) {
            checkUpdateNotify();
        }

        mPresenter.loadBookDetail(getBookIdString(), false);
        mPresenter.loadReadConfig();

        this.requestQuitRecommend();
        loadReadPermission();
        //push收到奖励金币请求接口
        requestPushReward();
        rootLayout.postDelayed(new FragmentRunnable(this), isDelayedLoad() ? 5000L : 2000L);

        this.readDuration = this.readTimer.getCurBookTodayDuration();
        layoutCore.setAdItemCallback(adItemCallback);

        submitReadTask(true);
        releaseCache();

        this.checkPopupTrigger(readTimer.curBookTodayReadDurationBeginReport, true);
        if (ttsButtonLayout != null) {
            ttsButtonLayout.setBookInfo(getBookIdString(), getTtsChapterIndex());
            ttsButtonLayout.updateState();
        }
        Proxy adProxyV5 = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        if (adProxyV5 != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "COMMAND_OPEN_BOOK_SUCCESS");
            bundle.putString("book_id", getBookKey());
            adProxyV5.transact(bundle, null);
        }
        ReadTaskManager.getInstance().requestThirtyTask(true, null);
    }


    final boolean isSerializedBook() {
        return book != null && book.getBookItem() != null && book.getBookItem().mType == 24;
    }

    /**
     * 上报菜单项点击
     *
     * @param name
     */
    private void reportItemClick(String name) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "Item");
            jsonObject.put("position", "");
            jsonObject.put("content", "");
            jsonObject.put("item_id", getBookId2());
            jsonObject.put("chapters_id", getCurrentChapterIndex());
            jsonObject.put("button", name);
            SensorsDataHelper.trackWithPageCheck("click_Item", jsonObject);
        } catch (Exception e) {
        }
    }

    private void receiveReadCoin(String autoId, String explorePar) {
        if (PluginRely.inQuickClick()) {
            return;
        }
        ParagraphCoinTask config = ReadTaskManager.getInstance().getParagraphTask();
        if (config == null) {
            postDelayedTask();
            return;
        }
        //段末任务
        boolean rewarded = !ReadTaskManager.getInstance().isParagraphRewarded(getBookKey(), autoId, explorePar);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "");
            jsonObject.put("strategy_id", config.strategyId);
            jsonObject.put("get_status", rewarded ? "success" : "fail");
            SensorsDataHelper.trackWithPageCheck("click_read_content", jsonObject);
            LOG.APM_D("coin_paragraph_end", "" + jsonObject.toString());
        } catch (Exception e) {
        }

        if (!rewarded) {
            //show coin toast
            APP.showToast("");
            return;
        }
        if (!PluginRely.isLoginSuccess()) {
            //去登录
            Bundle b = new Bundle();
            b.putString("loginTriggerPosition", "");
            MineRely.login(getActivity(), b, null);
        } else {
            //执行领金币动作
            if (coinTask == null) {
                coinTask = new TaskReportFetcher(new TaskResultCallback() {
                    @Override
                    public void onFail(String msg) {
                        APP.showToast(TextUtils.isEmpty(msg) ? APP.getString(R.string.coin_task_receive_error_default) : msg);
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        ReadTaskManager.getInstance().parseParagraphTask(jsonObject);
                        if (jsonObject == null) {
                            APP.showToast(R.string.coin_task_none_default);
                        } else {
                            // 获取后台返回的金币数，大于0时打开领取弹窗
                            final int goldNum = jsonObject.optInt("gold_num");
                            final boolean gold_clod_receive = jsonObject.optBoolean("receive_lock");
                            final int rewardCD = jsonObject.optInt("remain_interval_time");
                            final int rewardCDTime = Math.max(1,rewardCD);
                            if (goldNum > 0) {

                                if (mPresenter != null && mPresenter.isViewAttached()) {
                                    if (!gold_clod_receive) {
                                        ReadTaskManager.getInstance().recordParagraphRewarded(getBookKey(),
                                                coinTask.getTaskId(), coinTask.getTaskName());
                                        postDelayedTask();
                                    }

                                    final FragmentActivity activity = getActivity();
                                    if (activity != null && !activity.isFinishing()) {
                                        AdUtil.isCanShowGlobalDialogAd(activity, new AdUtil.GlobalDialogAdJudgeListener() {
                                            @Override
                                            public void judgeCanShow(boolean isCanShow, IAdView adView) {
                                                if (isCanShow) {
                                                    if (!gold_clod_receive) {
                                                        AdUtil.showGlobalAdDialogAd(adView, activity, goldNum, "", null);
                                                    } else {
                                                        AdUtil.showGlobalAdDialogAd(adView, activity, goldNum, rewardCDTime+"", "冷却时间段红包",null);
                                                    }
                                                } else {
                                                    if (!gold_clod_receive) {
                                                        AdRedPacketDialog.show(activity, goldNum + "");
                                                    } else {
                                                        APP.showToast("再读1章可开启红包");
                                                    }
                                                }
                                            }
                                        });

                                    }
                                }
                            }
                        }
                    }
                });
            }
            coinTask.setTaskInfo(autoId, explorePar);
            coinTask.fetch(1021, -1);
        }
    }

    private void requestChapter(String bookId2, int chapOrder) {

        String uniqueKey = "" + this.bookId + chapOrder;
        ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(uniqueKey);
        WatchRewardRequester watchRewardRequester = new WatchRewardRequester();
        watchRewardRequester.requestWatchReward(
                WatchRewardRequester.buildSaveParams(bookId2, getBookIdString(), chapOrder,0, mPresenter
                        .feeType, false),
                new RewardCallback(this, chapOrder));


    }

    private void releaseCaches() {
        TtsFreeDurationManager.resetReadLayout();
        TtsFreeDurationManager.getInstance().resetScreenSettings();
    }

    // Helper method to get theme color tag
    private String getThemeColorTag(int color, boolean isActivity, String actColor) {
        if (PluginRely.getEnableNight()) {
            return "night";
        } else if (isActivity) {
            return actColor;
        } else {
            return Integer.toHexString(color);
        }
    }

    private void updateFullscreenBackground() {
        float i = 1.89F;
        if (activity.isScreenPortrait() && !((float) lastPageIndex * 1.0F / (float) chapterIndex >= i)) {
            layoutCore.setForceFullscreenBgContainLayout(false);
        } else {
            layoutCore.setForceFullscreenBgContainLayout(true);
        }
    }

    //--------------------------------- inner class -----------------------------------------//


    /**
     * 开书后延时发送开始阅读事件
     */
    private static class FragmentRunnable implements Runnable {
        public WeakReference<BookBrowserFragment> fragmentRef;

        public FragmentRunnable(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            BookBrowserFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.sendStartReadEvent();
            }

        }
    }
}
