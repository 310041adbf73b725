/*
 * Shows a rewarded ad as a full-screen view: setAdInfo picks a content template from the ad data,
 * binds its cards, tips panel, shake view and video or image carousel, and routes every click
 * through handleClick or performClick into a CommonActionHandler that reports CLICK events.
 * Progress from the video player or from the picture CountDownController goes to updateProgress,
 * which drives the skip and countdown view and grants the reward. Finishing or skipping leads to
 * showEndPage, which swaps to an end page with an auto-swiping screenshot card stack. Flags such
 * as rewardGranted keep reward and listener callbacks to one call each. setAdInfo must run before
 * pause, resume or any click.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.onetrack.util.StringUtils;

import com.xiaomi.onetrack.util.OneTrackLogger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miui.zeus.mimo.sdk.action.CommonActionHandler;
import com.miui.zeus.mimo.sdk.ad.reward.RewardTemplateEType;
import com.miui.zeus.mimo.sdk.ad.reward.RewardTemplatePType;
import com.miui.zeus.mimo.sdk.ad.reward.recycler.RewardTemplateRecyclerAdapter;
import com.miui.zeus.mimo.sdk.ad.reward.recycler.RewardTemplateRecyclerItemView;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplateHorizontalImgP1View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplateImgP1View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplatePSkipCountDownView;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardVideoTipsNewView;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardVideoTipsView;
import com.miui.zeus.mimo.sdk.base.BaseMimoDownloadListener;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.click.ClickEventType;
import com.miui.zeus.mimo.sdk.common.ClickMeasureHelper;
import com.miui.zeus.mimo.sdk.download.AutoDownloadController;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.track.AdEvent;
import com.miui.zeus.mimo.sdk.utils.BitmapUtil;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.miui.zeus.mimo.sdk.view.DownloadBtnView;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoShakeView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplatePagerIndicatorView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateSixElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateVideoTipsView;
import com.miui.zeus.mimo.sdk.view.card.CardConfig;
import com.miui.zeus.mimo.sdk.view.card.CardItemTouchHelperCallback;
import com.miui.zeus.mimo.sdk.view.card.CardLayoutManager;
import com.miui.zeus.mimo.sdk.view.card.OnSwipeListener;
import com.miui.zeus.xiaomivideo.ZeusPlayer;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import mimo_1011.strings.codec.StringDecoder;

/**
 * One instance serves one ad. It receives player callbacks as the VideoAdListener and lifecycle
 * calls as the controller, and builds all child views from the template chosen in setAdInfo.
 */
public class RewardVideoAdView extends FrameLayout implements AdViewContract, VideoAdView.VideoAdListener, RewardVideoAdController {
    private static final String TAG = RewardVideoAdView.class.getSimpleName();

    /**
     * Null until setAdInfo runs; the text helpers and the click paths guard against that null.
     */
    private BaseAdInfo adInfo;
    /**
     * Compared in onAdFinished so that finish notices for other ads are ignored, and used as the
     * key for the blurred background image URL.
     */
    private String adId;
    /**
     * 任务调度器，用于管理带延迟或周期的任务
     */
    private final DelayedTaskScheduler taskScheduler = new DelayedTaskScheduler();
    /**
     * Created lazily by startPicTimer for image ads, paused and resumed around dialogs, and set
     * back to null by stopPicTimer.
     */
    private CountDownController picTimer;
    private BaseMimoDownloadListener downloadListener;
    /**
     * Runs the click action and the download flow. Its callbacks can grant the reward and open the
     * guide dialog.
     */
    private CommonActionHandler<BaseAdInfo> actionHandler;
    /**
     * Becomes true when the reward condition is met: the video or picture ended, 30 seconds of a
     * longer ad played, or onAdFinished arrived for this adId. handleSkip reads it to decide
     * whether skipping still grants the reward.
     */
    private boolean adFinished;
    /**
     * Together with picEnded, this records which completion path ran, so handleSkip can send the
     * matching completion notice for the current playMode.
     */
    private boolean videoEnded;
    private boolean picEnded;
    /**
     * Guards grantReward so that onReward reaches the listener at most once. Once it is set,
     * resume stops resuming the action handler.
     */
    private boolean rewardGranted;
    /**
     * 当前内容时长（毫秒）
     */
    private long totalDuration;
    /**
     * 当前播放位置（毫秒）
     */
    private long currentPosition;
    /**
     * Kept so the mute state chosen before the player exists can be applied in setAdInfo.
     */
    private boolean muted;
    /**
     * Each of these three flags is never reset, so the matching listener callback fires at most
     * once for this view.
     */
    private boolean videoCompleteReported;
    private boolean picEndReported;
    private boolean endPageShown;
    private boolean skipReported;
    /**
     * Root layout of the chosen template. It is added as this view's child and supplies the event
     * info for main-page click measurement.
     */
    private EventRecordRelativeLayout eventRecordLayout;
    /**
     * The card item that the simulated swipe drags. findRecyclerItemView sets it; while it is
     * null, simulateSwipe does nothing.
     */
    private RewardTemplateRecyclerItemView recyclerItemView;
    private ProgressBar progressBar;
    /**
     * The animator of the latest simulated swipe, kept so that destroy can cancel it and drop its
     * listeners.
     */
    private ValueAnimator swipeAnimator;
    /**
     * The auto-dismiss task of the latest guide dialog. destroy removes it from the main handler
     * so it cannot fire after teardown.
     */
    private Runnable dismissRunnable;

    /**
     * 当前屏幕方向
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * 1-视频;
     * 2-图片;
     */
    private int playMode;

    /**
     * 当前广告内容视图模板类型
     */
    private RewardTemplatePType templateType;


    /**
     * 音量按钮
     */
    private View volumeButton;

    /**
     * 跳过倒计时按钮
     */
    private RewardTemplatePSkipCountDownView skipCountDownView;
    /**
     * 轮播图控件
     */
    private TemplateCarouselView screenshotCarousel;
    /**
     * 原生广告视频播放控件
     */
    private VideoTemplateView videoView;

    /**
     * Template chosen from the ad data. Every main-page child view, the end-page container and the
     * tips panel come from it.
     */
    private AdInteraction rewardTemplateView;

    /**
     * 主页面容器
     */
    private ViewGroup mainPageView;
    /**
     * 结束页容器
     */
    private ViewGroup endPageView;
    /**
     * 结束页展示的内容模板类型
     */
    private RewardTemplateEType endPageType;
    private AdTemplateView endPageTemplateView;
    /**
     * Copied from the ad only when the template has a top card. updateProgress reads it to slide
     * the card in after one second.
     */
    private boolean showTopCard;
    /**
     * 视频播放顶卡
     */
    private ViewGroup tCardLayout;
    /**
     * Retention dialog opened when the user skips too early. While it shows, resume keeps the
     * media paused.
     */
    private Dialog tipsDialog;
    private MimoShakeView shakeView;
    /**
     * 自动下载控制器
     */
    private AutoDownloadController autoDownloader;
    /**
     * Short guide dialog shown by the action callbacks. It dismisses itself after 2 seconds
     * through dismissRunnable.
     */
    private Dialog guideDialog;
    private RewardViewCreateListener rewardViewCreateListener;
    private RewardVideoAdViewListener rewardListener;
    private ImageCircleLayout promotionBubbleView;
    /**
     * Task that adds the red-packet view. It is posted with a delay taken from the ad's promotion
     * start time.
     */
    private Runnable promotionRunnable;

    /**
     * 安装引导提示视图
     */
    private AdPresenter installGuideToast;

    /**
     * Posted 6 seconds after setAdInfo. Besides dismissing the toast, it sets the field to null,
     * so a show task that runs later does nothing.
     */
    private Runnable hideGuideToastRunnable = new Runnable() {
        @Override
        public void run() {
            if (installGuideToast != null) {
                installGuideToast.dismiss();
                installGuideToast = null;
            }
        }
    };
    /**
     * Showing needs an Activity context. Once the toast field has been cleared by a click, by the
     * end page or by the hide task, this task does nothing.
     */
    private Runnable showGuideToastRunnable = new Runnable() {
        @Override
        public void run() {
            if (getContext() instanceof Activity && installGuideToast != null) {
                installGuideToast.show((Activity) getContext(), adInfo, rewardTemplateView, null);
            }
        }
    };

    /**
     * 视频播放超时提示任务
     */
    private Runnable showHintRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted 3 seconds after setAdInfo when a player exists. updateProgress removes it on
            // the first progress update, so the toast appears only if no progress arrives within 3
            // seconds.
            if (getContext() != null) {
                ToastUtil.showToastWithDuration(StringDecoder.decode(new byte[]{}, ""), 3000);
            }
        }
    };

    /**
     * The constructors chain to the three-argument form and bind no ad data; setAdInfo does all
     * the setup.
     */
    public RewardVideoAdView(@NonNull Context context) {
        this(context, null);
    }

    public RewardVideoAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RewardVideoAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Returns a new listener for each call. The click area type stored on the clicked view, not
     * the listener, decides what the click does.
     */
    private View.OnClickListener getClickAreaListener() {
        return new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                performClick(v);
            }
        };
    }

    /**
     * Falls back through app name, title, summary and brand, returning the first non-empty one.
     * For example, an ad with no app name but the title "Puzzle" yields "Puzzle". It yields ""
     * when nothing is set or there is no ad yet, and callers hide the view on "".
     */
    private String getBrandText() {
        if (adInfo == null) {
            return "";
        }
        if (StringUtils.isNotEmpty(adInfo.getAppName())) {
            return adInfo.getAppName();
        }
        if (StringUtils.isNotEmpty(adInfo.getTitle())) {
            return adInfo.getTitle();
        }
        if (StringUtils.isNotEmpty(adInfo.getSummary())) {
            return adInfo.getSummary();
        }
        if (StringUtils.isNotEmpty(adInfo.getBrand())) {
            return adInfo.getBrand();
        }
        return "";
    }

    /**
     * Same fallback idea as getBrandText, but it starts from the summary and skips the app name:
     * summary, then title, then brand, else "".
     */
    private String getSummaryText() {
        if (adInfo == null) {
            return "";
        }
        if (StringUtils.isNotEmpty(adInfo.getSummary())) {
            return adInfo.getSummary();
        }
        if (StringUtils.isNotEmpty(adInfo.getTitle())) {
            return adInfo.getTitle();
        }
        if (StringUtils.isNotEmpty(adInfo.getBrand())) {
            return adInfo.getBrand();
        }
        return "";
    }

    /**
     * 按屏幕方向设置弹窗宽高
     *
     * @param dialog 当前要显示的弹窗
     */
    private void setDialogAttributes(@NonNull Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        if (params == null) {
            return;
        }
        // In landscape the screen height is taken as the base, as the code assumes it is the short
        // side. Either way, 20dp is removed on each side; for example, a 1080px base at density 3
        // gives 1080 - 60 * 2 = 960px.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = AndroidUtils.getScreenHeight(getContext()) - AndroidUtils.dpToPx(getContext(), 20.0F) * 2;
        } else {
            params.width = AndroidUtils.getScreenWidth(getContext()) - AndroidUtils.dpToPx(getContext(), 20.0F) * 2;
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Releases everything this view started without finishing the Activity or calling the
     * listener. The posted runnables are removed so that none of them runs against released views.
     */
    @Override
    public void destroy() {
        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
        if (actionHandler != null) {
            actionHandler.release();
        }
        // Cancels the repeating auto-swipe task of the end-page card stack.
        stopIntervalTimer();
        if (tipsDialog != null) {
            tipsDialog.dismiss();
            tipsDialog = null;
        }
        if (guideDialog != null) {
            guideDialog.dismiss();
            guideDialog = null;
        }
        if (videoView != null) {
            videoView.releaseVideo();
            videoView = null;
        }
        if (picTimer != null) {
            stopPicTimer();
        }
        if (autoDownloader != null) {
            autoDownloader.release();
            autoDownloader = null;
        }
        if (installGuideToast != null) {
            installGuideToast.dismiss();
        }
        if (swipeAnimator != null) {
            swipeAnimator.cancel();
            swipeAnimator.removeAllListeners();
            swipeAnimator.removeAllUpdateListeners();
        }

        // 释放轮播图
        if (screenshotCarousel != null) {
            screenshotCarousel.destroy();
        }

        if (dismissRunnable != null) {
            SdkEnvironment.getMainHandler().removeCallbacks(dismissRunnable);
        }

        if (showGuideToastRunnable != null) {
            SdkEnvironment.getMainHandler().removeCallbacks(showGuideToastRunnable);
        }

        if (hideGuideToastRunnable != null) {
            SdkEnvironment.getMainHandler().removeCallbacks(hideGuideToastRunnable);
        }

        // Also sets showHintRunnable to null, so later calls do nothing.
        removeTimeoutCallback();
    }

    /**
     * While the main page is visible, back is refused with a toast and returns false. After the
     * end page is shown, back reports CLOSE with a source name that depends on endPageShown,
     * finishes, and returns true.
     */
    @Override
    public boolean onBackPressed() {
        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
        if (isMainPageShowing()) {
            ToastUtil.showToast(getResources().getString(Res.mimo_reward_video_press_back_msg));
            return false;
        }
        trackEvent(AdEvent.CLOSE, ReportParams.ofNameAndSource(endPageShown
                ? StringDecoder.decode(new byte[]{}, "")
                : StringDecoder.decode(new byte[]{}, ""), null));
        dismissAndFinish();
        return true;
    }

    /**
     * Passes the new orientation to the main template, the player and the end page. The stored
     * orientation is later read by dialog sizing and by the end-page card layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (rewardTemplateView != null) {
            rewardTemplateView.setScreenOrientation(newConfig.orientation);
        }
        if (videoView != null) {
            videoView.setScreenOrientation(newConfig.orientation);
        }

        if (endPageTemplateView != null) {
            endPageTemplateView.setScreenOrientation(newConfig.orientation);
        }
        orientation = newConfig.orientation;
    }

    /**
     * End path for a picture ad. It marks the picture as ended, reports it once, grants the
     * reward, releases the player and shows the end page.
     */
    @Override
    public void onPicEnd() {
        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
        adFinished = true;
        videoEnded = false;
        picEnded = true;
        notifyPicAdEnd();
        grantReward();
        if (videoView != null) {
            videoView.releaseVideo();
            videoView = null;
        }
        showEndPage();
    }

    /**
     * The player has switched to image mode. The volume button is hidden, and the ad counts as
     * presented.
     */
    @Override
    public void onPicMode() {
        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
        playMode = 2;  //2是图片
        adFinished = false;
        videoEnded = false;
        picEnded = false;
        if (volumeButton != null) {
            volumeButton.setVisibility(GONE);
        }

        if (rewardListener != null) {
            rewardListener.onAdPresent();
        }
    }

    /**
     * Video completion shares onVideoFinished with the picture timer's finish.
     */
    @Override
    public void onVideoEnd() {
        onVideoFinished();
    }

    /**
     * A playback error closes the ad through dismissAndFinish without granting the reward.
     */
    @Override
    public void onVideoError() {
        OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""));
        dismissAndFinish();
    }

    @Override
    public void onVideoPause() {
        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
        if (rewardListener != null) {
            rewardListener.onVideoPause();
        }
    }

    @Override
    public void onVideoResume() {
        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Resets the end flags because a new video run has begun, then tells the listener that the ad
     * is present and the video has started.
     */
    @Override
    public void onVideoStart() {
        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
        playMode = 1;  //1是视频
        adFinished = false;
        videoEnded = false;
        picEnded = false;
        if (rewardListener != null) {
            rewardListener.onAdPresent();
            rewardListener.onVideoStart();
        }
    }

    /**
     * Besides updateProgress, the bar shows the percentage; for example, current 7500 and total
     * 15000 give 7500 * 100 / 15000 = 50.
     */
    @Override
    public void onVideoProgressUpdate(int current, int total) {
        updateProgress(current, total);
        if (progressBar != null) {
            progressBar.setProgress((current * 100 / total));
        }
    }

    @Override
    public void onVolumeChanged(boolean mute) {
        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + mute);
        setMute(mute);
    }

    @Override
    public void onCreateViewSuccess(ZeusPlayer zeusPlayer) {
    }

    @Override
    public void setVideoBitmap(Bitmap videoBitmap) {
    }

    /**
     * This view is registered with WeakListenerRegistry in setAdInfo, so it can receive notices
     * for other ads; only a matching adId marks the ad finished and switches the countdown to the
     * reward-done state.
     */
    @Override
    public void onAdFinished(String id) {
        if (!TextUtils.equals(id, adId)) {
            return;
        }
        adFinished = true;
        if (skipCountDownView != null) {
            skipCountDownView.hideCountDown();
            skipCountDownView.showRewardDone();
        }
    }

    /**
     * Pauses the player, the action handler, the picture timer and a running shake view. A stopped
     * shake view is left alone.
     */
    @Override
    public void pause() {
        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
        if (videoView != null) {
            videoView.pauseVideo();
        }
        if (actionHandler != null) {
            actionHandler.pause();
        }
        if (picTimer != null) {
            picTimer.pause();
        }
        if (shakeView != null && !shakeView.isStopped()) {
            shakeView.pause();
        }
    }

    /**
     * The media resume only when neither the tips dialog nor the tips panel is visible, so an open
     * overlay keeps them paused. The action handler resumes only until the reward is granted, and
     * the shake view restarts only if it was not stopped.
     */
    @Override
    public void resume() {
        boolean dialogShowing = tipsDialog != null && tipsDialog.isShowing();
        RelativeLayout tipsView = rewardTemplateView.getVideoTipsView();
        boolean tipsShowing = tipsView != null && tipsView.getVisibility() == VISIBLE;
        if (videoView != null && !dialogShowing && !tipsShowing) {
            videoView.resumeVideo();
        }
        if (picTimer != null && !dialogShowing && !tipsShowing) {
            picTimer.resume();
        }

        if (!rewardGranted && actionHandler != null) {
            actionHandler.resume();
        }
        if (shakeView != null && adInfo != null && !shakeView.isStopped()) {
            shakeView.start();
        }
    }

    /**
     * Must run once before the other calls. The template is created first because every later step
     * takes its views from it, and the end-of-method tasks (hint, bubble, red packet) are posted
     * only after the views are bound.
     */
    @Override
    public void setAdInfo(BaseAdInfo adInfo, String adId) {
        this.adInfo = adInfo;
        this.adId = adId;
        // The initial orientation follows the ad's vertical flag. After that,
        // onConfigurationChanged keeps it current.
        this.orientation = adInfo.isVerticalAd() ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;

        this.templateType = RewardTemplatePType.typeOf(this.adInfo);
        this.rewardTemplateView = templateType.newTemplateView(this);
        this.eventRecordLayout = this.rewardTemplateView.getEventRecordLayout();
        this.addView(eventRecordLayout);

        // Registers for the shared ad-finished notices handled in onAdFinished.
        WeakListenerRegistry.getInstance().addListener(this);
        autoDownloader = new AutoDownloadController(getContext());
        autoDownloader.register();
        actionHandler = new CommonActionHandler<>(getContext());
        actionHandler.setDownloadListener(downloadListener);
        // A close request before the end page opens the non-reward guide dialog. A proceed result
        // counts as completion: the ad is marked finished and rewarded, and the rewarded guide
        // dialog, after its 2-second auto-dismiss, opens the end page.
        actionHandler.setActionCallback(new CommonActionHandler.ActionCallback() {
            @Override
            public void onShowCloseDialog() {
                if (!endPageShown) {
                    showGuideDialog(false);
                }
            }

            @Override
            public void onProceed() {
                if (!endPageShown) {
                    onAdFinished(RewardVideoAdView.this.adId);
                    grantReward();
                    showGuideDialog(true);
                }
            }
        });

        // The end page is built and bound now but stays hidden until showEndPage.
        this.endPageView = rewardTemplateView.getEndPageView();
        this.endPageType = templateType.getRewardTemplateEType(this.adInfo);
        this.endPageTemplateView = endPageType.newTemplateView(endPageView);
        endPageView.removeAllViews();
        endPageView.addView(endPageTemplateView.getRootLayout());
        endPageView.setVisibility(GONE);
        endPageView.setOnClickListener(getClickAreaListener());

        this.mainPageView = rewardTemplateView.getMainPageView();
        if (mainPageView != null) {
            mainPageView.setVisibility(VISIBLE);
        }

        // The top card starts hidden. animateShow in updateProgress slides it in after one second
        // of progress, when showTopCard is set.
        this.tCardLayout = rewardTemplateView.getTCardLayout();
        if (tCardLayout != null) {
            this.showTopCard = this.adInfo.isShowTopCard();
            this.tCardLayout.setVisibility(GONE);
            this.tCardLayout.setOnClickListener(getClickAreaListener());
        }


        ImageView appIconView = rewardTemplateView.getTCardAppIconView();
        if (appIconView != null) {
            loadAppIcon(appIconView);
            appIconView.setOnClickListener(getClickAreaListener());
        }

        TextView appName = rewardTemplateView.getTCardBrandView();
        if (appName != null) {
            appName.setVisibility(TextUtils.isEmpty(getBrandText()) ? GONE : VISIBLE);
            appName.setTag(getBrandText());
            appName.setText(getBrandText());
            appName.setOnClickListener(getClickAreaListener());
        }

        TextView summary = rewardTemplateView.getTCardSummaryView();
        if (summary != null) {
            summary.setVisibility(TextUtils.isEmpty(getSummaryText()) ? GONE : VISIBLE);
            summary.setText(getSummaryText());
            summary.setOnClickListener(getClickAreaListener());
        }

        DownloadBtnView downView = rewardTemplateView.getTCardDownloadView();
        if (downView != null) {
            downView.bindData(adInfo, true, true);
            downView.setOnClickListener(getClickAreaListener());
        }

        ViewGroup brCardLayout = rewardTemplateView.getBRCardLayout();
        if (brCardLayout != null) {
            brCardLayout.setVisibility(VISIBLE);
            brCardLayout.setOnClickListener(getClickAreaListener());
        }
        DownloadBtnView brCardDownloadView = rewardTemplateView.getBRCardDownloadView();
        if (brCardDownloadView != null) {
            brCardDownloadView.bindData(adInfo, false, true);
            brCardDownloadView.setOnClickListener(getClickAreaListener());
            // This listener replaces the one set just above. It closes the install guide toast for
            // good before handling the click.
            brCardDownloadView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    // 点击下载按钮关闭引导提示
                    if (installGuideToast != null) {
                        installGuideToast.dismiss();
                        installGuideToast = null;
                    }
                    performClick(view);
                }
            });
        }

        ImageView brCardAppIconView = rewardTemplateView.getBRCardAppIconView();
        if (brCardAppIconView != null) {
            loadAppIcon(brCardAppIconView);
            brCardAppIconView.setOnClickListener(getClickAreaListener());
        }

        TextView brCardNameView = rewardTemplateView.getBRCardBrandView();
        if (brCardNameView != null) {
            brCardNameView.setVisibility(TextUtils.isEmpty(getBrandText()) ? GONE : VISIBLE);
            brCardNameView.setTag(getBrandText());
            brCardNameView.setText(getBrandText());
            brCardNameView.setOnClickListener(getClickAreaListener());
        }

        TextView brCardSummaryView = rewardTemplateView.getBRCardSummaryView();
        if (brCardSummaryView != null) {
            brCardSummaryView.setVisibility(TextUtils.isEmpty(getSummaryText()) ? GONE : VISIBLE);
            brCardSummaryView.setText(getSummaryText());
            brCardSummaryView.setOnClickListener(getClickAreaListener());
        }

        MimoTemplateMarkView brCardMarkView = rewardTemplateView.getBRCardMarkView();
        if (brCardMarkView != null) {
            brCardMarkView.setVisibility(adInfo.getAppTags().isEmpty() ? GONE : VISIBLE);
            brCardMarkView.setMark(adInfo.getAppTags());
            brCardMarkView.setOnClickListener(getClickAreaListener());
        }

        MimoTemplateScoreView brCardScoreView = rewardTemplateView.getBRCardScoreView();
        if (brCardScoreView != null) {
            brCardScoreView.setData(adInfo.getAppRatingScore(), adInfo.getAppCommentNum());
            brCardScoreView.setOnClickListener(getClickAreaListener());
        }

        // The tips panel starts hidden and is opened by handleClick. Its dismissal resumes the
        // player and the picture timer and shows the content layout that handleClick hid.
        MimoTemplateVideoTipsView rewardVideoTipsView = rewardTemplateView.getVideoTipsView();
        if (rewardVideoTipsView != null) {
            rewardVideoTipsView.setVisibility(GONE);
            rewardVideoTipsView.setAdInfo(adInfo);
            rewardVideoTipsView.setOnDismissListener(new MimoTemplateVideoTipsView.DismissListener() {
                @Override
                public void onDismiss() {
                    VideoAdView templateVideoView = rewardTemplateView.getVideoView();
                    if (templateVideoView != null) {
                        templateVideoView.resumeVideo();
                    }
                    if (picTimer != null) {
                        picTimer.resume();
                    }
                    ViewGroup contentLayout = rewardTemplateView.getBRContentLayout();
                    if (contentLayout != null) {
                        contentLayout.setVisibility(VISIBLE);
                    }
                }
            });
            rewardVideoTipsView.setOnItemClickListener(new MimoTemplateVideoTipsView.ItemClickListener() {
                @Override
                public void onDownload(View view) {
                    if (adInfo == null) {
                        return;
                    }
                    // A no-auto-download area clicks straight away. An auto-download area clicks
                    // only if tryAutoDownload returns true. Any other event type does nothing.
                    ClickEventType eventType = adInfo.typeOf(ClickAreaHelper.getClickAreaType(view));
                    if (eventType == ClickEventType.CLICK_NO_AUTO_DOWNLOAD) {
                        performClick(view);
                    } else if (eventType == ClickEventType.CLICK_AUTO_DOWNLOAD && autoDownloader != null) {
                        if (autoDownloader.tryAutoDownload(view, adInfo, false, null)) {
                            performClick(view);
                        }
                    }
                }

                @Override
                public void onOpenLink(View view, String link) {
                    AdActivityLauncher.openUrl(view.getContext(), link);
                }

                @Override
                public void onOpenDeepLink(View view, String deeplink) {
                    AdActivityLauncher.openUrl(view.getContext(), deeplink);
                }

                @Override
                public void onOpenWebLink(View view, String webLink) {
                    AdActivityLauncher.openUrl(view.getContext(), webLink);
                }

                @Override
                public void onClick(View view) {
                    performClick(view);
                }

                @Override
                public void onConfirm(View view) {
                    trackEvent(AdEvent.CONFIRM_POPUP_WINDOW_QUIT, null);
                }
            });
        }

        TextView dspView = rewardTemplateView.getDspView();
        if (dspView != null) {
            dspView.setText(adInfo.getAdMarkSpannable());
            dspView.setOnClickListener(getClickAreaListener());
        }

        MimoTemplateSixElementsView sixElementsView = rewardTemplateView.getSixElementsView();
        if (sixElementsView != null) {
            sixElementsView.setElements(adInfo.getAppName(), adInfo.getAppDeveloper(),
                    adInfo.getAppVersion(), adInfo.getAppPrivacy(),
                    adInfo.getAppPermission(), adInfo.getAppIntroduction(), false);
            // INVISIBLE rather than GONE keeps the element row's space in the layout when the ad
            // does not use it.
            sixElementsView.setVisibility(adInfo.isUseAppElements() ? VISIBLE : View.INVISIBLE);
            sixElementsView.setOnItemClickListener(new MimoTemplateSixElementsView.ElementClickListener() {
                @Override
                public void onOpenLink(View view, String link) {
                    AdActivityLauncher.openUrl(view.getContext(), link);
                }

                @Override
                public void onOpenDeepLink(View view, String deeplink) {
                    AdActivityLauncher.openUrl(view.getContext(), deeplink);
                }

                @Override
                public void onOpenWebLink(View view, String webLink) {
                    AdActivityLauncher.openUrl(view.getContext(), webLink);
                }
            });
        }

        volumeButton = rewardTemplateView.getVolumeBtnView();
        if (volumeButton != null) {
            // Toggles mute from the player's own state, not from the stored flag. Without a
            // player, the click does nothing.
            volumeButton.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    if (videoView != null) {
                        setMute(!videoView.muted);
                    }
                }
            });
        }
        videoView = rewardTemplateView.getVideoView();
        if (videoView != null) {
            // Image clicks go straight to performClick, while video clicks go through handleClick,
            // which may open the tips panel instead. The play state marks the volume button as
            // selected while playing.
            videoView.setTemplateVideoListener(new VideoTemplateView.TemplateVideoListener() {
                @Override
                public void onImageClick(View view) {
                    performClick(view);
                }

                @Override
                public void onVideoClick(View view) {
                    handleClick(view);
                }

                @Override
                public void onPlayStateChanged(boolean isPausing) {
                    if (volumeButton != null) {
                        volumeButton.setSelected(!isPausing);
                    }
                }
            });

            // Registers this view for the player callbacks above, and applies any mute chosen
            // earlier before the ad data is bound.
            videoView.setOnVideoAdListener(this);
            videoView.setMute(muted);
            videoView.setAdInfo(adInfo);
        }
        // 设置背景
        ImageView blurView = rewardTemplateView.getVideoContainerBgView();
        if (blurView != null) {
            // Loads a blurred image for the ad's background, falling back to black when loading
            // fails.
            Glide.with(blurView.getContext())
                    .load(ImageUrlHelper.getInstance().getUrl(adId))
                    .transform(new BlurTransformation())
                    .error(new ColorDrawable(Color.BLACK))
                    .into(blurView);
            blurView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    // The click area type is set on the view before dispatch, so a picture-mode
                    // tap counts as a picture click and a video-mode tap as a full-video click
                    // that may open the tips panel.
                    if (videoView != null && videoView.isPicMode()) {
                        ClickAreaHelper.setClickAreaType(view, ClickAreaType.TYPE_PICTURE);
                        performClick(view);
                    } else {
                        ClickAreaHelper.setClickAreaType(view, ClickAreaType.TYPE_FULL_VIDEO);
                        handleClick(view);
                    }
                }
            });
        }
        progressBar = rewardTemplateView.getVideoProgressView();
        if (progressBar != null) {
            progressBar.setProgress(0);
        }

        skipCountDownView = rewardTemplateView.getSkipCountDownView();
        if (skipCountDownView != null) {
            // Outside fast mode the view starts hidden. updateProgress makes it visible on the
            // first progress update.
            if (!adInfo.isFastModeVideo()) {
                skipCountDownView.setVisibility(GONE);
            }
            skipCountDownView.setOnItemClickListener(new RewardTemplatePSkipCountDownView.SkipCountDownClickListener() {
                @Override
                public void onCountDownClick(View view) {
                    // When adInfo allows skipping at the current position, a tap skips. Otherwise
                    // the tap counts as an ad click.
                    if (isSkipAvailable()) {
                        handleSkip(view);
                    } else {
                        performClick(view);
                    }
                }

                @Override
                public void onCountDownTap(View view) {
                    performClick(view);
                }
            });
        }

        shakeView = rewardTemplateView.getShakeView();
        if (shakeView != null) {
            ClickAreaType type = ClickAreaHelper.getClickAreaType(shakeView);
            // Shake is armed only when the ad asks for it and its click area is not disabled. A
            // shake becomes a click whose meta carries the orientation, both angles and the
            // magnitude to four decimal places.
            if (adInfo.isShakeNeed() && adInfo.typeOf(type) != ClickEventType.CLICK_DISABLE) {
                shakeView.setData(adInfo);
                shakeView.setSenSorComplianceShakeHelper(new ShakeHelper.ShakeListener() {
                    @Override
                    public void onShake(int orientation, int xAngleDegree, int yAngleDegree, double magnitude) {
                        handleAdClick(shakeView, AdMeta.of(String.valueOf(orientation),
                                String.valueOf(xAngleDegree),
                                String.valueOf(yAngleDegree),
                                StringUtils.formatDouble(magnitude, 4)));
                    }
                });
                shakeView.setContentViewClickListener(getClickAreaListener());
                shakeView.start();
            } else {
                shakeView.stop();
            }
        }

        // 设置引导提示弹窗
        this.installGuideToast = adInfo.getInstallGuideToastType();

        // 显示引导提示弹窗
        if (adInfo.getActiveIncentiveDuration() > 0
                || (adInfo.isAppDownloadAd() && !AndroidUtils.isAppInstalled(SdkEnvironment.getAppContext(), adInfo.getPackageName()))) {
            // The toast is shown after 2 seconds only for an ad with an active incentive duration,
            // or for a download ad whose package is not installed. The hide task is posted after 6
            // seconds in every case, so the toast stays up for about 4 seconds at most.
            SdkEnvironment.getMainHandler().postDelayed(showGuideToastRunnable, 2000);
        }
        // 设置隐藏引导提示弹窗任务（6秒后自动消失）
        SdkEnvironment.getMainHandler().postDelayed(hideGuideToastRunnable, 6000);

        // An image template with neither screenshots nor a main image closes at once and returns,
        // skipping end-page binding and the creation callback. Otherwise non-download ads are
        // flagged on the template, and setupScreenshots binds the carousel and starts the picture
        // timer.
        if (rewardTemplateView instanceof RewardTemplateImgP1View || rewardTemplateView instanceof RewardTemplateHorizontalImgP1View) {
            if (adInfo.getAppScreenshotsLocalPath().isEmpty() && adInfo.getImgLocalPath() == null) {
                dismissAndFinish();
                return;
            }
            if (rewardTemplateView instanceof RewardTemplateImgP1View && !adInfo.isAppDownloadAd()) {
                ((RewardTemplateImgP1View) rewardTemplateView).onNonDownloadAd();
            } else if (rewardTemplateView instanceof RewardTemplateHorizontalImgP1View && !adInfo.isAppDownloadAd()) {
                ((RewardTemplateHorizontalImgP1View) rewardTemplateView).onNonDownloadAd();
            }
            setupScreenshots();
        }
        bindEndPageViews();
        syncOrientation();
        // Runs after all views are bound, so the receiver gets a fully set-up view.
        if (rewardViewCreateListener != null) {
            rewardViewCreateListener.onRewardViewCreated(this);
        }
        // The hint is scheduled only when a player exists, because only player progress removes
        // it.
        if (videoView != null) {
            SdkEnvironment.getMainHandler().postDelayed(showHintRunnable, 3000);
        }

        // Posted so that the bubble is inserted after the current pass, once the main page has a
        // parent to look up.
        post(new Runnable() {
            @Override
            public void run() {
                // 延迟展示气泡挂件任务
                showPromotionBubble(RewardVideoAdView.this.adInfo);
            }
        });

        // 设置红包挂件延迟展示任务
        schedulePromotionRedPacket(adInfo);
    }

    @Override
    public void setDownloadListener(BaseMimoDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void setMute(boolean muted) {
        this.muted = muted;
        if (videoView != null) {
            videoView.setMute(muted);
        }
    }

    @Override
    public void setRewardVideoAdViewListener(RewardVideoAdViewListener listener) {
        this.rewardListener = listener;
    }

    @Override
    public void setRewardViewCreateListener(RewardViewCreateListener listener) {
        this.rewardViewCreateListener = listener;
    }

    /**
     * The checks run in order: a busy handler, a missing ad or a disabled area ignores the tap.
     * With full-video tips, an auto-download tap is ignored, and a no-auto-download tap pauses the
     * media, hides the content layout, opens the tips panel and reports its view instead of
     * clicking. Every other case clicks.
     */
    private void handleClick(View view) {
        if (actionHandler != null && actionHandler.isBusy()) {
            return;
        }
        if (adInfo == null) {
            return;
        }
        ClickEventType type = adInfo.typeOf(ClickAreaHelper.getClickAreaType(view));
        if (type == ClickEventType.CLICK_DISABLE) {
            return;
        }
        if (adInfo.isShowFullVideoTips() && type == ClickEventType.CLICK_AUTO_DOWNLOAD) {
            return;
        }
        if (adInfo.isShowFullVideoTips() && type == ClickEventType.CLICK_NO_AUTO_DOWNLOAD) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pauseVideo();
            }

            if (picTimer != null) {
                picTimer.pause();
            }
            // 停止倒计时，将引导提示置空
            if (installGuideToast != null) {
                installGuideToast.dismiss();
                installGuideToast = null;
            }

            ViewGroup contentLayout = rewardTemplateView.getBRContentLayout();
            if (contentLayout != null) {
                contentLayout.setVisibility(GONE);
            }
            MimoTemplateVideoTipsView rewardVideoTipsView = rewardTemplateView.getVideoTipsView();
            if (rewardVideoTipsView != null) {
                rewardVideoTipsView.setVisibility(VISIBLE);
                rewardVideoTipsView.show();
                trackEvent(AdEvent.CONFIRM_POPUP_WINDOW_VIEW, null);
            }
            return;
        }
        performClick(view);
    }

    /**
     * Used by the guide dialog's dismissal so that media paused by another overlay are not resumed
     * under it.
     */
    private boolean isOverlayShowing() {
        boolean dialogShowing = tipsDialog != null && tipsDialog.isShowing();
        RelativeLayout tipsView = rewardTemplateView.getVideoTipsView();
        boolean tipsShowing = tipsView != null && tipsView.getVisibility() == VISIBLE;
        return dialogShowing || tipsShowing;
    }

    /**
     * Depends on the latest position and duration from updateProgress; both are 0 before the first
     * update.
     */
    private boolean isSkipAvailable() {
        if (adInfo != null) {
            return adInfo.isShowSkipButton(currentPosition, totalDuration);
        }
        return false;
    }

    /**
     * showEndPage hides the main page, so back can close the ad only once the end page is visible.
     */
    private boolean isMainPageShowing() {
        return mainPageView != null && mainPageView.getVisibility() == VISIBLE;
    }

    private void grantReward() {
        if (!rewardGranted) {
            rewardGranted = true;
            if (rewardListener != null) {
                rewardListener.onReward();
            }
        }
    }

    private void notifyPicAdEnd() {
        if (!picEndReported) {
            picEndReported = true;
            if (rewardListener != null) {
                rewardListener.onPicAdEnd();
            }
        }
    }

    private void notifyVideoComplete() {
        if (!videoCompleteReported) {
            videoCompleteReported = true;
            if (rewardListener != null) {
                rewardListener.onVideoComplete();
            }
        }
    }

    private void notifyVideoSkip() {
        if (!skipReported) {
            skipReported = true;
            if (rewardListener != null) {
                rewardListener.onVideoSkip();
            }
        }
    }

    private void removeTimeoutCallback() {
        if (showHintRunnable != null) {
            SdkEnvironment.getMainHandler().removeCallbacks(showHintRunnable);
            showHintRunnable = null;
        }
    }

    private void showRewardTips() {
        if (ActivityUtils.isContextFinished(getContext())) {
            return;
        }
        // Returns early when the host Activity is finishing or the dialog is already up. In both
        // cases no POPUP_WINDOW_VIEW is reported.
        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
        if (tipsDialog != null && tipsDialog.isShowing()) {
            return;
        }
        trackEvent(AdEvent.POPUP_WINDOW_VIEW, null);

        // 判断弹窗样式（默认是经典款）
        boolean isNewStyle = adInfo != null && adInfo.getIncentiveDetainStyle() == 1;
        // 创建弹窗视图
        BaseAdPopupView dialogView = isNewStyle
                ? RewardVideoTipsNewView.newInstance(this)
                : RewardVideoTipsView.newInstance(this);
        dialogView.setData(adInfo);

        // The detail button counts as an ad click. Abandon reports the quit and closes the ad.
        // Continue reports and dismisses, and the dismiss listener below resumes the media.
        dialogView.setClickDetailBtn(getClickAreaListener());
        dialogView.setOnClickListener(new OnClickListener() {
            // An empty listener makes the content view clickable, so taps on its blank areas are
            // consumed.
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
            }
        });
        dialogView.setClickAbandonBtn(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                trackEvent(AdEvent.POPUP_WINDOW_QUIT, null);
                dismissAndFinish();
            }
        });
        dialogView.setContinueCancelBtn(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                trackEvent(AdEvent.POPUP_WINDOW_CONTINUE, null);
                if (tipsDialog != null) {
                    tipsDialog.dismiss();
                    tipsDialog = null;
                }
            }
        });

        tipsDialog = new Dialog(getContext(), Res.MimoDialogStyle);
        tipsDialog.setContentView(dialogView);

        // The media pause while the dialog shows and resume on any dismissal. The dialog cannot be
        // cancelled by back or an outside touch, so only its buttons close it.
        tipsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (videoView != null) {
                    videoView.pauseVideo();
                }
                if (picTimer != null) {
                    picTimer.pause();
                }
            }
        });
        tipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (videoView != null) {
                    videoView.resumeVideo();
                }
                if (picTimer != null) {
                    picTimer.resume();
                }
            }
        });
        setDialogAttributes(tipsDialog);
        tipsDialog.setCanceledOnTouchOutside(false);
        tipsDialog.setCancelable(false);
        tipsDialog.show();
    }

    private void startPicTimer() {
        if (picTimer == null) {
            // The picture run length comes from the ad, with ticks every second.
            long millisInFuture = adInfo.getAdPictureLooperDuration();
            long countDownInterval = 1000;

            picTimer = new CountDownController(millisInFuture, countDownInterval, new CountDownController.CountDownCallback() {

                @Override
                public void onTick2(long millisUntilFinished) {
                    // Progress is the elapsed time. For example, a duration of 15000 with 9000
                    // left gives updateProgress(6000, 15000).
                    updateProgress((int) (millisInFuture - millisUntilFinished), (int) millisInFuture);
                }

                @Override
                public void onFinish2() {
                    // The finish uses the same end path as the video.
                    onVideoFinished();
                }
            });
        }
        // Each call starts the existing timer and tells the listener that the ad is present again.
        picTimer.startTimer();
        if (rewardListener != null) {
            rewardListener.onAdPresent();
        }
    }

    private void setupScreenshots() {
        int getMarketScreenshotType = adInfo.getMarketScreenshotType();

        // A market type of -1 means unknown, so it is derived from the screenshots themselves. Any
        // result other than 0 or 1 is treated as invalid below.
        if (getMarketScreenshotType == -1 && !adInfo.getAppScreenshotsLocalPath().isEmpty()) {
            getMarketScreenshotType = BitmapUtil.getImagesOrientation(adInfo.getAppScreenshotsLocalPath());
        }
        boolean invalidMarketType = getMarketScreenshotType != 0 && getMarketScreenshotType != 1;
        int assetType = 1;

        // The asset type comes from the ad's orientation string if present. Matching the fixed
        // constant gives 0, and any other value keeps 1. Without that string, the type comes from
        // the main image file, or is 0 if there is no image.
        if (StringUtils.isNotEmpty(adInfo.getAssetOrientation())) {
            String assetOrientation = adInfo.getAssetOrientation();
            if (StringDecoder.decode(new byte[]{}, "").equals(assetOrientation)) {
                assetType = 0;
            }
        } else if (StringUtils.isNotEmpty(adInfo.getImgLocalPath())) {
            assetType = BitmapUtil.getImageOrientation(adInfo.getImgLocalPath());
        } else {
            assetType = 0;
        }
        if (invalidMarketType) {
            getMarketScreenshotType = 0;
        }

        List<String> screenshots = new ArrayList<>();
        adInfo.getAppScreenshotsLocalPath();
        // Invalid market types drop the screenshots. For example, market type 5 with image c
        // leaves an empty list, the type becomes the asset type, and c is added, giving [c]. With
        // market type 1, screenshots [a, b] and a landscape image c of asset type 1, the list
        // becomes [a, b, c].
        if (!adInfo.getAppScreenshotsLocalPath().isEmpty() && !invalidMarketType) {
            screenshots = adInfo.getAppScreenshotsLocalPath();
        } else {
            getMarketScreenshotType = assetType;
        }
        if (getMarketScreenshotType == assetType && adInfo.getImgLocalPath() != null) {
            screenshots.add(adInfo.getImgLocalPath());
        }
        // With nothing to show, the method returns before the carousel is bound or the picture
        // timer starts.
        if (screenshots.isEmpty()) {
            return;
        }

        // The first entry doubles as the blurred background. Taps on the click mask go through
        // handleClick, so the tips-panel rules apply.
        if (rewardTemplateView instanceof RewardTemplateImgP1View) {
            ((RewardTemplateImgP1View) rewardTemplateView).setBackgroundImage(screenshots.get(0));
            screenshotCarousel = ((RewardTemplateImgP1View) rewardTemplateView).getTemplateImageView();
            ((RewardTemplateImgP1View) rewardTemplateView).getClickMaskedView().setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    handleClick(view);
                }
            });

        } else {
            ((RewardTemplateHorizontalImgP1View) rewardTemplateView).setBackgroundImage(screenshots.get(0));
            screenshotCarousel = ((RewardTemplateHorizontalImgP1View) rewardTemplateView).getTemplateImageView();
            ((RewardTemplateHorizontalImgP1View) rewardTemplateView).getClickMaskedView().setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    handleClick(view);
                }
            });

        }

        // 设置轮播图
        if (screenshotCarousel != null) {
            screenshotCarousel.bindData(screenshots, getMarketScreenshotType);
        }

        // Starts after binding so that picture progress begins with the carousel on screen.
        startPicTimer();
    }

    private void stopPicTimer() {
        if (picTimer != null) {
            picTimer.stopTimer();
            picTimer = null;
        }
    }

    private void stopIntervalTimer() {
        if (taskScheduler != null) {
            taskScheduler.cancelScheduledTask();
        }
    }

    /**
     * Shared end path for video end and picture-timer finish. The bar is set to full, the
     * completion is reported once, the reward is granted, the player is released and the end page
     * is shown.
     */
    public void onVideoFinished() {
        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
        adFinished = true;
        videoEnded = true;
        picEnded = false;
        if (progressBar != null) {
            progressBar.setProgress(100);
        }
        notifyVideoComplete();
        grantReward();
        if (videoView != null) {
            videoView.releaseVideo();
            videoView = null;
        }
        showEndPage();
    }

    public void updateProgress(int position, int total) {
        currentPosition = position;
        totalDuration = total;

        // Rounds the remaining seconds. For example, total 15000 and position 3400 give 11600 /
        // 1000 = 11.6, shown as 12.
        String remainTime = String.valueOf(
                Math.round((double) Math.round(Math.max(total - position, 0) / 1000.0))
        );

        // Ads longer than 30 seconds reward at the 30-second mark rather than at the end.
        if (total > 30000 && position >= 30000) {
            adFinished = true;
            grantReward();
        }

        if (skipCountDownView != null) {
            if (isSkipAvailable()) {
                skipCountDownView.showSkipButton();
            } else {
                skipCountDownView.hideSkipButton();
            }

            // Long ads count down to the 30-second mark with integer division, so position 12500
            // shows (30000 - 12500) / 1000 = 17, then reward-done once finished. Shorter ads show
            // the rounded time left.
            if (total > 30000) {
                if (adFinished) {
                    skipCountDownView.hideCountDown();
                    skipCountDownView.showRewardDone();
                } else {
                    String remain = String.valueOf((30000 - position) / 1000);
                    skipCountDownView.setCountDownText(remain);
                }
            } else {
                skipCountDownView.setCountDownText(remainTime);
            }
            skipCountDownView.setVisibility(VISIBLE);
        }

        // animateShow acts only while the card is hidden, so this repeated call slides the card in
        // once.
        if (position >= 1000 && showTopCard) {
            animateShow(tCardLayout);
        }

        removeTimeoutCallback();
    }

    /**
     * After the end page is shown, the end-page root, its close button and its download button
     * describe the click. Before that, the main layout and both card download buttons do, and the
     * skip view counts as the close view only while skipping is allowed.
     */
    private ClickSource measureClick(View view) {
        ClickMeasureHelper.Builder builder = new ClickMeasureHelper.Builder();
        builder.setClickView(view);
        if (endPageShown) {
            builder.setAdContainer(endPageTemplateView != null ? endPageTemplateView.getRootLayout() : null);
            builder.setCloseView(endPageTemplateView != null ? endPageTemplateView.getCloseBtnView() : null);
            builder.setDownloadViews(new View[]{endPageTemplateView != null ? endPageTemplateView.getDownloadView() : null});
            builder.setClickInfo(endPageTemplateView != null ? endPageTemplateView.getRootLayout().getViewEventInfo() : null);
        } else {
            builder.setAdContainer(eventRecordLayout);
            builder.setCloseView(rewardTemplateView != null && isSkipAvailable() ? rewardTemplateView.getSkipCountDownView() : null);
            builder.setDownloadViews(new View[]{rewardTemplateView != null ? rewardTemplateView.getBRCardDownloadView() : null,
                    rewardTemplateView != null ? rewardTemplateView.getTCardDownloadView() : null});
            builder.setClickInfo(eventRecordLayout != null ? eventRecordLayout.getViewEventInfo() : null);
        }
        builder.setAutoClick(false);
        return builder.build().getMeasureResult();
    }

    private void showPromotionBubble(BaseAdInfo adInfo) {
        // Runs only when the promotion location equals a fixed constant. The bubble is inserted
        // just above the main page in the same parent. In portrait, its top margin is 90dp with a
        // top card and 32dp without, and its bottom margin is 52dp.
        if (StringUtils.equalsIgnoreCase(adInfo.getPromotionLocation(), StringDecoder.decode(new byte[]{}, ""))) {
            BubbleLayout promotionView = new ImageCircleLayout(getContext(), getContext().getResources().getConfiguration().orientation);
            RelativeLayout layout = (RelativeLayout) rewardTemplateView.getMainPageView();
            if (layout != null) {
                int index = ((ViewGroup) layout.getParent()).indexOfChild(layout);
                FrameLayout.LayoutParams promotionParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    promotionParams.topMargin = AndroidUtils.dpToPx(getContext(), showTopCard ? 90.0F : 32.0F);
                    promotionParams.bottomMargin = AndroidUtils.dpToPx(getContext(), 52.0F);
                }
                ((ViewGroup) layout.getParent()).addView(promotionView, index+1, promotionParams);
                promotionView.setOnBubbleClickListener(getClickAreaListener());
                promotionView.setImageList(adInfo.getPromotionImgs());
            }
        }


    }

    private void schedulePromotionRedPacket(BaseAdInfo adInfo) {
        // Runs only for a different fixed location constant. The red packet is added after the
        // promotion start time in seconds, and its duration is converted from seconds to
        // milliseconds.
        if (StringUtils.equalsIgnoreCase(adInfo.getPromotionLocation(), StringDecoder.decode(new byte[]{}, ""))) {
            promotionRunnable = new Runnable() {
                @Override
                public void run() {
                    RedPacketView redPacketView = new RedPacketView(RewardVideoAdView.this.getContext());
                    redPacketView.setDuration(adInfo.getPromotionDuration() * 1000);
                    redPacketView.setImages(adInfo.getPromotionImgs());
                    redPacketView.setRedPacketItemClickListener(new RedPacketView.RedPacketItemClickListener() {
                        @Override
                        public void onItemClick(View view, ClickInfo eventInfo) {
                            ClickAreaType type = ClickAreaHelper.getClickAreaType(view);
                            // A click on a disabled area is ignored and leaves the red packet
                            // running. Any other click is handled, then the packet stops and
                            // hides.
                            if (adInfo.typeOf(type) == ClickEventType.CLICK_DISABLE) {
                                return;
                            }
                            performClick(view);
                            redPacketView.stop();
                            redPacketView.setVisibility(GONE);
                        }
                    });
                    redPacketView.start();
                    RewardVideoAdView.this.addView(redPacketView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
            };
            SdkEnvironment.getMainHandler().postDelayed(promotionRunnable, adInfo.getPromotionStartTime() * 1000);
        }
    }

    /**
     * A plain click with no shake meta, so every tap shares the gating in handleAdClick.
     */
    private void performClick(View view) {
        handleAdClick(view, null);
    }

    private void showEndPage() {
        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Set first, so that the measurement and the report sources used from here on take the
        // end-page branch.
        endPageShown = true;

        if (picTimer != null) {
            stopPicTimer();
        }

        if (rewardTemplateView != null) {
            if (rewardTemplateView instanceof RewardTemplateImgP1View) {
                ((RewardTemplateImgP1View) rewardTemplateView).onShowEndPage();
            }
            if (rewardTemplateView instanceof RewardTemplateHorizontalImgP1View) {
                ((RewardTemplateHorizontalImgP1View) rewardTemplateView).onShowEndPage();
            }
        }


        if (tipsDialog != null) {
            tipsDialog.dismiss();
            tipsDialog = null;
        }
        // 停止摇一摇
        if (shakeView != null) {
            shakeView.stop();
        }

        // Backgrounds and screenshots are bound before the page swap, so the end page appears
        // already filled.
        loadVideoBackground();
        setupEndPageScreenshots(endPageTemplateView, adInfo);

        if (mainPageView != null) {
            mainPageView.setVisibility(GONE);
        }
        if (endPageView != null) {
            endPageView.setVisibility(VISIBLE);
        }
        // 停止引导提示弹窗计时任务，不再触发展示
        if (installGuideToast != null) {
            installGuideToast.dismiss();
            installGuideToast = null;
        }
        trackEvent(AdEvent.END_PAGE_VIEW, null);
    }

    /**
     * 创建关闭 dialog 的任务
     *
     * @param openEndPage 是否打开结束页面
     */
    @NonNull
    private Runnable createDismissTask(boolean openEndPage) {
        return new Runnable() {
            @Override
            public void run() {
                if (guideDialog != null) {
                    guideDialog.dismiss();
                }
                if (openEndPage) {
                    showEndPage();
                }
            }
        };
    }

    /**
     * Attaches the template's view event info when the template has an event layout, else null.
     */
    private void trackEvent(AdEvent adEvent, ReportParams reportParams) {
        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + adEvent.name());
        AdEventReporter.dispatchEvent(adEvent, adInfo, rewardTemplateView.getEventRecordLayout() != null ? rewardTemplateView.getEventRecordLayout().getViewEventInfo() : null, reportParams);
    }

    private void handleSkip(View v) {
        // Skip mode 0 closes at once, granting the reward and sending completion notices only if
        // already earned. Skip mode 2, before the reward, reports SKIP and opens the retention
        // dialog; after the reward, it closes with the reward. Any other mode sends a completion
        // or skip notice by playMode, releases the player, reports SKIP and shows the end page.
        int skipMode = BaseAdInfo.getSkipMode(adInfo);
        if (skipMode == 0) {
            if (adFinished) {
                grantReward();
            }
            if (videoEnded && playMode == 1) {
                notifyVideoComplete();
            }
            if (picEnded && playMode == 2) {
                notifyPicAdEnd();
            }
            trackEvent(AdEvent.CLOSE, ReportParams.ofNameAndSource(endPageShown
                    ? StringDecoder.decode(new byte[]{113}, "")
                    : StringDecoder.decode(new byte[]{102}, ""), measureClick(v)));
            dismissAndFinish();
            return;
        }
        if (skipMode == 2) {
            if (!adFinished) {
                trackEvent(AdEvent.SKIP, ReportParams.ofTime(currentPosition));
                showRewardTips();
            } else {
                trackEvent(AdEvent.CLOSE, ReportParams.ofNameAndSource(endPageShown
                        ? StringDecoder.decode(new byte[]{125}, "")
                        : StringDecoder.decode(new byte[]{99}, ""), measureClick(v)));
                grantReward();
                dismissAndFinish();
            }
            return;
        }
        if (playMode == 1) {
            if (videoEnded) {
                notifyVideoComplete();
                grantReward();
            } else if (adFinished) {
                grantReward();
            } else {
                // An unfinished picture ad also reports through the video-skip callback, and that
                // callback fires at most once.
                notifyVideoSkip();
            }
        } else if (playMode == 2) {
            if (picEnded) {
                notifyPicAdEnd();
                grantReward();
            } else if (adFinished) {
                grantReward();
            } else {
                notifyVideoSkip();
            }
        }
        if (videoView != null) {
            videoView.releaseVideo();
            videoView = null;
        }
        trackEvent(AdEvent.SKIP, ReportParams.ofTime(currentPosition));
        showEndPage();
    }

    private void handleAdClick(View view, AdMeta meta) {
        final ClickAreaType areaType = ClickAreaHelper.getClickAreaType(view);
        // When the handler refuses the area, nothing is stopped or reported.
        if (!actionHandler.canClick(adInfo, areaType)) {
            return;
        }
        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
        if (shakeView != null) {
            // Any accepted click ends the shake interaction.
            shakeView.stop();
        }
        adInfo.setButtonDownload(ClickAreaHelper.isDownloadButton(view));
        // The callback is set before handleClick so the handler has it when it reports. When
        // canIntercept is true, the click is reported under the CPM button area instead of the
        // tapped area.
        actionHandler.setResultCallback(new CommonActionHandler.ResultCallback() {
            @Override
            public void onResult(boolean canIntercept) {
                RewardVideoAdView.this.trackEvent(AdEvent.CLICK, ReportParams.create(
                        endPageShown
                                ? StringDecoder.decode(new byte[]{38}, "")
                                : StringDecoder.decode(new byte[]{54}, ""),
                        canIntercept ? ClickAreaType.TYPE_CPM_BUTTON : areaType,
                        measureClick(view), meta
                ));
                if (rewardListener != null) {
                    rewardListener.onAdClick();
                }
            }
        });
        actionHandler.handleClick(adInfo, areaType);
    }

    /**
     * Mirrors the main-page card binding on the end page, with every part clickable through the
     * shared click-area listener.
     */
    private void bindEndPageViews() {
        if (endPageTemplateView == null) {
            return;
        }
        ViewGroup cardLayout = endPageTemplateView.getCardLayout();
        if (cardLayout != null) {
            cardLayout.setOnClickListener(getClickAreaListener());
        }

        ImageView appIconView = endPageTemplateView.getAppIconView();
        if (appIconView != null) {
            loadAppIcon(appIconView);
            appIconView.setOnClickListener(getClickAreaListener());
        }

        TextView brandView = endPageTemplateView.getBrandView();
        if (brandView != null) {
            brandView.setVisibility(TextUtils.isEmpty(getBrandText()) ? GONE : VISIBLE);
            brandView.setTag(getBrandText());
            brandView.setText(getBrandText());
            brandView.setOnClickListener(getClickAreaListener());
        }

        DownloadBtnView downloadView = endPageTemplateView.getDownloadView();
        if (downloadView != null) {
            downloadView.bindData(adInfo, false, true);
            downloadView.setOnClickListener(getClickAreaListener());
        }

        TextView summaryView = endPageTemplateView.getSummaryView();
        if (summaryView != null) {
            summaryView.setVisibility(TextUtils.isEmpty(getSummaryText()) ? GONE : VISIBLE);
            summaryView.setText(getSummaryText());
            summaryView.setOnClickListener(getClickAreaListener());
        }

        TextView dspView = endPageTemplateView.getDspView();
        if (dspView != null) {
            dspView.setText(adInfo.getAdMarkSpannable());
            dspView.setOnClickListener(getClickAreaListener());
        }

        MimoTemplateMarkView markView = endPageTemplateView.getMarkView();
        if (markView != null) {
            markView.setVisibility(!adInfo.getAppTags().isEmpty() ? VISIBLE : GONE);
            markView.setMark(adInfo.getAppTags());
            markView.setOnClickListener(getClickAreaListener());
        }

        MimoTemplateScoreView scoreView = endPageTemplateView.getScoreView();
        if (scoreView != null) {
            scoreView.setData(adInfo.getAppRatingScore(), adInfo.getAppCommentNum());
            scoreView.setOnClickListener(getClickAreaListener());
        }

        MimoTemplateSixElementsView sixElementsView = endPageTemplateView.getSixElementsView();
        if (sixElementsView != null) {
            sixElementsView.setElements(adInfo.getAppName(), adInfo.getAppDeveloper(),
                    adInfo.getAppVersion(), adInfo.getAppPrivacy(),
                    adInfo.getAppPermission(), adInfo.getAppIntroduction(), false);
            sixElementsView.setVisibility(!adInfo.isUseAppElements() ? View.INVISIBLE : VISIBLE);
            sixElementsView.setOnItemClickListener(new MimoTemplateSixElementsView.ElementClickListener() {
                @Override
                public void onOpenLink(View view, String link) {
                    AdActivityLauncher.openUrl(view.getContext(), link);
                }

                @Override
                public void onOpenDeepLink(View view, String deeplink) {
                    AdActivityLauncher.openUrl(view.getContext(), deeplink);
                }

                @Override
                public void onOpenWebLink(View view, String webLink) {
                    AdActivityLauncher.openUrl(view.getContext(), webLink);
                }
            });
        }

        ImageView closeBtnView = endPageTemplateView.getCloseBtnView();
        if (closeBtnView != null) {
            // The close button reports CLOSE with the measured click, then finishes the Activity
            // without granting a reward.
            closeBtnView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    trackEvent(AdEvent.CLOSE, ReportParams.ofNameAndSource(endPageShown
                            ? StringDecoder.decode(new byte[]{33}, "")
                            : StringDecoder.decode(new byte[]{98}, ""), measureClick(view)));
                    dismissAndFinish();
                }
            });
        }
    }

    private void showGuideDialog(boolean rewarded) {
        // Returns early when the host Activity is finishing or a guide dialog is already showing.
        if (ActivityUtils.isContextFinished(getContext())) {
            return;
        }
        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
        if (guideDialog != null && guideDialog.isShowing()) {
            return;
        }
        View dialogView = ClickAreaHelper.inflateView(this, ResourceUtil.getResourceIdByAlias(StringDecoder.decode(new byte[]{}, "")));
        // The outline API needs API 21, so older devices get square corners.
        if (Build.VERSION.SDK_INT >= 21) {
            dialogView.setOutlineProvider(new RoundRectOutlineProvider(AndroidUtils.dpToPx(getContext(), 21.8F)));
            dialogView.setClipToOutline(true);
        }
        ImageView iconView = (ImageView) dialogView.findViewById(ResourceUtil.getResourceIdByKey(StringDecoder.decode(new byte[]{}, "")));
        TextView textView = (TextView) dialogView.findViewById(ResourceUtil.getResourceIdByKey(StringDecoder.decode(new byte[]{}, "")));
        // The rewarded flag picks the icon and text pair, and also whether the end page opens
        // after the auto-dismiss.
        if (rewarded) {
            iconView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    ResourceUtil.getResourceIdByName(StringDecoder.decode(new byte[]{}, ""))));
            textView.setText(StringDecoder.decode(new byte[]{}, ""));
        } else {
            iconView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    ResourceUtil.getResourceIdByName(StringDecoder.decode(new byte[]{}, ""))));
            textView.setText(StringDecoder.decode(new byte[]{}, ""));
        }
        dialogView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
            }
        });

        guideDialog = new Dialog(getContext(), Res.MimoDialogStyle);
        guideDialog.setContentView(dialogView);

        guideDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (videoView != null) {
                    videoView.pauseVideo();
                }
                if (picTimer != null) {
                    picTimer.pause();
                }
                // Removes the dim so the ad stays fully visible behind the short guide.
                Window window = guideDialog.getWindow();
                if (window != null) {
                    window.setDimAmount(0.0F);
                }
            }
        });
        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // If the tips dialog or the tips panel is still up, the media stay paused for that
                // overlay.
                if (isOverlayShowing()) {
                    return;
                }
                if (videoView != null) {
                    videoView.resumeVideo();
                }
                if (picTimer != null) {
                    picTimer.resume();
                }
            }
        });
        guideDialog.setCanceledOnTouchOutside(false);
        guideDialog.setCancelable(false);
        guideDialog.show();
        // Auto-dismisses after 2 seconds. The field keeps only the latest task, which is the one
        // destroy removes.
        dismissRunnable = createDismissTask(rewarded);
        SdkEnvironment.getMainHandler().postDelayed(dismissRunnable, 2000L);
    }

    private void setupEndPageScreenshots(@NonNull AdTemplateView templateView,
                                         @Nullable BaseAdInfo adInfo) {
        if (adInfo == null) {
            return;
        }
        RecyclerView recyclerView = templateView.getRecyclerView();
        if (recyclerView == null) {
            return;
        }
        List<String> screenshots = this.adInfo.getAppScreenshotsLocalPath();
        // With no screenshots, the card stack's container is hidden and the info card is centred.
        // In portrait its width is 884/1080 of the screen width, for example 1080 gives 884. In
        // landscape it is 320dp.
        if (screenshots.isEmpty()) {
            ((ViewGroup) recyclerView.getParent()).setVisibility(GONE);
            ViewGroup card = templateView.getCardLayout();
            if (card != null) {
                RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) card.getLayoutParams();
                cardParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                if (this.adInfo.isVerticalAd()) {
                    cardParams.width = AndroidUtils.getScreenWidth(getContext()) * 884 / 1080;

                } else {
                    cardParams.width = AndroidUtils.dpToPx(getContext(), 320.0F);
                }
                card.setLayoutParams(cardParams);
            }
            return;
        }


        MimoTemplatePagerIndicatorView pagerView = templateView.getPagerIndicatorView();
        if (pagerView != null) {
            pagerView.setVisibility(VISIBLE);
            pagerView.setup(screenshots.size(), 0);
        }

        CardConfig config = new CardConfig(); //卡片视图样式配置管理
        // Three cards are stacked. The right margin is width / 13 in landscape, for example 2340 /
        // 13 = 180. In portrait it is a quarter of the width plus 3dp, for example 270 + 9 = 279
        // at density 3.
        config.showItemCount = 3;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            config.marginRight = AndroidUtils.getScreenWidth(getContext()) / 13; //横屏卡片分布
        } else {
            config.marginRight = (int) (AndroidUtils.getScreenWidth(getContext()) * 0.25f) + AndroidUtils.dpToPx(getContext(), 3.0F);
        }

        RewardTemplateRecyclerAdapter adapter;
        int marketScreenshotType = this.adInfo.getMarketScreenshotType();
        if (marketScreenshotType == -1) {
            marketScreenshotType = BitmapUtil.getImagesOrientation(this.adInfo.getAppScreenshotsLocalPath());
        }
        // Landscape screenshots (market type 1) get a landscape adapter and a vertical indicator
        // on the right. In portrait the stack's top margin is 20% of the screen height below
        // 1900px, else 28%, for example 2400 gives 672. In landscape the card config gets a 79dp
        // top margin instead.
        if (marketScreenshotType == 1 && pagerView != null) {
            adapter = new RewardTemplateRecyclerAdapter(recyclerView.getContext(), screenshots, Configuration.ORIENTATION_LANDSCAPE);
            pagerView.setOrientation(false);
            RelativeLayout.LayoutParams paramsIndicator = (RelativeLayout.LayoutParams) pagerView.getLayoutParams();
            paramsIndicator.width = LayoutParams.WRAP_CONTENT;
            paramsIndicator.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsIndicator.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsIndicator.addRule(RelativeLayout.CENTER_VERTICAL);
            paramsIndicator.setMargins(0, 0, AndroidUtils.dpToPx(15.0F), 0);
            pagerView.setLayoutParams(paramsIndicator);

            RelativeLayout.LayoutParams paramsRecycler = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                int height = AndroidUtils.getScreenHeight(getContext());
                int marginTop = height < 1900 ? (int) (height * 0.2d) : (int) (height * 0.28d);
                paramsRecycler.setMargins(paramsRecycler.leftMargin, marginTop, paramsRecycler.rightMargin, paramsRecycler.bottomMargin);
            } else {
                config.setMarginTop(AndroidUtils.dpToPx(79.0F));
            }
            // Orientation type 0 makes simulateSwipe drag cards along the y axis.
            config.setOrientationType(0);
        } else {
            adapter = new RewardTemplateRecyclerAdapter(recyclerView.getContext(), screenshots,
                    orientation != Configuration.ORIENTATION_LANDSCAPE ? 0 : 1);
        }

        final CardItemTouchHelperCallback<String> callback =
                new CardItemTouchHelperCallback<>(adapter, screenshots, config);
        // A manual swipe cancels the auto-swipe task and reschedules it when done, so the two
        // never drag at once. Page changes move the indicator.
        callback.setOnSwipedListener(new OnSwipeListener() {
            @Override
            public void onPageSwipeStart() {
                stopIntervalTimer();
            }

            @Override
            public void onPageSwipeOver() {
                scheduleAutoSwipe(recyclerView);
            }

            @Override
            public void onPageSwiping() {

            }

            @Override
            public void onPageSwiped() {

            }

            @Override
            public void onPageChanged(int position) {
                if (pagerView != null) {
                    pagerView.setCurrentPosition(position);
                }
            }
        });

        final ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        recyclerView.setVisibility(VISIBLE);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The layout manager gets the same touch helper, which the code relies on for card
        // swiping.
        recyclerView.setLayoutManager(new CardLayoutManager(recyclerView, helper, config));
        View screenshotClickView = templateView.getRecyclerMatchView();
        if (screenshotClickView != null) {
            screenshotClickView.setOnClickListener(getClickAreaListener());
        }

        // 设置卡片滑动任务
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                findRecyclerItemView(recyclerView, true);
                scheduleAutoSwipe(recyclerView);
            }
        });
    }

    /**
     * Pushes the ad's initial orientation to all three views once binding is done.
     */
    private void syncOrientation() {
        if (rewardTemplateView != null) {
            rewardTemplateView.setScreenOrientation(orientation);
        }
        if (videoView != null) {
            videoView.setScreenOrientation(orientation);
        }
        if (endPageTemplateView != null) {
            endPageTemplateView.setScreenOrientation(orientation);
        }
    }

    private void scheduleAutoSwipe(@NonNull final RecyclerView recyclerView) {
        // The first simulated swipe comes after 2 seconds, then one every 2 seconds until
        // stopIntervalTimer.
        taskScheduler.scheduleRepeating(
                2000,
                2000,
                new Runnable() {
                    @Override
                    public void run() {
                        simulateSwipe(recyclerView);
                    }
                });
    }

    /**
     * Drags the stored card from its centre off the top (type 0) or off the left edge, over 1500ms
     * with acceleration. For example, a 600x900 card gets DOWN at (300, 450), then y moves from
     * 450 to -900.
     */
    private void simulateSwipe(RecyclerView recyclerView) {
        if (recyclerItemView == null) {
            return;
        }
        final int type;
        if (recyclerView.getLayoutManager() instanceof CardLayoutManager) {
            type = ((CardLayoutManager) recyclerView.getLayoutManager()).getOrientationType();
        } else {
            type = 0;
        }
        final int width = recyclerItemView.getWidth();
        final int height = recyclerItemView.getHeight();
        Point point;
        if (type == 0) {
            point = new Point(width / 2, height / 2);
            swipeAnimator = ValueAnimator.ofInt(point.y, -height);
        } else {
            point = new Point(width / 2, height / 2);
            swipeAnimator = ValueAnimator.ofInt(point.x, -width);
        }
        // One event object is reused for DOWN, every MOVE and the final UP, and it is recycled
        // only after the UP is dispatched.
        final MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, point.x, point.y, 0);
        recyclerView.dispatchTouchEvent(event);
        final Point startPoint = point;
        swipeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (type == 0) {
                    event.setLocation(startPoint.x, value);
                } else {
                    event.setLocation(value, startPoint.y);
                }
                event.setAction(MotionEvent.ACTION_MOVE);
                recyclerView.dispatchTouchEvent(event);
            }
        });
        swipeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                event.setAction(MotionEvent.ACTION_UP);
                recyclerView.dispatchTouchEvent(event);
                event.recycle();
            }
        });
        swipeAnimator.setDuration(1500);
        swipeAnimator.setInterpolator(new AccelerateInterpolator());
        swipeAnimator.start();
    }

    /**
     * Searches depth-first from the last child, the one drawn on top. Only the outermost call
     * clears the old result. A match inside a nested group stops only that group's loop, so the
     * parent loop goes on and a lower-index branch can replace the match.
     */
    private void findRecyclerItemView(ViewGroup parent, boolean clear) {
        if (clear) {
            recyclerItemView = null;
        }
        if (parent == null) {
            return;
        }
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child == null) {
                continue;
            }
            if (child instanceof RewardTemplateRecyclerItemView) {
                recyclerItemView = (RewardTemplateRecyclerItemView) child;
                break;
            } else if (child instanceof ViewGroup) {
                findRecyclerItemView((ViewGroup) child, false);
            }
        }
    }

    private void animateShow(View view) {
        if (view != null && view.getVisibility() != VISIBLE) {
            // Slides the view down from one own height above over 330ms. It runs only while the
            // view is hidden.
            TranslateAnimation animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, -1f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(330);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            view.setVisibility(VISIBLE);
            view.startAnimation(animation);
        }
    }

    private void loadAppIcon(@Nullable ImageView icon) {
        if (icon == null || adInfo == null) {
            return;
        }
        if (icon.getContext() == null) {
            return;
        }
        // A local icon file is preferred, with the remote URL as the fallback. Placeholder and
        // error images come from named resources.
        String url = adInfo.getIconLocalPath();
        if (url == null) {
            url = adInfo.getIconUrl();
        }
        Glide.with(icon.getContext())
                .load(url)
                .error(ResourceUtil.getResourceIdByName(StringDecoder.decode(new byte[]{}, "")))
                .placeholder(ResourceUtil
                        .getResourceIdByName(StringDecoder.decode(new byte[]{}, "")))
                .into(icon);
    }

    private void loadVideoBackground() {
        if (endPageTemplateView == null) {
            return;
        }
        // Both end-page images show the ad's blurred background image with a black fallback. The
        // first one's blur style depends on AdTypeChecker.isBlurVideoStyle.
        ImageView videoBackground = endPageTemplateView.getVideoBackgroundView();
        if (videoBackground != null) {
            Glide.with(videoBackground.getContext())
                    .load(ImageUrlHelper.getInstance().getUrl(adId))
                    .error(new ColorDrawable(Color.BLACK))
                    .transform(new BlurTransformation(25, AdTypeChecker.isBlurVideoStyle(adInfo)))
                    .into(videoBackground);
            videoBackground.setOnClickListener(getClickAreaListener());
        }

        ImageView videoBlur = endPageTemplateView.getVideoBlurView();
        if (videoBlur != null) {
            Glide.with(videoBlur.getContext())
                    .load(ImageUrlHelper.getInstance().getUrl(adId))
                    .error(new ColorDrawable(Color.BLACK))
                    .transform(new BlurTransformation(25))
                    .into(videoBlur);
            videoBlur.setOnClickListener(getClickAreaListener());
        }
    }

    /**
     * Closes both dialogs, releases the player, tells the listener the ad was dismissed, stops the
     * picture timer and finishes the host when it is an Activity. It does not grant the reward;
     * callers grant it first when due.
     */
    private void dismissAndFinish() {
        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
        if (tipsDialog != null) {
            tipsDialog.dismiss();
            tipsDialog = null;
        }
        if (guideDialog != null) {
            guideDialog.dismiss();
            guideDialog = null;
        }
        if (videoView != null) {
            videoView.releaseVideo();
            videoView = null;
        }
        if (rewardListener != null) {
            rewardListener.onAdDismissed();
        }
        stopPicTimer();
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Called at the end of setAdInfo with the fully bound view.
     */
    public interface RewardViewCreateListener {
        void onRewardViewCreated(AdViewContract adView);
    }
}
