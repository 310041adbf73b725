/*
 * Drives the reading screen's fragment: it turns cached chapter orders into HTML for paid-chapter
 * preview pages and chapter unlock pages, fills template files read from the cover directory, and
 * calls the network for TTS support, comment permission, preview text and purchase actions. The
 * static FEE_ORDER_CACHE, keyed by book id plus 1-based chapter number, is shared by getFeeHtml,
 * buildFeeBottomHtml, isLockedOrder, refreshFeeChapter and loadChapterPreRead, so a stored preview
 * shows up on the next page build. Account changes, registered in onCreate and dropped in
 * onDestroy, refresh the page, reset the view's order state and re-check comment permission. Ad
 * views are driven through Bundle "transact_command" requests.
 */
package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadHelper;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.core.serializedEpub.bean.FeeButton;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderRechargeBean;
import com.torbedor.iReader.idea.ParagraphExpressionManager;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.BookDetailBean;

import app.gold.ContinueReadCoinManager;
import app.reading.net.BookDetailFetcher;
import event.EventIds;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.bean.ResponseBean;
import com.torbedor.iReader.read.TtsNew.bean.ResponseVoiceBean;
import com.torbedor.iReader.read.TtsNew.utils.TTSVoiceCacheUtils;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.chap.ChapterRetentionCache;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.TemplateUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.VipBean;
import com.torbedor.iReader.ui.fetcher.VipFetcher;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import app.ads.EcpmLockManager;
import app.ads.RetainUsersManager;
import app.reading.net.ReadFeeLoader;
import app.voice.cache.RelateTingLoader;
import app.voice.cache.VoiceCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 书阅读页面的presenter
 */
public class BookBrowserPresenter extends FragmentPresenter<BookBrowserFragment> implements ParagraphExpressionManager.ChapterEmojiListener, IAccountChangeCallback {

    public static final String TAG = "BookBrowserPresenter";

    public static final int INVALID_ID = -1;
    public static final int INVALID_INDEX = -2;
    public static final String FEE_RELOAD_ACTION = "fee_reload";                    // 收费页重新加载
    public static final String AD_BUTTON_HREF = "ad_button_href";
    public static final String CHAPTER_ORDER_ACTION = "chapter_order";             // 单章购买
    public static final String BATCH_ORDER_ACTION = "batch_order";                 // 批量购买
    public static final String FEE_PREVIEW_LOAD_ERROR = "fee_preview_load_error";
    public static final String API_COMMAND = "api_command";

    public static final String API_POP = "api_pop";

    public static final String HALF_H5 = "half_h5";                                //半屏h5
    public static final String FULL_H5 = "full_h5";                                //全屏h5
    /**
     * When an order's auto-buy switch is off, buildFeeBottomHtml rewrites every AUTO_BUY_CHECK_ON
     * in the template to AUTO_BUY_CHECK_OFF, so the toggle's link carries the off value.
     */
    public static final String AUTO_BUY_CHECK_ON = "auto_buy_check_on";            // 自动购买 打开
    public static final String AUTO_BUY_CHECK_OFF = "auto_buy_check_off";          // 关闭
    /**
     * VIDEO_AD and GET_MB are matched against FeeButton.mType: a VIDEO_AD button is hidden when
     * video is not to be shown, and a GET_MB button triggers the tracking in reportMobaoShow.
     */
    public static final String VIDEO_AD = "video_ad";                              // 看视频
    public static final String GET_MB = "get_mb";                                  // 获取猫薄

    public static final String GO_SIMILAR_BOOK = "go_similar_book";  // 去同类型页
    /**
     * The UNLOCKED_* values start the hrefs built by buildUnlockMap and buildContinueReadMap; some
     * are followed by HREF_SEPARATOR and an order id.
     */
    public static final String UNLOCKED_VIDEO = "unlocked_video";
    public static final String UNLOCKED_COIN = "unlocked_coin";
    public static final String UNLOCKED_OPEN_VIP = "unlocked_open_vip";
    public static final String UNLOCKED_SKIP = "unlocked_skip";
    public static final String UNLOCKED_CONTINUE_READ = "unlocked_continue_read";

    public static final String UNLOCKED_SHORTPATH_OPEN_VIP = "unlocked_shorpath_open_vip";  //  开通小会员
    public static final String UNLOCKED_RECHARGE_TYPE_LEFT = "unlocked_recharge_type_left";  //  购买书币 会员的选项
    public static final String UNLOCKED_RECHARGE_TYPE_RIGHT = "unlocked_recharge_type_right";  //  购买书币 会员的选项


    /**
     * Joins an href action to its arguments, e.g. "unlocked_video" + "@@" + order id + "@@" +
     * video unlock count.
     */
    public static final String HREF_SEPARATOR = "@@";
    /**
     * Values for feeType: MODE_FEE_BUY shows one buy button with the price, MODE_FEE_VIDEO lays
     * out the order's fee buttons, and any other value hides the button container.
     */
    public static final int MODE_FEE_BUY = 10;
    public static final int MODE_FEE_VIDEO = 20;

    /**
     * Set from outside; read by buildFeeBottomHtml and reportMobaoShow. Its default 0 matches
     * neither mode, so it falls into the hidden-buttons branch.
     */
    public int feeType;

    /**
     * 15 * 60 * 1000 = 900000 ms; showCommentTip needs a read duration strictly above this.
     */
    public static final int MIN_READ_DURATION_MS = 15 * 60 * 1000;

    /**
     * When true, getFeeHtml renders a status line or the fitted preview text under the chapter
     * title; when false it shows only the title.
     */
    public boolean useAdaptiveLayout = true;

    public interface ResultCallback {
        void onResult(int result);
    }

    public BookBrowserPresenter(BookBrowserFragment fragment) {
        super(fragment);
    }

    /**
     * Shared by buildFeeBottomHtml and buildUnlockHtml: an exposure event is sent only if more
     * than 500 ms passed since the last one, so rebuilding the same page during a refresh reports
     * once.
     */
    long lastAdClickTime = 0; //避免刷新时 广告重复上报
    // 是否有评论权限
    private volatile boolean commentAuthorized = false;
    // 用于失败重试的变量，分别是当前重试的次数，最大的重试次数
    private int retryCount;
    /**
     * With the stop test retryCount > maxRetryCount, a value of 2 allows one first request plus
     * two retries.
     */
    private int maxRetryCount = 2;

    // 用于标记是否已经开始进行TTS数据的缓存，避免重复开启请求
    private boolean ttsCacheStarted;
    /**
     * Created on the first requestTtsSupport call and reused; its listener keeps the book id of
     * that first call for every retry.
     */
    private HttpChannel voiceChannel;
    /**
     * Chapter list used by getFeeHtml for chapter names; initBookInfo sets it to null so the next
     * fee page reloads it.
     */
    private ArrayList<ChapterItem> chapterItems;
    /**
     * Fee page template read lazily from the cover directory; because the check is
     * TextUtils.isEmpty, an empty read is retried on the next call.
     */
    private String orderTemplate711;
    private String unlockedHtmlTemplate;

    /**
     * VIP info from the last successful fetch; requestVipInfo shows it without refetching until
     * initBookInfo clears it.
     */
    private VipBean vipBean;
    /**
     * Per-book retention data built by initChapterLayout; getChapterRatio falls back to 1 until it
     * exists.
     */
    private ChapterRetentionCache chapterLayout;
    /**
     * Chapter index set by the view; exposure events in buildFeeBottomHtml and buildUnlockHtml
     * fire only when the page being built is for this chapter.
     */
    private int adChapterIndex;

    /**
     * 已显示过书评提示的章节集合
     */
    private Set<Integer> shownCommentChapters = new HashSet<>();

    /**
     * One loader reused for every queryOrder call.
     */
    private ReadFeeLoader orderRequest = new ReadFeeLoader();

    private String coverHtmlTemplate;

    /**
     * Weakly held so the template can be reclaimed; loadUnlockTemplate rereads the file whenever
     * the reference is empty.
     */
    private WeakReference<String> emptyHtmlRef;

    private String contentTemplate;
    private String chapterHtmlTemplate;
    /**
     * 收费章节订单缓存
     */
    public static HashMap<String, ReadOrder> FEE_ORDER_CACHE = new HashMap<>();
    /**
     * Created once by requestVipInfo together with vipLoadListener; both then live as long as the
     * presenter.
     */
    private VipFetcher vipFetcher;
    private VipFetcher.Callback2 vipLoadListener;
    private boolean bookOpened;
    private BookDetailFetcher bookDetailFetcher;
    private BookDetailBean bookDetail;
    private String bookDetailId;

    @Override
    public void onChapterLoaded(int index) {
        if (!isViewAttached()) {
            return;
        }
        // Only a load of the chapter now displayed triggers a page refresh; loads of other
        // chapters are ignored here.
        if (mView.getCurChapterId() == index) {
            mView.refreshCurrentPage();
        }
    }

    public void initChapterLayout(boolean reScan) {
        if (!isViewAttached()) {
            return;
        }
        // Existing retention data is kept across calls unless reScan is set, which rebuilds it for
        // the view's current book id.
        if (chapterLayout == null || reScan) {
            chapterLayout = new ChapterRetentionCache(getView().getIntBookId());
        }
        // The continue-read flags are set on every call, even when the cached retention data is
        // reused.
        ContinueReadHelper.setInReadPage(true);
        ContinueReadHelper.setPending(false);
    }

    public void setAdChapterIndex(int adChapterIndex) {
        this.adChapterIndex = adChapterIndex;
    }

    public void reportReadEvent(String eventName) {
        PluginRely.readReport(eventName, "book");
    }

    public void reportBookshelfClick(BookItem item, int idx, String module) {
        String bid = String.valueOf(item.mBookID);

        HashMap<String, String> map = new HashMap<>();
        map.put("bid", bid);
        map.put("cid", String.valueOf(idx));
        map.put("src", String.valueOf(item.mBookSrc));
        map.put("bookname", item.mName);
        map.put("tg", module);

        // Every click is reported as a "bk" event; the richer click event below is sent only for
        // books whose mBookSrc is 2, with activity_type filled when the shelf marks the book as
        // limit-free.
        BEvent.event("bk", map);

        if (item.mBookSrc == 2) {
            EventMapData mapData = new EventMapData();
            mapData.page_type = "bookshelf";
            mapData.page_name = "书架页";
            mapData.cli_res_type = "bk";
            mapData.cli_res_id = bid;
            mapData.cli_res_name = item.mName;
            SimpleArrayMap ext = new ArrayMap();
            ext.put("book_type", "1");
            ext.put("activity_type", ShelfManager.getInstance().isLimitFree(bid) ? "限免" : "");
            mapData.ext = ext;
            Util.clickEvent(mapData);
        }

    }

    public void requestVipInfo() {
        // Cached info is shown at once; otherwise a fetch for the current book and chapter starts
        // and the result is shown when it arrives.
        if (vipBean == null) {
            if (vipFetcher == null) {
                vipLoadListener = new VipFetcher.Callback2() {
                    @Override
                    public void onLoadSuccess(VipBean vBean) {
                        vipBean = vBean;
                        // The result is stored before posting; showVipBuy runs through the main
                        // handler because it calls into the fragment.
                        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                showVipBuy(vipBean);
                            }
                        });
                    }

                    @Override
                    public void onLoadFail() {
                        // On failure showVipBuy(null) makes the view go to onPackOrder(0).
                        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                showVipBuy(null);
                            }
                        });
                    }
                };
                vipFetcher = new VipFetcher(vipLoadListener);
            }
            vipFetcher.fetch(getBookId(), getViewChapterId());
        } else {
            showVipBuy(vipBean);
        }
    }

    public List<JNIChapterPatchItem> getChapterPatchItems(IAdView ad) {
        List<JNIChapterPatchItem> data = null;
        Bundle request = new Bundle();
        request.putString("transact_command", "get_html");
        if (ad != null) {
            // The ad is asked for its HTML through a "get_html" transact; a null ad, a null result
            // or absent "param_html" bytes all yield null rather than an empty list.
            Bundle result = ad.transact(request, null);

            if (result != null) {
                byte[] mData = result.getByteArray("param_html");
                if (mData != null) {
                    data = new ArrayList<>();
                    data.add(new JNIChapterPatchItem("", "", mData));
                }
            }
        }
        return data;
    }

    public JNIHtmlItem getAdHtmlItem(IAdView ad) {
        JNIHtmlItem item = null;
        Bundle request = new Bundle();
        request.putString("transact_command", "get_html");
        if (ad != null) {
            Bundle result = ad.transact(request, null);
            // Unlike getChapterPatchItems, any non-null result produces an item, whose htmlData
            // may still be null when "param_html" is absent.
            if (result != null) {
                item = new JNIHtmlItem();
                item.htmlPath = "";
                item.htmlData = result.getByteArray("param_html");
            }
        }
        return item;
    }

    public float getChapterRatio(int index) {
        // 1f is returned until initChapterLayout has built the cache.
        if (chapterLayout == null) {
            return 1f;
        }
        return chapterLayout.getRetention(index);
    }

    /**
     * The view's current chapter id as text, used for the VIP fetch and the share link.
     */
    public String getViewChapterId() {
        return String.valueOf(getView().getCurChapterId());
    }

    /**
     * 填充广告服投放的orderId
     */
    private String fillOrderAdIds(String bookId, int chapterId, ReadOrder order, boolean isScreenHor, boolean isScreenMode, String content) {
        // The result depends only on order and chapterId: 1026 for a valid lock order in give
        // status, 1025 for any other valid lock order, 1024 otherwise.
        int orderId;
        if (isValidLockOrder(order)) {
            if (order.lockInfo.isGiveStatus()) {
                orderId = 1026;
            } else {
                orderId = 1025;
            }
        } else {
            orderId = 1024;
        }
        // String.replace is literal, so both placeholders are replaced at every occurrence in the
        // content.
        content = content.replace("$$orderAdId$$", String.valueOf(orderId));
        content = content.replace("$$chapterIndex$$", String.valueOf(chapterId));
        return content;
    }

    public JNIHtmlItem getFeeHtml(String bookId, int typeId) {
        // Orders are cached under the book id concatenated with the 1-based chapter number, so
        // book "123" with typeId 4 looks up key "1235".
        ReadOrder order = FEE_ORDER_CACHE.get(bookId + (typeId + 1));
        LOG.I("GZGZ_FEE", "getFeeHtml readOrder=" + (order == null ? "null" : order.toString()));
        // mIsVLayout, a screen direction of 1 and two-page mode decide the preview height and the
        // vipIsLeft and topPadding values below.
        boolean isScreenHor = ConfigMgr.getInstance().getReadConfig().mIsVLayout;
        boolean isScreenMode = ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1;
        boolean isScreenHorL = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
        String contentHtml;
        float renderHeight;
        boolean vipIsLeft;
        int topPadding;
        if (TextUtils.isEmpty(orderTemplate711)) {
            orderTemplate711 = Util.readString(PATH.getCoverDir() + "order_711.xhtml");
        }
        contentHtml = orderTemplate711;
        // Worked cases: with mIsVLayout false and direction not 1 neither test holds and two-page
        // mode is not used, so renderHeight is the display height, vipIsLeft true and topPadding
        // 30; with mIsVLayout true and direction not 1 the first test holds, giving the display
        // width and topPadding 0.
        if ((isScreenHor && !isScreenMode) || (!isScreenHor && isScreenMode && !isScreenHorL)) {
            vipIsLeft = false;
            topPadding = 0;
            renderHeight = DeviceInfor.DisplayWidth();
        } else {
            if (isScreenMode && isScreenHorL) {
                // In two-page mode with direction 1, vertical layout uses 40% of the height, e.g.
                // 0.4 * 2400 = 960 px, otherwise the full width.
                renderHeight = isScreenHor ? DeviceInfor.DisplayHeight() * 0.4f : DeviceInfor.DisplayWidth();
                vipIsLeft = false;
            } else {
                renderHeight = DeviceInfor.DisplayHeight();
                vipIsLeft = true;
            }
            topPadding = 30;
        }

        // This template is only used to lay out the preview text; the visible page is built from
        // orderTemplate711.
        if (TextUtils.isEmpty(contentTemplate)) {
            contentTemplate = Util.readString(PATH.getCoverDir() + "order_content.xhtml");
        }
        String readerContent = contentTemplate;
        JNIHtmlItem item = new JNIHtmlItem();
        item.htmlPath = "";
        try {
            // The chapter list is fetched once and kept until another book is opened. If the
            // book's chapter list changes later, the stale list is still used.
            if (chapterItems == null) {
                // Loaded once per book; on null the view is told the chapter list is invalid and
                // no page is built.
                chapterItems = mView.book.loadChapters(false);
            }
            if (chapterItems == null) {
                getView().setChapterListInvalid(true);
                return null;
            }
            // 加入章节名
            String chapterName = "";
            // typeId is 0-based here; an index outside the list throws, and the catch below turns
            // that into a null result.
            String name = chapterItems.get(typeId).mName;
            if (!TextUtils.isEmpty(name)) {
                chapterName = name;
            }

            if (useAdaptiveLayout) {
                String backgroundColor = "#80313131";
                String contentText = "";
                // No cached order, or an order whose preview is not loaded yet, shows the title
                // and a status line colored with the font color at alpha 7F (a fixed color at
                // night), with ad tags removed.
                if (order == null || TextUtils.isEmpty(order.mPreReadValue)) {
                    String color = Integer.toHexString(mView.configChanger.getRenderConfig().getFontColor());
                    String hintColor = "#" + Util.colorChangeAlpha(color, "7F");
                    String invalidText = "<p class=\"error_hint\" style=\"width:100%;height:" + topPadding
                            + "%;text-align:center;vertical-align: middle;color:" + (PluginRely.getEnableNight() ? backgroundColor : hintColor) + ";"
                            + "font-size: 12px;\">" + APP.getString(R.string.dealing_tip) + "</p>";
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("<h1 class=\"text-title-1\">").append(chapterName).append("</h1>")
                            .append(invalidText);
                    // quoteReplacement keeps '$' and '\' in the inserted HTML literal; without it
                    // replaceAll would read them as group references.
                    contentText = contentHtml.replaceAll("book_content", Matcher.quoteReplacement(buffer.toString()));
                    contentText = removeAdTags(contentText);

                } else if (order.mPreReadValue == FEE_PREVIEW_LOAD_ERROR) {
                    // A failed preview load shows the title and three links (text, button and
                    // image) that all point to "fee_reload"; the button colors come from
                    // buildButtonColorMap.
                    String clickText = "<p class=\"error_hint\" style=\"width:100%;margin-top:" + topPadding
                            + "%;text-align:center;vertical-align: middle;\"><a href=\"fee_reload\" style=\"color:"
                            + (PluginRely.getEnableNight() ? backgroundColor : "#80333333") + ";font-size: 12px;\">"
                            + APP.getString(R.string.idea_loading_fail) + "</a></p>";
                    StringBuffer loadBuffer = new StringBuffer();
                    loadBuffer.append("<div class=\"wrap_fixed_font_size\">")
                            .append("<h1 class=\"text-title-1\">").append(chapterName)
                            .append("</h1>").append(clickText)
                            .append("<div class=\"reload_button\">")
                            .append("<a class=\"button-content\" href=\"fee_reload\">")
                            .append("<p class=\"button_yellow\">重新连接</p>").append("</a>")
                            .append("<div class=\"reload_btn_bg_image\">")
                            .append("<a href=\"fee_reload\"><img class=\"reload_btn_bg\" alt=\"\" src=\"")
                            .append(PATH.getCoverDir()).append("order_btn_bg\" width=\"100%\"/></a>")
                            .append("</div>").append("</div>").append("</div>");
                    contentText = contentHtml.replaceAll("book_content", Matcher.quoteReplacement(loadBuffer.toString()));
                    contentText = removeAdTags(contentText);
                    contentText = TemplateUtil.fill(contentText, buildButtonColorMap());

                } else {
                    // htmlData temporarily holds the full preview so mLayoutCore can measure it;
                    // it is overwritten with the final page before returning.
                    item.htmlData = readerContent
                            .replace("chapatername", chapterName)
                            .replaceAll("book_content", Matcher.quoteReplacement(order.mPreReadValue)).getBytes("utf-8");

                    // Two-page mode with direction 1 uses the New extraction; both receive
                    // renderHeight as the height to fill.
                    String prefix;
                    if ((isScreenMode && isScreenHorL)) {
                        prefix = mView.mLayoutCore.extractHtmlContentAboveNew(item, (int) renderHeight);
                    } else {
                        prefix = mView.mLayoutCore.extractHtmlContentAbove(item, (int) renderHeight);
                    }
                    if (!TextUtils.isEmpty(prefix)) {
                        // The first extracted line becomes the title and the rest body paragraphs;
                        // an empty extraction falls back to the title alone.
                        prefix = toParagraphHtml(prefix, true);
                        contentText = contentHtml.replaceAll("book_content", Matcher.quoteReplacement(prefix));
                    } else {
                        contentText = contentHtml.replaceAll("book_content", Matcher.quoteReplacement("<h1 class=\"text-title-1\">" + chapterName + "</h1>"));
                    }
                }
                // Both branches fill $$orderAdId$$ and $$chapterIndex$$, the latter with typeId,
                // before the page is encoded as UTF-8.
                contentHtml = fillOrderAdIds(getBookId(), typeId, order, vipIsLeft, isScreenHor, contentText);
            } else {
                contentHtml = fillOrderAdIds(getBookId(), typeId, order, isScreenHor, vipIsLeft, contentHtml);
                contentHtml = contentHtml.replaceAll("book_content", Matcher.quoteReplacement("<h1 class=\"text-title-1\">" + chapterName + "</h1>"));
            }
            item.htmlData = contentHtml.getBytes("UTF-8");
            return item;

        } catch (Exception e) {
            // Any failure while building, including encoding or index errors, makes the method
            // return null.
            e.printStackTrace();
            return null;
        }
    }

    private String toParagraphHtml(String source, boolean addTitleClass) {
        // Returns null for null or empty input and an empty string when every line is blank.
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        String[] sourceStrArray = source.split("\n");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < sourceStrArray.length; i++) {
            if (TextUtils.isEmpty(sourceStrArray[i])) {
                continue;
            }
            // Example with addTitleClass: "A\n\nB" gives "<h1 class=\"text-title-1\">A</h1><p
            // class=\"bodytext\">B</p>"; without it both lines become bodytext paragraphs.
            if (addTitleClass && sb.length() <= 0) {
                sb.append("<h1 class=\"text-title-1\">");
                sb.append(sourceStrArray[i]);
                sb.append("</h1>");
            } else {
                sb.append("<p class=\"bodytext\">");
                sb.append(sourceStrArray[i]);
                sb.append("</p>");
            }
        }
        return sb.toString();
    }

    public boolean isFeeEnabled() {
        BookBrowserFragment fragment = getView();
        // Without an attached fragment, fees count as disabled.
        if (fragment != null) {
            return fragment.isFeeEnabled();
        }
        return false;
    }

    /**
     * 构建收费页底部的购买模块
     */
    private String buildFeeBottomHtml(String templateHtml, ReadOrder order, boolean isScreenHor, boolean isScreenMode1, int cid) {

        // A price shows only for an available account and a positive charging price, multiplied by
        // 100 and truncated, e.g. 0.35 gives "35" followed by the coins text and a space.
        String price = "";
        if (Account.getInstance().isKenAvailable() && order != null && order.chargingInfo != null && order.chargingInfo.price > 0) {
            price = (int) (order.chargingInfo.price * 100) + APP.getString(R.string.coins) + " ";
        }
        String replace;
        // The ad button appears only when the order carries an ad with both url and name; its href
        // becomes the ad type joined by "@@" to the url.
        if (order != null && order.mFeePreInfo != null && order.mFeePreInfo.mAdInfo != null
                && !TextUtils.isEmpty(order.mFeePreInfo.mAdInfo.mUrl)
                && !TextUtils.isEmpty(order.mFeePreInfo.mAdInfo.mName)) {
            replace = templateHtml.replaceAll("ad_button_is_show", "block")
                    .replaceAll("ad_button_text", order.mFeePreInfo.mAdInfo.mName).
                            replaceAll(AD_BUTTON_HREF, order.mFeePreInfo.mAdInfo.mType + HREF_SEPARATOR + order.mFeePreInfo.mAdInfo.mUrl);
        } else {
            replace = templateHtml.replaceAll("ad_button_is_show", "none");
            // With no ad button, the video-entrance event is sent for the ad chapter, throttled by
            // lastAdClickTime.
            if (adChapterIndex == cid && System.currentTimeMillis() - lastAdClickTime > 500) {
                lastAdClickTime = System.currentTimeMillis();
                ADEvent.adEvent2VideoEntrance("VIDEOFEE");
            }
        }
        String fontColor = Integer.toHexString(mView.configChanger.getRenderConfig().getFontColor());
        String bgColor = "#" + Integer.toHexString(mView.configChanger.getRenderConfig().getBgColor());
        replace = replace.replaceAll("filepath", PATH.getCoverDir());
        replace = replace.replaceAll("fee_page_hint", APP.getString(R.string.book_pre_read_to_be_continued));
        // Night mode uses fixed colors; day mode derives the text colors from the reading font
        // color with alpha 4C, 7F and CC and keeps the plain hex as text_color.
        if (PluginRely.getEnableNight()) {
            replace = replace.replaceAll("text50color", "#80b4b4b4").replaceAll("text_color", "#f7b4b4b4")
                    .replaceAll("#e8554d", "#b4e4ff")
                    .replaceAll("text80color", "#b4b4b4")
                    .replaceAll("text51color", "#33000000");
        } else {
            replace = replace.replaceAll("text30color", "#" + Util.colorChangeAlpha(fontColor, "4C"))
                    .replaceAll("text50color", "#" + Util.colorChangeAlpha(fontColor, "7F"))
                    .replaceAll("text80color", "#" + Util.colorChangeAlpha(fontColor, "CC"))
                    .replaceAll("text_color", "#" + fontColor)
                    .replaceAll("text51color", "#80333333");
        }
        replace = replace.replaceAll("bg_color", bgColor);
        // 横版图片不同
        if (isScreenHor) {
            // The "order_btn_bg" placeholders become image file names; vertical layout uses the _v
            // image and a wider container.
            replace = replace.replaceAll("order_btn_bg", "order_btn_bg_v.png");
            replace = replace.replaceAll("bottom_bottom_container_width", "90%");
        } else {
            replace = replace.replaceAll("order_btn_bg", "order_btn_bg.png");
            replace = replace.replaceAll("bottom_bottom_container_width", "85%");
        }
        if (this.feeType == MODE_FEE_BUY) {
            // Buy mode always shows the container with one top button; without a price its title
            // falls back to the download-chapter text.
            replace = replace.replaceAll("bottom_button_container_is_show", "block");
            if (TextUtils.isEmpty(price)) {
                replace = replace.replaceAll("top_button_title", APP.getString(R.string.book_pre_read_download_chapter));
            } else {
                replace = replace.replaceAll("top_button_title", price + APP.getString(R.string.book_pre_read_full_buy));
            }
            replace = replace.replaceAll("more_chap_is_show", "none");
            replace = replace.replaceAll("left_right_margin", "28");
            replace = replace.replaceAll("pre_price_is_show", "none");
        } else if (this.feeType == MODE_FEE_VIDEO) {
            // visible decides whether a VIDEO_AD button may appear; other button types are shown
            // regardless.
            boolean visible = VideoAdHelper.isShowVideo(mView.getFeeVideoParam(), "VIDEOFEE", this.feeType);
            LOG.I("GZGZ_VIDEO", "付费书，收费页是否显示看视频:" + visible);
            if (isScreenMode1) {
                // Without fee buttons both the button container and the pre-price row are hidden.
                if (order == null || order.mFeePreInfo == null || order.mFeePreInfo.mFeeButtons == null) {
                    replace = replace.replaceAll("bottom_button_container_is_show", "none");
                    replace = replace.replaceAll("pre_price_is_show", "none");
                } else {
                    String style;
                    // Price and balance placeholders are replaced only when the order supplies
                    // them.
                    replace = replace.replaceAll("pre_price_is_show", "block");
                    String priceNew = order.mFeePreInfo.mPrice;
                    if (priceNew != null) {
                        replace = replace.replaceAll("fee_pre_price", priceNew);
                    }
                    String fee_pre_balance = order.mFeePreInfo.mAmount;
                    if (fee_pre_balance != null) {
                        replace = replace.replaceAll("fee_pre_balance", fee_pre_balance);
                    }

                    // Auto-buy off swaps in the night or day unchecked image and flips the toggle
                    // href; auto-buy on uses the checked variant.
                    if (!order.mFeePreInfo.mAutoBuySwitch) {
                        String readFeeAutoBuy2 = PluginRely.getEnableNight() ? "read_fee_auto_buy3.png" : "read_fee_auto_buy5.png";
                        replace = replace.replaceAll("read_fee_auto_buy2.png", readFeeAutoBuy2);
                        replace = replace.replaceAll(AUTO_BUY_CHECK_ON, AUTO_BUY_CHECK_OFF);
                    } else {
                        replace = replace.replaceAll("read_fee_auto_buy2.png", PluginRely.getEnableNight() ? "read_fee_auto_buy4.png" : "read_fee_auto_buy6.png");
                    }

                    // The first fee button fills the top slot: hidden if it is a VIDEO_AD that
                    // must not show, otherwise styled light or normal, titled, and linked through
                    // CHAPTER_ORDER_ACTION. Light buttons set tbtc to the background color (white
                    // at night), normal ones to the font color.
                    if (order.mFeePreInfo.mFeeButtons.length >= 1) {
                        replace = replace.replaceAll("bottom_button_container_is_show", "block");

                        FeeButton feeButton = order.mFeePreInfo.mFeeButtons[0];
                        if (feeButton.mType.equals(VIDEO_AD) && !visible) {
                            replace = replace.replaceAll("top_button_class_is_show", "none");
                        } else {
                            if (feeButton.isLight) {
                                style = replace.replaceAll("top_button_class", "light_button_style");
                                replace = PluginRely.getEnableNight() ? style.replace("tbtc", "#ffffff") : style.replace("tbtc", bgColor);
                            } else {
                                style = replace.replaceAll("top_button_class", "normal_button_style");
                                replace = PluginRely.getEnableNight() ? style.replace("tbtc", "#d7b4b4b4") : style.replace("tbtc", "#" + fontColor);
                            }

                            replace = replace.replaceAll("top_button_class_is_show", "block");
                            replace = replace.replaceAll("top_button_title", feeButton.mName);

                            replace = replace.replaceAll(CHAPTER_ORDER_ACTION, feeButton.mType + HREF_SEPARATOR + feeButton.mUrl);
                        }
                    } else {
                        replace = replace.replaceAll("bottom_button_container_is_show", "none");
                    }

                    // The second fee button fills the batch slot the same way through
                    // "bottom_button_class", "bbtc" and BATCH_ORDER_ACTION.
                    if (order.mFeePreInfo.mFeeButtons.length >= 2) {
                        FeeButton feeButton = order.mFeePreInfo.mFeeButtons[1];
                        if (feeButton.mType.equals(VIDEO_AD) && !visible) {
                            replace = replace.replaceAll("more_chap_is_show", "none");
                        } else {
                            if (feeButton.isLight) {
                                style = replace.replaceAll("bottom_button_class", "light_button_style");
                                replace = PluginRely.getEnableNight() ? style.replace("bbtc", "#ffffff") : style.replace("bbtc", bgColor);
                            } else {
                                style = replace.replaceAll("bottom_button_class", "normal_button_style");
                                replace = PluginRely.getEnableNight() ? style.replace("bbtc", "#d7b4b4b4") : style.replace("bbtc", "#" + fontColor);
                            }

                            replace = replace.replaceAll("more_chap_is_show", "block");
                            replace = replace.replaceAll("fee_page_download_more", feeButton.mName);

                            replace = replace.replaceAll(BATCH_ORDER_ACTION, feeButton.mType + HREF_SEPARATOR + feeButton.mUrl);
                        }
                    } else {
                        replace = replace.replaceAll("more_chap_is_show", "none");
                    }
                }
                // In this layout the side margin is 3 whatever buttons are shown.
                replace = replace.replaceAll("left_right_margin", "3");
            } else {
                // Other layouts: no buttons hides both slots with margin 30; the margin becomes 3
                // when a second button is shown and 30 when there is no second button.
                if (order == null || order.mFeePreInfo == null || order.mFeePreInfo.mFeeButtons == null) {
                    replace = replace.replaceAll("bottom_button_container_is_show", "none");
                    replace = replace.replaceAll("more_chap_is_show", "none");
                    replace = replace.replaceAll("left_right_margin", "30");
                } else {
                    String style;
                    if (order.mFeePreInfo.mFeeButtons.length > 0) {
                        FeeButton feeButton = order.mFeePreInfo.mFeeButtons[0];
                        if (feeButton.mType.equals(VIDEO_AD) && !visible) {
                            replace = replace.replaceAll("top_button_class_is_show", "none");
                        } else {
                            if (feeButton.isLight) {
                                style = replace.replaceAll("top_button_class", "light_button_style");
                                replace = style.replace("tbtc", bgColor);
                            } else {
                                style = replace.replaceAll("top_button_class", "normal_button_style");
                                replace = style.replace("tbtc", "#" + fontColor);
                            }

                            // Here the container is shown only when the first button itself is
                            // shown, unlike the direction-1 layout, which shows it for any first
                            // button.
                            replace = replace.replaceAll("bottom_button_container_is_show", "block");

                            replace = replace.replaceAll("top_button_class_is_show", "block");
                            replace = replace.replaceAll("top_button_title", feeButton.mName);

                            replace = replace.replaceAll(CHAPTER_ORDER_ACTION, feeButton.mType + HREF_SEPARATOR + feeButton.mUrl);
                        }
                    } else {
                        replace = replace.replaceAll("bottom_button_container_is_show", "none");
                    }
                    if (order.mFeePreInfo.mFeeButtons.length > 1) {
                        FeeButton feeButton = order.mFeePreInfo.mFeeButtons[1];
                        if (feeButton.mType.equals(VIDEO_AD) && !visible) {
                            replace = replace.replaceAll("more_chap_is_show", "none");
                        } else {
                            if (feeButton.isLight) {
                                style = replace.replaceAll("bottom_button_class", "light_button_style");
                                replace = style.replace("bbtc", bgColor);
                            } else {
                                style = replace.replaceAll("bottom_button_class", "normal_button_style");
                                replace = style.replace("bbtc", "#" + fontColor);
                            }

                            replace = replace.replaceAll("more_chap_is_show", "block");
                            replace = replace.replaceAll("fee_page_download_more", feeButton.mName);

                            replace = replace.replaceAll(BATCH_ORDER_ACTION, feeButton.mType + HREF_SEPARATOR + feeButton.mUrl);
                            replace = replace.replaceAll("left_right_margin", "3");
                        }
                    } else {
                        replace = replace.replaceAll("more_chap_is_show", "none");
                        replace = replace.replaceAll("left_right_margin", "30");
                    }
                }
            }
        } else {
            // Any other feeType hides the buttons and the pre-price row.
            replace = replace.replaceAll("bottom_button_container_is_show", "none");
            replace = replace.replaceAll("left_right_margin", "3");
            replace = replace.replaceAll("pre_price_is_show", "none");
        }

        if (getView() != null && getView().isAssetBook()) {
            // Books already owned hide the subscription promotion block.
            LOG.I("GZGZ_FEE", "buildFeeBottomHtml 已经是资产，不显示订阅享特权文案");
            replace = replace.replaceAll("ad_recommend_is_show", "none");
        }

        return replace;
    }

    private String removeAdTags(String contentHtml) {
        // The match is greedy, so everything from the first <zy-ad to the last </zy-ad> is
        // dropped, including text between separate ad blocks.
        Pattern reg = Pattern.compile("<zy-ad[^>]*>[\\s\\S]*<\\/zy-ad>");
        Matcher matcher = reg.matcher(contentHtml);
        contentHtml = matcher.replaceAll("");
        return contentHtml;
    }


    /**
     * commentAuthorized is written from HTTP callbacks and read elsewhere; volatile makes each
     * write visible to readers on other threads.
     */
    public boolean isCommentAuthorized() {
        return commentAuthorized;
    }

    public String getBookId() {
        // "0" without a view is the same id loadBookDetail rejects.
        if (getView() == null) {
            return "0";
        }
        return getView().getBookId();
    }

    /**
     * Empty when the view has no book or the book has no item.
     */
    public String getBookName() {
        BaseBook baseBook = (getView().book);
        if (baseBook != null && baseBook.getBookItem() != null) {
            return baseBook.getBookItem().mName;
        }
        return "";
    }


    /**
     * Same key as getFeeHtml: book id followed by chapterId + 1.
     */
    public boolean isLockedOrder(String bookId, int chapterId) {
        ReadOrder order = FEE_ORDER_CACHE.get(bookId + (chapterId + 1));
        if (isValidLockOrder(order)) {
            return true;
        }
        return false;
    }


    /**
     * 判断是否一单一免锁章
     */
    private boolean isValidLockOrder(ReadOrder order) {
        // A lock order needs charging fee type 4 and a LockInfo that reports itself valid.
        if (order != null && order.chargingInfo != null && order.chargingInfo.feeType == 4) {
            LockInfo lockInfo = order.lockInfo;
            if (lockInfo != null && lockInfo.isValid()) {
                return true;
            }
        }
        return false;
    }

    private String loadUnlockTemplate(LockInfo lockInfo) {
        String template, filePath;
        // Give-status orders use the empty template behind the weak reference, others the strongly
        // cached unlocked template; each is read from the cover directory only when missing or
        // empty.
        if (lockInfo.isGiveStatus()) {
            if (emptyHtmlRef == null || TextUtils.isEmpty(emptyHtmlRef.get())) {
                filePath = PATH.getCoverDir() + "order_unlocked_empty.html";
                emptyHtmlRef = new WeakReference<>(Util.readString(filePath));
            }
        } else if (TextUtils.isEmpty(unlockedHtmlTemplate)) {
            filePath = PATH.getCoverDir() + "order_unlocked.html";
            unlockedHtmlTemplate = Util.readString(filePath);
        }
        template = lockInfo.isGiveStatus() ? emptyHtmlRef.get() : unlockedHtmlTemplate;
        return template;
    }

    public void clickAdView(IAdView adView, String key) {
        if (adView != null) {
            // Only a "click_ad" transact is sent; key is not put in the request.
            Bundle request = new Bundle();
            request.putString("transact_command", "click_ad");
            adView.transact(request, null);
        }
    }

    public boolean shouldShowPageAd(AdProxy adProxy, int chapterIndex, int pageIndex, boolean isChapterLastPage, boolean isNextFlip) {
        boolean show = false;
        // Without a proxy no page ad is shown; otherwise the proxy decides from the "PAGES"
        // position and the page context.
        if (adProxy != null) {
            Bundle requst = new Bundle();
            requst.putString("position_id", "PAGES");
            requst.putInt("chapter_index", chapterIndex);
            requst.putInt("page_index", pageIndex);
            requst.putBoolean("is_chapter_last_page", isChapterLastPage);
            requst.putBoolean("is_next_flip", isNextFlip);
            show = adProxy.isShowAd(requst);
        }
        return show;
    }

    /**
     * 首次广告展示，去加载广告和注入参数
     */
    public void loadPageAd(IAdView adView, int chapterIndex, int pageIndex, boolean isChapterLastPage, boolean isNextFlip) {
        if (adView != null) {
            Bundle requst = new Bundle();
            requst.putInt("chapter_index", chapterIndex);
            requst.putInt("page_index", pageIndex);
            requst.putBoolean("is_chapter_last_page", isChapterLastPage);
            requst.putBoolean("is_next_flip", isNextFlip);
            requst.putString("book_id", getBookId());
            requst.putString("book_name", getBookName());
            // Extras, including book id and name, are attached before loadAd is called.
            adView.setExtras(requst);
            adView.loadAd();
        }
    }

    /////////////////////////////////////////////tts //////////////////////////////////////////

    public void cacheTtsVoices() {
        if (!isViewAttached()) {
            return;
        }
        int bookId = getView().getIntBookId();
        // Only positive book ids are queried.
        if (bookId <= 0) {
            if (PluginRely.isDebuggable()) {
                LOG.E("TTSVoiceCacheUtils", "外界传入的缓存tts模式，bookID 为： " + bookId + " ,不请求");
            }
            return;
        }

        // 避免重复请求
        if (ttsCacheStarted) {
            if (PluginRely.isDebuggable()) {
                LOG.E("TTSVoiceCacheUtils", "已经开始缓存tts，无需重复触发");
            }
            return;
        }
        // The flag is set before the request and nothing here resets it, so later calls return at
        // once; retryCount starts the sequence with the full retry budget.
        ttsCacheStarted = true;
        retryCount = 0;
        requestTtsSupport(bookId);
    }

    /**
     * 请求tts 支持状态和发音人的列表， 失败重试2次
     */
    private void requestTtsSupport(int book) {

        // 判断重试的次数或者如果网络不可用或者当前用户已经从阅读页的主页面退出，就结束当前网络请求
        if (retryCount > maxRetryCount || NetUtil2.isNetInvalid() || !isViewAttached()) {
            // Retrying stops once the limit is passed, the network is down or the view is
            // detached; in those cases nothing is cached.
            if (PluginRely.isDebuggable()) {
                LOG.E("TTSVoiceCacheUtils", "doRealRequest: bookID 为： " + book + " "
                        + "---重试次数是：" + retryCount
                        + " ---当前网络是否可用：" + !NetUtil2.isNetInvalid()
                        + "---当前阅读页是否关闭了：" + !isViewAttached());
            }
            return;
        }
        // The channel and its listener are built once; later calls only issue a new request on it.
        if (voiceChannel == null) {
            voiceChannel = new HttpChannel();
            voiceChannel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel absHttpChannel, int status, Object obj) {
                    switch (status) {
                        // Status 0 counts as a failed attempt and retries at once.
                        case 0:
                            retryCount++;
                            requestTtsSupport(book);
                            break;
                        // Status 5 carries the body text; the attempt is counted first, so a bad
                        // body also uses up a retry.
                        case 5:
                            retryCount++;
                            try {
                                String result = (String) obj;
                                JSONObject response = JSON.parseObject(result);
                                // A non-zero code, or a missing body, retries.
                                if (response == null || response.getIntValue("code") != 0) {
                                    requestTtsSupport(book);
                                    return;
                                }
                                JSONObject bodyTemp = response.getJSONObject("body");
                                if (bodyTemp == null) {
                                    requestTtsSupport(book);
                                    return;
                                }
                                ResponseBean bean = new ResponseBean();
                                bean.setSupport(bodyTemp.getBoolean("support"));
                                bean.setScheme(bodyTemp.getString("scheme"));
                                // A missing or empty voices array leaves the bean without a voice
                                // list; null entries are skipped.
                                JSONArray array = bodyTemp.getJSONArray("voices");
                                if (array != null && !array.isEmpty()) {
                                    ArrayList<ResponseVoiceBean> voiceList = new ArrayList<>();
                                    for (int i = 0, count = array.size(); i < count; i++) {
                                        JSONObject elementTemp = array.getJSONObject(i);
                                        if (elementTemp != null) {
                                            ResponseVoiceBean voiceBean = new ResponseVoiceBean();
                                            voiceBean.setName(elementTemp.getString("name"));
                                            voiceBean.setOffline(elementTemp.getString("offline"));
                                            voiceBean.setVoice(elementTemp.getString("voice"));
                                            voiceBean.setType(elementTemp.getIntValue("type"));
                                            voiceList.add(voiceBean);
                                        }
                                    }
                                    bean.setVoices(voiceList);
                                }
                                if (PluginRely.isDebuggable()) {
                                    LOG.D("TTSVoiceCacheUtils", "请求书籍： " + book + " 成功：-->" + result);
                                }
                                // The parsed result is cached under the book id as text.
                                TTSVoiceCacheUtils.cacheVoiceData(String.valueOf(book), bean);

                            } catch (Exception e) {
                                // A parse failure or a wrongly typed field retries like a network
                                // failure.
                                requestTtsSupport(book);
                            }
                            break;
                    }
                }
            });
        }
        // Signed parameters are sorted and appended to the support URL; vcSupportFlag is always 2
        // and requestFrom is "read".
        Map<String, String> pDataMap = new HashMap<>();
        pDataMap.put("bookId", String.valueOf(book));
        pDataMap.put("packageName", String.valueOf(APP.getPackageName()));
        pDataMap.put("vcSupportFlag", String.valueOf(2));
        pDataMap.put("requestFrom", "read");
        PluginRely.addSignParam(pDataMap);

        String requestUrl = URL.URL_TTS_SUPPORT_STATUS;
        if (PluginRely.isDebuggable()) {
            LOG.D("TTSVoiceCacheUtils", "请求tts发音人：" + book + "--重试次数是：" + retryCount);
        }
        voiceChannel.getUrlString(URL.appendURLParam(requestUrl + Util.getSortedParamStr(pDataMap)));
    }

    public void requestVoiceList(String chapterId, boolean isLocal) {
        RelateTingLoader.getInstance().loadRelated(chapterId, new RelateTingLoader.Callback2() {
            @Override
            public void onSuccess(BookBrowserAudioBean audioBean) {
                // The entry is shown only while the view is attached and has a handler; a failed
                // load shows nothing.
                if (isViewAttached() && getView().getHandler() != null) {
                    getView().showAudioEntry(audioBean, isLocal);
                }
            }

            @Override
            public void onFail() {
            }
        });
    }

    public void playAudioBook(BookBrowserAudioBean audioBean, boolean isLocal) {
        // bookId must be numeric; otherwise parseInt throws before any request.
        int book = Integer.parseInt(audioBean.bookId);
        // Loads the audio book's chapter list from cache first, then network; an error only shows
        // a toast.
        VoiceCache.loadChapterList(26, book, -1, 0, new PluginRely.OnChapterLoadListener() {
            @Override
            public void onError(Exception e) {
                PluginRely.showToast("加载失败，请稍后再试");
            }

            @Override
            public void onFinish(int index, int count, String sortmode, List list) {
                if (!isViewAttached()) {
                    return;
                }
                if (list == null || list.isEmpty()) {
                    return;
                }
                Object chapterAudio = list.get(0);
                // For a local request the first chapter is played and the whole list becomes the
                // playlist; otherwise the playlist is replaced only if the book now playing is
                // this one.
                if (isLocal && chapterAudio instanceof ChapterBean) {
                    ChapterBean audio = (ChapterBean) chapterAudio;
                    PluginRely.play(audio.mBookId, audio.mBookName, audio.mChapterId, audio.mChapterName, audio.mType);
                    PluginRely.setPlaylist(list, audioBean.bookName);
                } else {
                    Bundle bundle = PluginRely.getCurPlayTaskerClub();
                    if (bundle != null && bundle.getInt("mBookId") == book) {
                        PluginRely.setPlaylist(list, audioBean.bookName);
                    }
                }
            }
        }, HttpChannel.CacheMode.CACHE_THEN_NET.getRequstType());
    }

    /**
     * 打开书评页
     */
    private void openCommentPage(int vote) {
        // Opens the comment page for the current book with the given vote; the other bundle values
        // are fixed.
        Bundle bundle = new Bundle();
        bundle.putString("bid", getBookId());
        bundle.putInt("supportEntrance", 8);
        bundle.putInt("key_from_type", 1);
        bundle.putInt("maxCount", 2000);
        bundle.putString("circleId", "");
        bundle.putInt("vote", vote);
        PluginRely.startActivityOrFragmentForResult(getView().getActivity(), PageRouter.getPluginPath("pluginwebdiff_djbookdetail/BookCommentFragmentNew"),
                bundle, 31745, false);
    }

    public void checkCommentAuthority() {
        // A new channel per check; if checks overlap, the last response to arrive sets the flag.
        HttpChannel h = new HttpChannel();
        h.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int what, Object msg) {
                switch (what) {
                    // Status 0 clears the permission without notifying the view.
                    case 0:
                        commentAuthorized = false;
                        break;
                    case 5:
                        JSONObject jo;
                        try {
                            jo = JSON.parseObject(String.valueOf(msg));
                        } catch (Exception e) {
                            jo = null;
                        }
                        // getInteger returns a boxed value. An unparseable body or a missing
                        // "code" counts as not authorized.
                        Integer code = jo == null ? null : jo.getInteger("code");
                        // Permission needs code 0, a body, and a non-empty body bid equal to the
                        // current book id; every other case clears it.
                        if (code != null && code == 0) {
                            JSONObject body = jo.getJSONObject("body");
                            if (body != null) {
                                String bid = body.getString("bid");
                                boolean autho = !TextUtils.isEmpty(bid) && TextUtils.equals(getBookId(), bid);
                                commentAuthorized = autho;
                            } else {
                                commentAuthorized = false;
                            }
                        } else {
                            commentAuthorized = false;
                        }
                        // The view is told only when permission is granted, not when it is
                        // withdrawn.
                        if (commentAuthorized) {
                            getView().onCommentAuthorized();
                        }
                        break;
                }
            }
        });
        String url = URL.URL_COMMENT_AUTHORITY;
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("bid", getBookId());
        paramsMap.put("usr", PluginRely.getUserName());
        BaseAccountHandler.signParams(paramsMap);
        url = url + Util.getUrledParamStr(paramsMap);
        // Parameters are signed by BaseAccountHandler and appended without the signing that
        // appendURLParam adds.
        url = URL.appendURLParamNoSign(url);
        h.getUrlString(url);
    }


    /**
     * 拉取章节试读内容
     */
    public void loadChapterPreRead(String bookId, ReadOrder readOrder) {
        // Nothing is requested when the order has no download info or no preview URL.
        if (readOrder != null && readOrder.downloadInfo != null) {
            String url = readOrder.downloadInfo.chapterPreReadUrl;
            if (!TextUtils.isEmpty(url)) {
                HttpChannel hc = new HttpChannel();
                hc.setOnHttpEventListener(new OnHttpEventListener() {
                    @Override
                    public void onHttpEvent(AbsHttpChannel httpChannel, int what, Object msg) {
                        switch (what) {
                            case 5:
                                // The preview text becomes body paragraphs without a title, then
                                // the order is stored again with a fresh timestamp and the fee
                                // page of downloadInfo.chapterId is redrawn.
                                if (msg != null && msg instanceof String && FEE_ORDER_CACHE != null) {
                                    String response = (String) msg;
                                    readOrder.mPreReadValue = toParagraphHtml(response, false);
                                    int chapterId = readOrder.downloadInfo.chapterId;
                                    // The key here is the book id followed by
                                    // downloadInfo.chapterId as stored in the order.
                                    FEE_ORDER_CACHE.remove(bookId + chapterId);
                                    readOrder.timeStamp = System.currentTimeMillis();
                                    FEE_ORDER_CACHE.put(bookId + chapterId, readOrder);
                                    if (mView != null) {
                                        LOG.I("GZGZ_FEE", "loadChapPreRead refreshFeeHtml:" + readOrder.downloadInfo.chapterId);
                                        mView.refreshFeeHtml(readOrder.downloadInfo.chapterId);
                                    }
                                } else {
                                    // A non-string reply and a failed request both send message
                                    // 90072 with the book id as int and the chapter id; a
                                    // non-numeric book id throws here.
                                    APP.sendMessage(90072, Integer.parseInt(bookId), readOrder.downloadInfo.chapterId);
                                }
                                break;
                            case 0:
                                APP.sendMessage(90072, Integer.parseInt(bookId), readOrder.downloadInfo.chapterId);
                                break;
                        }

                    }
                });
                hc.getUrlString(url);
            }
        }
    }


    /**
     * 查询订单
     */
    public void queryOrder(String bookId, String url, ReadFeeLoader.ReadFeeCallback callback) {
        // Delegates to the shared loader; the result goes to callback.
        orderRequest.loadReadFee(bookId, url, callback);
    }

    public void refreshFeeChapter(String bookId, int chapterIndex) {
        if (FEE_ORDER_CACHE == null) {
            return;
        }
        // chapterIndex is 0-based; the order and redrawn fee page belong to chapter chapterIndex +
        // 1, e.g. index 4 gives key "<bookId>5".
        String preKey = bookId + (chapterIndex + 1);
        ReadOrder readOrder = FEE_ORDER_CACHE.get(preKey);
        // A loaded preview is dropped first and the page redrawn, so the status line shows while
        // new data loads.
        if (readOrder != null && !TextUtils.isEmpty(readOrder.mPreReadValue)) {
            readOrder.mPreReadValue = null;
            mView.refreshFeeHtml(chapterIndex + 1);
        }
        // Orders with a non-zero feeUnit reload only the preview; without an order or download
        // info the view requests a fresh order.
        if (readOrder != null && readOrder.downloadInfo != null && readOrder.downloadInfo.feeUnit != 0) {
            loadChapterPreRead(bookId, readOrder);
        } else {
            // 请求订单
            mView.requestChapterOrder(chapterIndex);
        }
    }

    @Override
    public boolean onBeforeAccountChange(final String fromAccount, String toAccount) {

        // Never vetoes a change.
        return false;
    }

    @Override
    public boolean onAfterAccountChange(final String fromAccount, String toAccount) {
        if (isViewAttached()) {
            mView.refreshCurrentPage();
            // Only a change away from a non-empty account resets the view's account, VIP and order
            // state.
            if (!TextUtils.isEmpty(fromAccount) && !fromAccount.equals(toAccount)) {
                // The fee chapter is refreshed 100 ms later on the main handler, after the resets
                // below; the view is checked again since it may detach meanwhile.
                // getCurChapterId() - 1 makes refreshFeeChapter's + 1 point back at the current
                // chapter.
                IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            refreshFeeChapter(getBookId(), getView().getCurChapterId() - 1);
                        }
                    }
                }, 100L);
                mView.resetAccountState();
                mView.refreshVipState(false);
                mView.clearOrderCache();
                mView.refreshUserViews();
            }
        }
        // Comment permission is re-checked and the ad proxy told about the change on every account
        // change, including a first login.
        checkCommentAuthority();
        getView().onAccountChangeFinished();
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "COMMAND_AFTER_ACCOUNT_CHANGE");
            bundle.putString("book_id", getBookId());
            proxy.transact(bundle, null);
        }
        return false;
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registration here pairs with removal in onDestroy, so account callbacks stop once the
        // presenter is destroyed.
        Account.getInstance().addCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Account.getInstance().removeCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume records a read resume for the current book before the view is told.
        BehaviorLogger.onReadResume(getBookId());
        getView().onPresenterResume();
    }

    public void openCommentWithLogin(final int vote) {
        // A logged-in user goes straight to the comment page; otherwise opening it is handed to
        // AccountHelper.checkLoginAndRun with the activity.
        if (PluginRely.isLoginSuccess()) {
            openCommentPage(vote);
        } else {
            AccountHelper.checkLoginAndRun(getView().getActivity(), new Runnable() {
                @Override
                public void run() {
                    openCommentPage(vote);
                }
            });
        }
    }

    public void shareBook() {
        BehaviorLogger.onShareBook(getBookName(), getBookId());
        // The shared link carries the current book and chapter ids.
        Share.getInstance().shareAPk(getView().getString(R.string.share_apk_title),
                getView().getString(R.string.share_apk_content),
                URL.getShareBookUrl(getBookId(), getViewChapterId())
        );

    }

    public void postOrderAction(String url, ResultCallback callback) {
        // Offline: a toast and callback result -1 right away, with no request.
        if (NetUtil2.isNetInvalid()) {
            APP.showToast(R.string.receive_net_error_tips);
            if (callback != null) {
                callback.onResult(-1);
            }
            return;
        }
        // A detached view ends here without calling the callback.
        if (!isViewAttached()) {
            return;
        }
        // The progress dialog is hidden in both handled statuses.
        APP.showProgressDialog("");
        HttpChannel hc = new HttpChannel();
        hc.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel abs, int status, Object data) {
                switch (status) {
                    // Status 0: network error toast and result -1, delivered on the UI thread.
                    case 0:
                        APP.hideProgressDialog();
                        APP.showToast(R.string.receive_net_error_tips);
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResult(-1);
                                }
                            }
                        });
                        break;
                    case 5:
                        APP.hideProgressDialog();
                        String json = (String) data;
                        // An empty body or a JSON parse error ends without calling the callback.
                        if (StringUtil.isEmpty(json)) {
                            return;
                        }
                        try {
                            org.json.JSONObject result = new org.json.JSONObject(json);
                            String msg = result.optString("msg");
                            APP.showToast(msg);
                            // The server's msg is toasted and its code passed on; optInt gives 0
                            // when code is missing.
                            final int code = result.optInt("code");
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onResult(code);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        hc.getUrlString(URL.appendURLParam(url));
    }

    public void showCommentTip(int chapterId, boolean isReachLast, boolean isInsertPage, int pageIndex, int count, boolean reachFirst) {
        // Only reading with reachFirst set can show the tip, and users who already commented never
        // see it.
        if (!reachFirst) {
            LOG.I(TAG, "书评提示:不显示-滑动/自动翻页模式-");
            return;
        }
        if (isCommentAuthorized()) {
            LOG.I(TAG, "书评提示:不显示-评论过-");
            return;
        }
        // Chapters count from 1 here and only every 25th qualifies, e.g. chapterId 24 gives 25,
        // while chapterId -1 gives 0, which the != 0 test excludes.
        int showChapterId = chapterId + 1;
        int pNum = pageIndex + 1;
        if (showChapterId % 25 == 0 && showChapterId != 0) {
            // Remaining gates in order: last page, not an inserted page, not shown before for this
            // chapter, and read duration above 15 minutes.
            if (!isReachLast) {
                LOG.I(TAG, "书评提示:不显示-不是最后页-，章节：" + showChapterId + "，最后页：" + isReachLast + "，是否插页：" + isInsertPage + ""
                        + "，页数：" + pNum + "，总页数：" + count);
                return;
            } else {
                if (isInsertPage) {
                    LOG.I(TAG, "书评提示:不显示-插页不显示-，章节：" + showChapterId + "，最后页：" + isReachLast + "，是否插页：" + isInsertPage + ""
                            + "，页数：" + pNum + "，总页数：" + count);
                    return;
                }
                if (shownCommentChapters.contains(showChapterId)) {
                    LOG.I(TAG, "书评提示:不显示-已经显示过-，章节：" + showChapterId + "，最后页：" + isReachLast + "，是否插页：" + isInsertPage + ""
                            + "，页数：" + pNum + "，总页数：" + count);
                    return;
                }
                long time = getView().getReadDuration();
                if (time <= MIN_READ_DURATION_MS) {
                    LOG.I(TAG, "书评提示:不显示-时长不够-，阅读时长" + time + "毫秒，章节：" + showChapterId + "，最后页：" + isReachLast + "，是否插页：" + isInsertPage + ""
                            + "，页数：" + pNum + "，总页数：" + count);
                    return;
                }
                LOG.I(TAG, "书评提示:显示，阅读时长" + time + "毫秒，章节：" + showChapterId + "，最后页：" + isReachLast + "，是否插页：" + isInsertPage + ""
                        + "，页数：" + pNum + "，总页数：" + count);
                // The chapter is recorded before the guide opens, so it shows once per chapter
                // until initBookInfo clears the set.
                shownCommentChapters.add(showChapterId);
                getView().showCommentGuide();
            }
        } else {
            LOG.I(TAG, "书评提示:不显示-章节数不对-，章节：" + showChapterId + "，最后页：" + isReachLast + "，是否插页：" + isInsertPage + ""
                    + "，页数：" + pNum + "，总页数：" + count);
            return;
        }
    }

    public void setCommentAuthorized(boolean b) {
        // Sets the flag without notifying the view.
        commentAuthorized = b;
    }

    /**
     * 上报猫薄展示
     */
    public void reportMobaoShow(int cid) {
        ReadOrder readOrder = FEE_ORDER_CACHE.get(getBookId() + (cid + 1));
        // Only video fee mode with an order for chapter cid + 1 and at least one fee button is
        // checked.
        if (this.feeType != MODE_FEE_VIDEO || readOrder == null || readOrder.mFeePreInfo == null) {
            return;
        }
        if (readOrder.mFeePreInfo.mFeeButtons == null || readOrder.mFeePreInfo.mFeeButtons.length <= 0) {
            return;
        }
        for (int i = 0; i < readOrder.mFeePreInfo.mFeeButtons.length; i++) {
            // At most one report per call: the loop stops at the first GET_MB button.
            if (readOrder.mFeePreInfo.mFeeButtons[i] != null && readOrder.mFeePreInfo.mFeeButtons[i].mType.equals(BookBrowserPresenter.GET_MB)) {
                // 上报
                SensorsDataHelper.trackItemIdType("reading_page_mobao_show", getBookId(), "book");
                break;
            }
        }
    }

    private ArrayMap<String, String> buildContinueReadMap(LockInfo lockInfo) {
        ArrayMap<String, String> map = new ArrayMap<>();
        String value;
        String key;
        boolean night = PluginRely.getEnableNight();
        key = "href_wrap";
        // The wrap link is "unlocked_continue_read@@<orderId>".
        value = UNLOCKED_CONTINUE_READ + HREF_SEPARATOR + lockInfo.orderId;
        map.put(key, value);
        key = "text_content_color";
        value = night ? "#33000000" : "#80333333";
        map.put(key, value);
        key = "text_content";
        value = lockInfo.getLargessBtnStr();
        map.put(key, value);
        key = "icon_logo";
        value = PATH.getCoverDir() + (night ? "order_unlock_empty_icon_night.png" : "order_unlock_empty_icon.png");
        // A missing icon file leaves the placeholder empty rather than pointing at an absent path.
        if (!FILE.isExist(value)) {
            value = "";
        }
        map.put(key, value);
        return map;
    }

    private ArrayMap<String, String> buildUnlockMap(LockInfo lockInfo, int index) {
        ArrayMap<String, String> map = new ArrayMap<>();
        String key;
        String value;
        String value2;
        boolean night = PluginRely.getEnableNight();
        // 配置ICON

        key = "titleImg";
        value = PATH.getCoverDir() + (night ? "order_unlock_title_icon_night.png" : "order_unlock_title_icon.png");
        if (!FILE.isExist(value)) {
            value = "";
        }
        map.put(key, value);

        // 背景封面
        key = "place_holder_icon";
        value = PATH.getCoverDir() + "unlock_btn_bg.png";
        // Unlike the title icon, the background path is used without an existence check.
        map.put(key, value);

        key = "title";
        value = "本章为版权内容，需解锁观看";
        map.put(key, value);

        // 副标题
        if (!TextUtils.isEmpty(lockInfo.bookPrice) && !"0".equals(lockInfo.bookPrice)) {
            // The subtitle with the book price shows only for a non-empty price other than "0".
            map.put("isShowSubtitle", "block");
            key = "subtitle";
            value = "本书价值" + lockInfo.bookPrice + "元，看视频可享免费阅读";
            map.put(key, value);
        } else {
            map.put("isShowSubtitle", "none");
        }
        // 看视频
        key = "content_title1";
        value2 = lockInfo.getVideoBtnStr();
        map.put(key, value2);

        key = "content_subtitle1";
        value2 = lockInfo.getVideoCoinStr();
        map.put(key, value2);

        key = "button1";
        value2 = "看视频解锁";
        map.put(key, value2);

        // 用金币解锁
        key = "content_title2";
        value2 = lockInfo.getCoinBtnStr();
        map.put(key, value2);

        key = "content_subtitle2";
        value2 = lockInfo.getAmountStr();
        map.put(key, value2);

        key = "button2";
        value2 = "用金币解锁";
        map.put(key, value2);

        // 所需金币数为0时隐藏金币解锁
        if (lockInfo.goldNum <= 0) {
            // With no gold needed the gold unlock row is hidden; its texts are still filled.
            map.put("isShow_tr2", "none");
        }
        // 会员列表和至少两种充值方式齐全时显示会员表格，否则显示文案
        boolean showText = false;
        // The VIP table needs at least one VIP order and at least two recharge types; otherwise
        // the text version is used.
        if (Util.isEmpty(lockInfo.mVipOrderList) || Util.isEmpty(lockInfo.mRechargeTypeList) || lockInfo.mRechargeTypeList.size() < 2) {
            showText = true;
        }
        VipOrderExt vipBuyBean = null;
        VipOrderRechargeBean autoBuy = null;
        VipOrderRechargeBean manualBuy = null;
        if (showText) {
            map.put("isShow_vip_desc", "block");
            map.put("isShow_vip_table", "none");
            key = "content_title3";
            value2 = "开通会员，畅读本书";
            map.put(key, value2);

            key = "content_subtitle3";
            value2 = lockInfo.getVipSubTitleStr();
            map.put(key, value2);

            key = "button3";
            value2 = "开会员解锁";
            map.put(key, value2);
        } else {
            vipBuyBean = lockInfo.mVipOrderList.get(0);
            // A null first VIP order sets showText, which from here only changes href_jump3; the
            // table and description visibility keys stay unset.
            if (vipBuyBean == null) {
                showText = true;
            } else {
                map.put("isShow_vip_desc", "none");
                map.put("isShow_vip_table", "block");
                key = "content_title3";
                value2 = vipBuyBean.name;
                map.put(key, value2);
                key = "button3";
                value2 = vipBuyBean.getPriceBtnStr();
                map.put(key, value2);

                // The first two recharge types become the left and right radio options, each with
                // the selected or unselected icon for the current mode.
                autoBuy = lockInfo.mRechargeTypeList.get(0);
                manualBuy = lockInfo.mRechargeTypeList.get(1);

                String icon1 = PATH.getCoverDir() + (night ? "open_vip_recharge_type_selected_night.png" : "open_vip_recharge_type_selected_day.png");
                String icon2 = PATH.getCoverDir() + (night ? "open_vip_recharge_type_unselected_night.png" : "open_vip_recharge_type_unselected_day.png");
                key = "radio_left";
                value2 = autoBuy.isSelected() ? icon1 : icon2;
                map.put(key, value2);
                key = "radio_left_text";
                value2 = autoBuy.title;
                map.put(key, value2);

                key = "radio_right";
                value2 = manualBuy.isSelected() ? icon1 : icon2;
                map.put(key, value2);

                key = "radio_right_text";
                value2 = manualBuy.title;
                map.put(key, value2);
            }
        }
        String colorAlpha80 = "#80333333";
        String colorA1 = "#26000000";
        String colorNight = "33000000";
        String colorDay = "#FF333333";
        // 主标题
        key = "title_color";
        value2 = night ? "#33000000" : colorDay;
        map.put(key, value2);
        // 副标题
        key = "subtitle_color";
        value2 = night ? colorA1 : colorAlpha80;
        map.put(key, value2);
        key = "text1_color";
        value2 = night ? colorNight : colorDay;
        map.put(key, value2);
        key = "text2_color";
        value2 = night ? colorA1 : colorAlpha80;
        map.put(key, value2);
        key = "wrap_bg";
        value2 = night ? "#13000000" : "#0D333333";
        map.put(key, value2);

        // 按钮背景色
        key = "button_color";
        value2 = night ? "#4D2F4FFF" : "#99FFDC00";
        map.put(key, value2);
        key = "border_color";
        value2 = night ? "#0D000000" : "#08333333";
        map.put(key, value2);
        // 按钮字体
        key = "button_text_color";
        value2 = night ? "#E6FFFFFF" : colorDay;
        map.put(key, value2);

        key = "href_jump1";
        // e.g. orderId 88 and unLockCountVideo 3 give "unlocked_video@@88@@3".
        value2 = UNLOCKED_VIDEO + HREF_SEPARATOR + lockInfo.orderId + HREF_SEPARATOR + lockInfo.unLockCountVideo;
        map.put(key, value2);

        key = "href_jump2";
        // Enough gold makes the link carry the order id; e.g. amount 30 and goldNum 50 give the
        // bare "unlocked_coin".
        if (lockInfo.amount >= lockInfo.goldNum) {
            value2 = UNLOCKED_COIN + HREF_SEPARATOR + lockInfo.orderId;
        } else {
            value2 = UNLOCKED_COIN;
        }
        map.put(key, value2);

        key = "href_jump3";
        // The text version links to the full VIP flow, the table version to the short path.
        value2 = showText ? UNLOCKED_OPEN_VIP : UNLOCKED_SHORTPATH_OPEN_VIP;
        map.put(key, value2);
        // 购买书币 会员
        key = "href_radio_left_jump";
        value2 = UNLOCKED_RECHARGE_TYPE_LEFT;
        map.put(key, value2);

        key = "href_radio_right_jump";
        value2 = UNLOCKED_RECHARGE_TYPE_RIGHT;
        map.put(key, value2);

        return map;
    }

    private ArrayMap<String, String> buildButtonColorMap() {
        // Night and day colors for the reload page's text_btn and btn_yellow placeholders.
        ArrayMap<String, String> map = new ArrayMap<>();
        // text_btn
        String key = "text_btn";
        String value2 = PluginRely.getEnableNight() ? "#FFcdcdcd" : "#FF222222";
        map.put(key, value2 + "");
        // btn_yellow
        key = "btn_yellow";
        value2 = PluginRely.getEnableNight() ? "#FF2e52c2" : "#FFFFD76E";
        map.put(key, value2 + "");
        return map;
    }

    private String buildUnlockHtml(String bookId, String url, LockInfo lockInfo, int index) {
        String lockedHtml;
        // 埋点
        if (adChapterIndex == index && System.currentTimeMillis() - lastAdClickTime > 500) {
            // Exposure tracking for the ad chapter, throttled like buildFeeBottomHtml; from is set
            // only when the VIP table conditions hold for a non-give order.
            lastAdClickTime = System.currentTimeMillis();
            RetainUsersManager.getInstance().setEnabled(true);
            String from = "";
            if (!lockInfo.isGiveStatus() && !Util.isEmpty(lockInfo.mVipOrderList) && !Util.isEmpty(lockInfo.mRechargeTypeList) && lockInfo.mRechargeTypeList.size() >= 2) {
                from = "内容解锁小会员";
            }
            SensorsDataHelper.trackGetUnlockItem("内容解锁广告位曝光", bookId, index, EcpmLockManager.getInstance().getChapterLockState(index), from);
            ADEvent.adEvent2VideoEntrance("VIDEOUNLOCKAND");
        }

        // Give-status orders get the continue-read map, others the full unlock map.
        ArrayMap<String, String> map = lockInfo.isGiveStatus() ? buildContinueReadMap(lockInfo) : buildUnlockMap(lockInfo, index);
        if (map == null) {
            return null;
        }
        // url is the template text, not an address; TemplateUtil.fill replaces its placeholders
        // from the map.
        lockedHtml = TemplateUtil.fill(url, map);
        return lockedHtml;
    }

    public void showVipBuy(VipBean vBuy) {
        BookBrowserFragment f = getView();
        if (f == null) {
            return;
        }
        // A failed fetch goes straight to onPackOrder(0).
        if (vBuy == null) {
            getView().onPackOrder(0);
            return;
        }
        // SVIP with vBuy 1 takes priority over the plain VIP check; when neither vBuy is 1 the
        // pack order path is used.
        if (vBuy.svip != null && vBuy.svip.vBuy == 1) {
            getView().showVipDialog(true, vBuy.svip.isVipUser, vBuy.svip.isVipBook);
            return;
        }
        if (vBuy.vBuy == 1) {
            getView().showVipDialog(false, vBuy.isVipUser, vBuy.isVipBook);
        } else {
            getView().onPackOrder(0);
        }
    }


    /**
     * A book has been opened in the view: what this presenter knew of the earlier book (comment
     * tips shown, commented state, VIP info, chapter list) is dropped.
     */
    public void initBookInfo() {
        // Clearing chapterItems makes getFeeHtml reload the list for the new book.
        chapterItems = null;
        shownCommentChapters.clear();
        commentAuthorized = false;
        vipBean = null;
    }

    public void setBookOpened(boolean opened) {
        bookOpened = opened;
    }

    public boolean isBookOpened() {
        return bookOpened;
    }

    /**
     * Fetches the book's detail (description, comment switch, ...). Without force, a detail
     * already loaded for this book id is kept.
     */
    public void loadBookDetail(final String bookId, boolean force) {
        // Empty and "0" ids are skipped; "0" is what getBookId returns without a view.
        if (TextUtils.isEmpty(bookId) || "0".equals(bookId)) {
            return;
        }
        // The loaded id is compared, so a detail for another book is refetched even without force.
        if (!force && bookDetail != null && bookId.equals(bookDetailId)) {
            return;
        }
        if (bookDetailFetcher == null) {
            bookDetailFetcher = new BookDetailFetcher();
        }
        bookDetailFetcher.fetch(bookId, new BookDetailFetcher.BookDetailCallback() {
            @Override
            public void onLoaded(BookDetailBean bean) {
                // Bean and id are stored together; a failed fetch keeps the previous detail.
                bookDetail = bean;
                bookDetailId = bookId;
            }

            @Override
            public void onLoadFail() {
            }
        });
    }

    /** The detail loadBookDetail fetched, or null. */
    public BookDetailBean getBookDetail() {
        return bookDetail;
    }

    /** Loads the reading gold-task configs the reader's gold map reads. */
    public void loadReadConfig() {
        ContinueReadCoinManager.preloadReadConfigs();
    }

    /**
     * A book comment was just published (true): the user counts as having commented. Otherwise
     * the server is asked again.
     */
    public void refreshBookComment(boolean published) {
        if (!published) {
            checkCommentAuthority();
            return;
        }
        // The publish result is taken as is and the server check skipped.
        commentAuthorized = true;
        if (isViewAttached()) {
            getView().onCommentAuthorized();
        }
    }

    /** The counterpart of the "valid_book" event sent when a toufang (ad-landing) book opened. */
    public void onToufangBookClose(String bookId) {
        ArrayMap<String, String> data = new ArrayMap<String, String>();
        data.put("biz_type", "toufang");
        data.put("resource", "close_book");
        data.put("bookid", bookId);
        PluginRely.event(EventIds.toufang, data);
    }

    /** The stars the reader gave the book open the comment page with that vote, after login. */
    public void submitBookRating(int rating) {
        openCommentWithLogin(rating);
    }

    /**
     * Page state written by updatePageInfo.
     */
    private int pageIndex;
    private boolean chapterTailPage;
    private boolean patchPage;
    private int pageStartPos;
    private int pageEndPos;
    private boolean pageAnimEnabled;

    /** The page now shown: its index, kind (chapter tail, patch page), text range and whether pages turn animated. */
    public void updatePageInfo(int pageIndex, boolean isChapterTailPage, boolean isPatchPage, int pageStartPos,
                               int pageEndPos, boolean showAnim) {
        this.pageIndex = pageIndex;
        this.chapterTailPage = isChapterTailPage;
        this.patchPage = isPatchPage;
        this.pageStartPos = pageStartPos;
        this.pageEndPos = pageEndPos;
        this.pageAnimEnabled = showAnim;
    }
}
