/*
 * Builds the header card above the bookshelf. At construction it inflates one layout and fills a
 * ViewStub with either a reward-video ad tile or a recommended-book tile, chosen by
 * DeviceUtil.isAdLayoutEnabled, next to a sign-in / gold-task card. Callers push content in
 * through bindData for the book tile and bindSignData for the task card. The ad tile's cooldown
 * rests on the "shelf_top_video_show_time" preference: recordAdShowTime writes it, and
 * updateAdVisibility and canShowVideoAd read it back against the configured interval. A
 * touch-intercept flag lets the owner keep touches away from the card's children.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.ShelfAdBannerBean;
import com.torbedor.iReader.bookshelf.item.ShelfBanner;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;
import com.torbedor.iReader.bookshelf.ui.shelfBanner.ShelfBannerCallback;
import com.torbedor.iReader.bookshelf.ui.shelfBanner.ShelfTopBanner;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.task.common.CommonGoldCoinDialog;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.DeviceUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;

import app.reading.net.RewardVideoReporter;
import app.signin.SignInfo;

import java.util.List;

public class ViewHeadLayout extends LinearLayout {
    private static final String TAG = "ViewHeadLayout";
    private View rootView;
    private MultiShapeView bookCoverView;
    private ImageView hotIconView;
    private TextView bookNameView;
    private TextView bookDescView;
    private TextView bookHotView;
    private ImageView bgView;
    private RelativeLayout bookLayout;
    private MultiShapeView adView;
    private TextView adTipView;
    private ShelfTopBanner topBanner;
    private View topMaskView;
    private ViewGroup taskLayout;
    private TextView defaultTitleView;
    private TextView signedTitleView;
    private TextView signedDescView;

    private TextView submitButton;
    private int topOffset;

    public enum Status {
        STATUS_DEFAULT,
        STATUS_BOOK,
    }

    /**
     * Starts as STATUS_BOOK and changes only through setStatusDefault and setStatusBook.
     */
    public Status status = Status.STATUS_BOOK;
    private ActivityBase activity;
    /**
     * When true, onInterceptTouchEvent takes every gesture, so no tile or button inside the header
     * receives touches.
     */
    private boolean interceptTouch;
    /**
     * Holds the last banner bound. Its mBookId is compared on rebind so that a show event is
     * tracked only when the book changes.
     */
    private ShelfBanner banner;
    /**
     * Field initializers run after the LinearLayout constructor, so getContext() is already
     * available to buildImageSpan here.
     */
    private final CharSequence bookNameText = buildImageSpan(R.drawable.shelf_top_bookname);
    private final CharSequence bookDescText = buildImageSpan(R.drawable.shelf_top_book_desc);

    private RewardVideoReporter rewardHelper;
    /**
     * Stays null until bindSignData receives a non-null value. While null, a task-card click opens
     * the welfare page instead of the sign page.
     */
    private SignInfo signData;

    private static final int DEFAULT_DELAY_MS = 3000;

    public ViewHeadLayout(Context context) {
        super(context);
        init(context);
    }

    public ViewHeadLayout(Context context, AttributeSet attrs) {
        super(context);
        init(context);
    }

    /**
     * 设置免广告视频冷却状态的ui
     */
    private void showAdTipCooldown() {
        // adTipView is only assigned by initAdLayout, so in book-layout mode it stays null and the
        // text change is skipped.
        if (adTipView != null) {
            adTipView.setTextColor(Color.WHITE);
            adTipView.setText("明日可再次领取");
        }
        setAdTipVisible(true);
    }

    /**
     * 拉取广告素材
     */
    private void loadAdBanner() {
        // If the URL is empty or the ad tile was not inflated, the ad image is left untouched.
        String picUrl = VideoAdHelper.getVideoPic(VideoAdHelper.getVideoFreeType(), "VIDEO_BOOKSHELF_BANNER_PIC_CLICK", 100);
        if (!TextUtils.isEmpty(picUrl) && adView != null) {
            String picPath = PluginRely.getDownloadFullIconPathHashCode(picUrl);
            // The path stored as a tag lets onResponse drop a late bitmap that belongs to an
            // earlier URL.
            adView.setTag(picPath);
            Bitmap bmp = VolleyLoader.getInstance().getCachedBitmap(picPath);
            // A bitmap already cached and not recycled is shown at once, without a network
            // request.
            if (bmp != null && !bmp.isRecycled()) {
                adView.setImageBitmap(bmp, false);
                adView.setVisibility(VISIBLE);
            } else {
                PluginRely.volleyGetWh(new ImageListener() {
                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                        adView.setVisibility(GONE);
                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        Object key = adView.getTag();
                        // The tile is made visible even when the bitmap is rejected below, so it
                        // keeps its previous image.
                        adView.setVisibility(VISIBLE);
                        if (key != null && key instanceof String) {
                            String cacheKey = (String) key;
                            // The bitmap is applied only if its cache key still equals the tag,
                            // i.e. the tile still wants this picture.
                            if (response.mBitmap != null && !response.mBitmap.isRecycled()
                                    && response.mCacheKey.equals(cacheKey)) {
                                adView.setImageBitmap(response.mBitmap, false);
                            }
                        }
                    }
                }, picUrl, picPath, 0, 0);
            }
        }
    }

    /**
     * 判断是否展示免广告视频
     */
    private void updateAdVisibility() {

        // There are three outcomes. If video is not offered, the "come back tomorrow" tip is
        // shown. If a video was watched today, the remaining minutes are shown. Otherwise a fresh
        // ad is loaded. Example: an interval of 30 with the last view 12 minutes ago on the same
        // day gives an offset of 18, so the tip shows 18.
        if (VideoAdHelper.isShowVideo(VideoAdHelper.getVideoFreeType(), "VIDEO_BOOKSHELF_BANNER_PIC_CLICK", 100)) {
            int interval = VideoAdHelper.getVideoInterval(VideoAdHelper.getVideoFreeType(), "VIDEO_BOOKSHELF_BANNER_PIC_CLICK", 100);
            long lastTime = SPHelper.getInstance().getLong("shelf_top_video_show_time", 0L);
            // A last view on an earlier day, or none at all (0L), counts as cooldown expired.
            if (DATE.isSameDayOfMillis(Util.getServerTimeOrPhoneTime(), lastTime)) {
                int offset = interval - DATE.getOffsetMinutes(Util.getServerTimeOrPhoneTime(), lastTime);
                if (offset > 0) {
                    setAdTipText(offset);
                    setAdTipVisible(true);
                } else {
                    // 刷新广告
                    setAdTipVisible(false);
                    loadAdBanner();
                }
            } else {
                // 隔一天了，刷新广告
                setAdTipVisible(false);
                loadAdBanner();
            }
        } else {
            showAdTipCooldown();
        }

    }

    /**
     * 更新广告相关banner
     */
    private void updateAdBanner(ShelfAdBannerBean adBanner) {
        // Only logs; the ad bean passed through bindData has no further effect on the views.
        LOG.E(TAG, "更新广告相关书架顶部banner");
    }

    private void bindBanner(ShelfBanner data) {
        if (data == null) {
            return;
        }
        boolean bannerUpdate = true;
        // When the book id is unchanged, the text and cover are still rebound but no extra show
        // event is reported.
        if (banner != null && banner.mBookId == data.mBookId) {
            bannerUpdate = false;
        }
        banner = data;
        // bookLayout is null in ad-layout mode, so banner data is then only stored and never
        // displayed.
        if (banner != null && bookLayout != null) {
            // 更新书籍相关banner
            if (bannerUpdate) {
                SensorsDataHelper.trackItemShow(String.valueOf(banner.mBookId), "书架_推荐", "book", 0);
            }
            Util.setCover(bookCoverView, banner.mCoverUrl);
            hotIconView.setVisibility(VISIBLE);
            bookNameView.setText(banner.mBookName);
            bookDescView.setText(banner.mBookDesc);
            bookHotView.setText(banner.mHotTips);
        }
    }

    private void setAdTipVisible(boolean visible) {
        if (adTipView != null) {
            // INVISIBLE rather than GONE keeps the tip's space, so the tile does not reflow when
            // the tip toggles.
            adTipView.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Passing false shows the signed title and description over the bk_signed_layout_bg image.
     * Passing true shows only the default title over the bk_luck_money_bg image.
     */
    private void setSignedState(boolean isSigned) {
        if (!isSigned) {
            defaultTitleView.setVisibility(GONE);
            signedTitleView.setVisibility(VISIBLE);
            signedDescView.setVisibility(VISIBLE);
            bgView.setImageResource(R.drawable.bk_signed_layout_bg);
        } else {
            defaultTitleView.setVisibility(VISIBLE);
            signedTitleView.setVisibility(GONE);
            signedDescView.setVisibility(GONE);
            bgView.setImageResource(R.drawable.bk_luck_money_bg);
        }
    }

    /**
     * 距上次看视频是否已过冷却时间
     */
    private boolean canShowVideoAd() {
        // Uses the same arithmetic as updateAdVisibility but returns a yes/no. Example: interval
        // 30 and 45 minutes since the last view on the same day give -15, so it returns true.
        int interval = VideoAdHelper.getVideoInterval(VideoAdHelper.getVideoFreeType(), "VIDEO_BOOKSHELF_BANNER_PIC_CLICK", 100);
        long lastTime = SPHelper.getInstance().getLong("shelf_top_video_show_time", 0L);
        if (DATE.isSameDayOfMillis(Util.getServerTimeOrPhoneTime(), lastTime)) {
            int offset = interval - DATE.getOffsetMinutes(Util.getServerTimeOrPhoneTime(), lastTime);
            return offset <= 0;
        }
        return true;
    }

    public void setCallback(ShelfBannerCallback cb) {
    }

    private void setStatusDefault() {
        status = Status.STATUS_DEFAULT;
    }

    /**
     * 使用获客广告，需要初始化广告layout
     */
    private void initAdLayout() {
        // Both tile initializers use the same stub id. init calls exactly one of them, because
        // inflating replaces the stub in the hierarchy.
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.shelf_top_viewstub);
        viewStub.setLayoutResource(R.layout.shelf_top_ad_layout);
        viewStub.inflate();
        viewStub.requestFocus();
        FrameLayout adLayout = (FrameLayout) rootView.findViewById(R.id.shelf_ad_layout);
        // A zero width with weight 1 makes the ad tile take the space left over in its
        // LinearLayout parent; the 10dp right margin separates it from the next child.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        layoutParams.rightMargin = Util.dipToPixel2(10);
        adLayout.setLayoutParams(layoutParams);
        adView = (MultiShapeView) rootView.findViewById(R.id.ad_view);
        adTipView = (TextView) rootView.findViewById(R.id.ad_tip);
        adLayout.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Rapid repeat taps are ignored but are still reported to the click tracker.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // 调视频
                if (VideoAdHelper.isShowVideo(VideoAdHelper.getVideoFreeType(), "VIDEO_BOOKSHELF_BANNER_PIC_CLICK", 100)) {
                    // During cooldown a tap does nothing beyond the tracking call below.
                    if (canShowVideoAd()) {
                        VideoAdHelper.showVideo(VideoAdHelper.getVideoFreeType(), "VIDEO_BOOKSHELF_BANNER_PIC_CLICK", 100, new Callback() {
                            // The reward callback arrives before dismiss. The reward bundle is
                            // copied here so the dismiss branch can read the result, the
                            // repeat-reward flag and the setting id.
                            Bundle rewardBundle;
                            @Override
                            public void onReply(final Bundle bundle, final Object... objects) {
                                if (bundle == null) {
                                    return;
                                }
                                String replyType = bundle.getString("video_callback_type", "");
                                if (TextUtils.isEmpty(replyType)) {
                                    LOG.I("GZGZ_VIDEO", "收到callBack：replyType is Null, return");
                                    return;
                                }
                                if (replyType.equalsIgnoreCase("param_video_callback_reward")) {
                                    rewardBundle = new Bundle(bundle);
                                } else if (replyType.equalsIgnoreCase("param_video_callback_dismiss")) {
                                    // If the video is dismissed without a prior reward callback,
                                    // rewardBundle is null, every value falls back to its default,
                                    // and nothing is reported.
                                    boolean isRewardVideo = rewardBundle != null ? rewardBundle.getBoolean("reward_video_result") : false;
                                    boolean isRewardAgain = rewardBundle != null ? rewardBundle.getBoolean("param_reward_again") : false;
                                    String bookshelfid = rewardBundle != null ? rewardBundle.getString("param_video_setting_id") : "";
                                    if (isRewardVideo) {
                                        if (rewardHelper == null) {
                                            // Created lazily on the first confirmed reward, then
                                            // reused for later reports from this header.
                                            rewardHelper = new RewardVideoReporter();
                                        }
                                        // 上报-书架
                                        rewardHelper.reportRewardVideo(bookshelfid, "VIDEO_BOOKSHELF_BANNER_PIC_CLICK", isRewardAgain, new RewardVideoReporter.ReportCallback() {
                                            @Override
                                            public void onSuccess(VideoReportResponseBean bean) {
                                                // Message code 102001 is broadcast through APP
                                                // before any coin feedback is shown.
                                                Message msg = Message.obtain();
                                                msg.what = 102001;
                                                APP.sendMessage(msg);
                                                if (bean != null) {
                                                    PluginRely.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Activity activity = PluginRely.getCurrActivity();
                                                            // Without a live activity to host the coin dialog,
                                                            // only a toast confirms the exchange.
                                                            if (activity == null || activity.isFinishing()) {
                                                                APP.showToast(R.string.video_exchange_gold_success);
                                                            } else {
                                                                CommonGoldCoinDialog dialog = new CommonGoldCoinDialog(PluginRely.getCurrActivity(), 0, bean.goldNum);
                                                                dialog.setEventParams(APP.getString(R.string.tab_bookshelf), "书架");
                                                                dialog.show();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    APP.showToast(R.string.video_exchange_gold_success);
                                                }
                                            }

                                            @Override
                                            public void onError(int code, String message) {
                                                // A -1 code or an empty server message falls back to
                                                // the generic failure toast. Any other message is
                                                // shown as given.
                                                if (code == -1 || TextUtils.isEmpty(message)) {
                                                    APP.showToast(R.string.video_exchange_gold_fail);
                                                } else {
                                                    APP.showToast(message);
                                                }
                                            }
                                        });
                                        // The cooldown starts as soon as the reward is confirmed,
                                        // independent of the report's result, and runs on the UI
                                        // thread because it updates the tip view.
                                        PluginRely.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                recordAdShowTime();
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The picture is requested first; updateAdVisibility then sets the tip and may request the
        // same picture again.
        loadAdBanner();
        updateAdVisibility();

    }

    /**
     * 使用book相关layout
     */
    private void initBookLayout() {
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.shelf_top_viewstub);
        viewStub.setLayoutResource(R.layout.shelf_top_book_layout);
        viewStub.inflate();
        viewStub.requestFocus();
        bookLayout = (RelativeLayout) rootView.findViewById(R.id.shelf_top_bookLayout);
        bookCoverView = (MultiShapeView) rootView.findViewById(R.id.book_cover_iv);
        // The placeholder stays visible until Util.setCover loads a banner cover.
        bookCoverView.setPlaceholder(APP.getResources().getDrawable(R.drawable.shelf_top_cover_default));
        bookCoverView.setRadius(Util.dipToPixel2(4));
        hotIconView = (ImageView) rootView.findViewById(R.id.hot_iv);
        bookNameView = (TextView) rootView.findViewById(R.id.book_name);
        bookDescView = (TextView) rootView.findViewById(R.id.book_desc);
        bookHotView = (TextView) rootView.findViewById(R.id.book_hot);
        // The icon-only spans fill the text views until bindBanner replaces them with banner text.
        bookNameView.setText(bookNameText);
        bookDescView.setText(bookDescText);

        bookLayout.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Clicks are ignored unless the shelf is in Normal mode, so a book is not opened
                // while the shelf is in another mode.
                if (ShelfItemManager.getInstance().getMode() != ShelfMode.Normal) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (banner != null) {
                    SensorsDataHelper.trackItemClickWithSource(String.valueOf(banner.mBookId), "书架_推荐", "book", 0);
                    // The book is opened by id together with the banner's mEncStr value.
                    BookOpener.openEncryptedBook(String.valueOf(banner.mBookId), banner.mEncStr, "书架顶部banner");
                    BehaviorLogger.logBannerBookClick(banner.mBookName, banner.mBookId);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Returns a one-character "-" whose whole length is covered by an ImageSpan, so only the
     * drawable is drawn.
     */
    private CharSequence buildImageSpan(int iconId) {
        CharSequence text = "-";
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ImageSpan is = new ImageSpan(getContext(), iconId);
        ssb.setSpan(is, 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return ssb;
    }

    private OnClickListener taskClickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (Util.inQuickClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (ShelfItemManager.getInstance().getMode() != ShelfMode.Normal) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Only the task layout uses this listener; the id check keeps other views from
            // triggering the task flow.
            if (v.getId() == R.id.task_layout) {
                // 金币任务
                handleTaskClick();
                // The tracked label is the sign-in one only when sign data exists and is not yet
                // signed. Otherwise it is the gold-task label.
                if (signData != null && !signData.signed) {
                    SensorsDataHelper.trackClickPage("bookshelf_click", "书架", "去签到");
                } else {
                    SensorsDataHelper.trackClickPage("bookshelf_click", "书架", "金币任务");
                }

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };


    private void init(Context context) {
        // The context must be an ActivityBase; any other context fails this cast and the view
        // cannot be built.
        activity = (ActivityBase) context;
        setOrientation(VERTICAL);
        setBackground(new ColorDrawable(APP.getResources().getColor(R.color.main_color_base)));
        // The 52dp bottom padding leaves space under the card.
        setPadding(0, 0, 0, Util.dipToPixel2(52));//留出底部间距
        // The offset is the header's top and bar heights, plus the status bar height when the
        // activity draws under a transparent status bar.
        topOffset = ViewShelfHeadParent.HEAD_TOP_HEIGHT + ViewShelfHeadParent.HEAD_BAR_HEIGHT;

        if (activity.isTransparentStatusBarAble()) {
            topOffset += Util.getStatusBarHeight();
        }
        // Inflated without a parent so the card can be added at the end with its own 20dp side
        // margins.
        rootView = inflate(context, R.layout.shelf_top_view_layout, null);
        topMaskView = rootView.findViewById(R.id.top_mask);
        if (DeviceUtil.isAdLayoutEnabled()) {
            initAdLayout();
        } else {
            initBookLayout();
        }
        taskLayout = (ViewGroup) rootView.findViewById(R.id.task_layout);
        defaultTitleView = (TextView) rootView.findViewById(R.id.default_title);
        bgView = (ImageView) rootView.findViewById(R.id.bg_view);
        signedTitleView = (TextView) rootView.findViewById(R.id.signed_title);
        signedDescView = (TextView) rootView.findViewById(R.id.signed_desc);
        submitButton = (TextView) rootView.findViewById(R.id.submit_btn);
        taskLayout.setOnClickListener(taskClickListener);
        // Starts in the default-title state until bindSignData chooses otherwise.
        setSignedState(true);
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Util.dipToPixel(PluginRely.getAppContext(), 20);
        lp.rightMargin = Util.dipToPixel(PluginRely.getAppContext(), 20);
        addView(rootView, lp);
    }

    private void jumpToSignPage() {
        // Requires signData to be non-null; handleTaskClick only calls this in that case. An empty
        // URL falls back to the default sign URL.
        String url = signData.url;
        if (TextUtils.isEmpty(url)) {
            url = URL.URL_SIGN_DEFAULT;
        }
        // For jump type 2 the URL is turned into a main-tab index, and a negative index means no
        // jump. Every other type opens the URL as a page.
        if (signData.jumpType == 2) {
            int index = MineRely.parseTabIndex(url);
            if (index >= 0) {
                if (PluginRely.getCurrActivity() != null) {
                    PluginRely.jumpToMainPage(PluginRely.getCurrActivity(), index);
                }
            }
        } else {
            PageRouter.startPage(APP.getCurrActivity(), URL.appendURLParam(url), null);
        }
        // If the preference has never been written, the recycler style is assumed.
        boolean isRecyclerStyle = SPHelper.getInstance().getBoolean("bookshelf_show_type_is_recycler", true);
        BehaviorLogger.logTaskClick("sign", "签到", isRecyclerStyle);
    }

    private void handleTaskClick() {
        // When not logged in, the login callback reruns this method after 500 ms on the main
        // handler. That rerun checks the login state again and follows the logged-in path.
        if (PluginRely.isLoginSuccess()) {
            if (signData != null) {
                jumpToSignPage();
            } else {
                // The welfare URL carries the main-tab welfare parameter appended after "&".
                PageRouter.startPage(APP.getCurrActivity(), URL.appendURLParam(URL.URL_WELFARE_DEFAULT + "&" + MainTabConfig.getWelfareParam()), null);
                boolean isRecyclerStyle = SPHelper.getInstance().getBoolean("bookshelf_show_type_is_recycler", true);
                BehaviorLogger.logTaskEntryClick("gold", "金币任务", isRecyclerStyle, true);
            }
        } else {
            PluginRely.login(APP.getCurrActivity(), new Runnable() {
                @Override
                public void run() {
                    IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleTaskClick();
                        }
                    }, 500);
                }
            });
        }
    }

    private void setAdTipText(int offset) {
        if (adTipView != null) {
            SpannableString spannableString = new SpannableString(String.format(APP.getString(R.string.shelf_ad_video_tip), offset));
            // The last six characters of the formatted tip are turned white and the rest stay red.
            // The string resource must therefore yield at least six characters, or the span start
            // becomes negative.
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), spannableString.length() - 6, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            adTipView.setTextColor(APP.getResources().getColor(R.color.common_selected_red_color));
            adTipView.setText(spannableString);
        }
    }

    public void setTopMaskVisibility(int visibility) {
        if (topMaskView != null) {
            topMaskView.setVisibility(visibility);
        }
    }

    public void setInterceptTouch(boolean intercept) {
        interceptTouch = intercept;
    }

    /**
     * Only the first element is used: multi type 0 is cast to ShelfBanner, 1 to ShelfAdBannerBean,
     * and any other type is ignored. A null or empty list, or a null first item, changes nothing.
     */
    public void bindData(List<IMultiData> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // 默认取第一个
        IMultiData realData = data.get(0);
        if (realData == null) {
            return;
        }
        int type = realData.getMultiType();
        switch (type) {
            case 0:
                bindBanner((ShelfBanner) realData);
                break;
            case 1:
                updateAdBanner((ShelfAdBannerBean) realData);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the current server or phone time as the last view, then refreshes the tip so the
     * cooldown shows at once.
     */
    public void recordAdShowTime() {
        SPHelper.getInstance().setLong("shelf_top_video_show_time", Util.getServerTimeOrPhoneTime());
        updateAdVisibility();
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the flag is set, every event is consumed here before any child sees it.
        if (interceptTouch) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnTopClickListener(OnClickListener listener) {
    }

    public View getSubmitButton() {
        return submitButton;
    }

    public void setStatusBook() {
        status = Status.STATUS_BOOK;
    }

    public void setHeadExpanded(boolean expanded) {
    }

    /**
     * Any alpha below 1.0 counts as collapsed; only a full 1.0 counts as expanded.
     */
    public void onScrolled(float alpha) {
        if (alpha < 1.0f) {
            setHeadExpanded(false);
        } else {
            setHeadExpanded(true);
        }
    }

    public void onScrollProgress(float progress) {
    }

    public boolean isInterceptTouch() {
        return interceptTouch;
    }

    /**
     * Recomputes the ad tip, so the cooldown countdown shown is current.
     */
    public void refresh() {
        updateAdVisibility();
    }

    public void release() {
    }

    /**
     * A null signInfo is ignored and the earlier signData is kept. Style 1 uses the single default
     * title; any other style fills the title-and-description pair.
     */
    public void bindSignData(SignInfo signInfo) {
        if (signInfo != null) {
            LOG.E("xyz_signData", "是否已经签到 " + signInfo.signed);
            setSignedState(signInfo.style == 1);
            if (signInfo.style == 1) {
                if (defaultTitleView != null) {
                    defaultTitleView.setText(signInfo.title);
                }
            } else {
                if (signedTitleView != null) {
                    signedTitleView.setText(signInfo.title);
                }
                if (signedDescView != null) {
                    signedDescView.setText(signInfo.desc);
                }
            }
            if (submitButton != null) {
                // An empty button name falls back to "立即领取".
                submitButton.setText(TextUtils.isEmpty(signInfo.buttonName) ? "立即领取" : signInfo.buttonName);
            }
            signData = signInfo;
        }
    }
}
