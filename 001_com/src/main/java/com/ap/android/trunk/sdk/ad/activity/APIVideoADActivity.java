/*
 * Shows a full-screen video ad in its own activity and relays its playback events to the caller's
 * listener. start stores the ad in a static field and passes the slot, placement, skip and mute
 * options as intent extras. onCreate takes the ad back and wraps its listener so that progress,
 * completion and clicks also update this screen. It then lays out the player and info panel for
 * the current orientation and video shape, and starts playback. The skip button appears after a
 * delay and the volume button toggles mute; onDestroy reports dismissal and clears the static ad.
 */
package com.ap.android.trunk.sdk.ad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.APAdUIHelper;
import com.ap.android.trunk.sdk.ad.api.APIADVideoController;
import com.ap.android.trunk.sdk.ad.api.APIBaseAD;
import com.ap.android.trunk.sdk.ad.api.AdError;
import com.ap.android.trunk.sdk.ad.infoview.BasicInfoView;
import com.ap.android.trunk.sdk.ad.infoview.RichInfoLargeView;
import com.ap.android.trunk.sdk.ad.infoview.RichInfoMediumView;
import com.ap.android.trunk.sdk.ad.infoview.RichInfoSmallView;
import com.ap.android.trunk.sdk.ad.infoview.SimpleInfoLargeView;
import com.ap.android.trunk.sdk.ad.infoview.SimpleInfoMediumView;
import com.ap.android.trunk.sdk.ad.infoview.SimpleInfoSmallView;
import com.ap.android.trunk.sdk.ad.nativ.AdTypeChecker;
import com.ap.android.trunk.sdk.ad.nativ.NativeAd;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.nativ.fit.NativeAdListener;
import com.ap.android.trunk.sdk.ad.utils.AdReporter;
import com.ap.android.trunk.sdk.ad.utils.CloseClickHandler;
import com.ap.android.trunk.sdk.ad.utils.DensityUtils;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

/**
 * onBackPressed is empty, so the screen closes through finish() calls, such as on an ad click, at
 * video end, on a close failure, or when no ad is pending in onCreate.
 */
public class APIVideoADActivity extends Activity {

    private static final String TAG = "APIVideoADActivity";
    public static final String EXTRA_SHOULD_SHOW_SKIP = "should_show_skip";
    public static final String EXTRA_MUTE = "mute";
    public static final String EXTRA_SLOT_ID = "slotid";
    public static final String EXTRA_PLACEMENT_ID = "placement_id";
    private static final int MSG_SHOW_SKIP = 1;
    /**
     * Handoff slot between start and onCreate: the ad is kept here instead of in the intent.
     * onCreate finishes at once if it is null, and onDestroy clears it after reporting dismissal.
     * A second start before the first screen reads it overwrites it.
     */
    static APNativeBase pendingNativeAd;
    private ViewGroup portraitRootLayout;
    private ViewGroup portraitAdContainerLayout;
    ViewGroup portraitAdContainer;
    ViewGroup portraitAppInfoView;
    ViewGroup portraitBottomView;
    private ViewGroup portraitBottomMarkView;
    ViewGroup portraitBottomAppInfoView;
    private ViewGroup portraitOnlyVideoRoot;
    ViewGroup portraitOnlyVideoContainer;

    private ViewGroup landRootLayout;
    ViewGroup landAdContainer;
    ViewGroup landMarkView;
    ViewGroup landAppInfoView;

    TextView countdownView;
    TextView skipButton;
    View logoView;
    ImageView volumeView, closeView;

    private boolean shouldShowSkip;
    String slotId, placementId;
    APIBaseAD baseAd;
    /**
     * Initial value comes from the intent in readIntentExtras; the volume click handler flips it
     * after calling mute or unmute on the player.
     */
    boolean muted = false;
    /**
     * The listener the ad had before replaceListener wrapped it; each wrapped callback forwards
     * here first when it is non-null.
     */
    NativeAdListener savedListener;
    /**
     * Assigned in setupPlayer; onPause, onResume, the click handlers and updateVolumeIcon all call
     * into it and assume it is set.
     */
    APIADVideoController videoController;
    /**
     * Set in onPause so that onResume restarts playback only after a real pause, not on the first
     * resume after onCreate, where setupPlayer has already started it.
     */
    private boolean paused = false;
    /**
     * Delivers the delayed MSG_SHOW_SKIP posted by scheduleSkipShow; onDestroy removes any message
     * still pending.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == MSG_SHOW_SKIP) {
                showSkipButton();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        CoreUtils.setFullScreenUseStatus(this);
        super.onCreate(savedInstanceState);
        // The layout and every view id are resolved by resource name at runtime through
        // IdentifierGetter.
        setContentView(IdentifierGetter.getLayoutIdentifier(this, "ap_ad_api_video"));

        // Without the ad stored by start there is nothing to play; for example, a new process has
        // a null static field.
        if (pendingNativeAd == null) {
            Log.e(TAG, "something went really wrong here, finish immediatelly.");
            finish();
            return;
        }
        // The ad's inner object must be an APIBaseAD; any other type makes this cast throw.
        baseAd = (APIBaseAD) pendingNativeAd.getAdObject();

        // Order matters here. readIntentExtras fills shouldShowSkip and muted, which
        // scheduleSkipShow and updateVolumeIcon read. replaceListener installs the wrapper before
        // setupPlayer starts playback. setupPlayer assigns videoController, which
        // bindClickListeners and updateVolumeIcon call into.
        readIntentExtras();
        bindViews();
        replaceListener();
        setupPlayer();
        bindClickListeners();
        scheduleSkipShow();
        updateVolumeIcon();
    }

    /**
     * The logo mark is created in code rather than found. setupPlayer places this one shared view
     * in one container, and hideViews removes it again.
     */
    private void bindViews() {
        portraitRootLayout = (ViewGroup) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_api_ad_video_portrait_rootLayout"));
        portraitAdContainerLayout = (ViewGroup) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_api_ad_video_portrait_ad_container_layout"));
        portraitAdContainer = (ViewGroup) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_api_ad_video_portrait_adContainer"));
        portraitAppInfoView = (ViewGroup) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_api_ad_video_portrait_app_info_view"));
        portraitBottomView = (ViewGroup) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_api_ad_video_portrait_bottom_view"));
        portraitBottomMarkView = (ViewGroup) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_api_ad_video_portrait_bottom_mark_view"));
        portraitBottomAppInfoView = (ViewGroup) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_api_ad_video_portrait_bottom_app_info_view"));
        portraitOnlyVideoRoot = (ViewGroup) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_api_ad_video_portrait_rootLayout_style_onlyVideo"));
        portraitOnlyVideoContainer = (ViewGroup) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_api_ad_video_portrait_style_onlyVideo_ad_container"));
        landRootLayout = (ViewGroup) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_api_ad_video_land_rootLayout"));
        landAdContainer = (ViewGroup) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_api_ad_video_land_ad_container"));
        landMarkView = (ViewGroup) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_api_ad_video_land_mark_view"));
        landAppInfoView = (ViewGroup) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_api_ad_video_land_app_info_view"));
        countdownView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_api_ad_video_countdownView"));
        skipButton = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_api_ad_video_skipBtn"));
        volumeView = (ImageView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_api_ad_video_volumeView"));
        closeView = (ImageView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_api_ad_video_close"));
        logoView = APAdUIHelper.createMarkView(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Drops a still-pending skip message so showSkipButton does not run after the activity
            // is gone; the handler is then nulled.
            handler.removeMessages(MSG_SHOW_SKIP);
            handler = null;
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
            CoreUtils.handleExceptions(e);
        }

        // The ad is passed before the static field is cleared below, so the caller's listener
        // receives the ad that was shown.
        if (savedListener != null) {
            savedListener.onDismissed(pendingNativeAd);
        }

        if (pendingNativeAd != null) pendingNativeAd = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Pauses playback whenever the activity leaves the foreground; onResume resumes it with
        // the same play(false) call setupPlayer uses.
        videoController.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.v(TAG, "onResume() → isPaused : " + paused);
        if (paused) {
            videoController.play(false);
            paused = false;
        }
    }

    //region setup
    private void scheduleSkipShow() {
        // Shows the skip button 5 seconds (5 * 1000 ms) after setup, but only when the intent
        // asked for it.
        if (shouldShowSkip) handler.sendEmptyMessageDelayed(MSG_SHOW_SKIP, 5 * 1000);
    }

    private void replaceListener() {
        // Keeps the ad's current listener and installs a wrapper that forwards each callback to
        // it. Three callbacks add a local reaction: completion hides the overlay controls,
        // progress updates the countdown, and a click closes the screen.
        savedListener = pendingNativeAd.contentHandler;
        pendingNativeAd.contentHandler = new NativeAdListener() {
            @Override
            public final void onError(APNativeBase ad, AdError error) {
                if (savedListener != null) savedListener.onError(ad, error);
            }

            @Override
            public final void onPlayStopped(APNativeBase ad, AdError error, double finishedRatio) {
                if (savedListener != null) savedListener.onPlayStopped(ad, error, finishedRatio);
            }

            @Override
            public final void onDismissed(APNativeBase ad) {
                if (savedListener != null) savedListener.onDismissed(ad);
            }

            @Override
            public final void onPlayFailed(APNativeBase ad, AdError error, double finishedRatio) {
                if (savedListener != null) savedListener.onPlayFailed(ad, error, finishedRatio);
            }

            @Override
            public final void onPlayCompleted(APNativeBase ad) {
                if (savedListener != null) savedListener.onPlayCompleted(ad);
                // Forwarded first; then the countdown, skip, volume, close and info views are
                // hidden for the rest of the ad.
                hideViews();
            }

            @Override
            public final void onPlayProgress(APNativeBase ad, int progress, int remaining) {
                if (savedListener != null) savedListener.onPlayProgress(ad, progress, remaining);
                // remaining is shown as plain text; its unit is whatever the controller reports.
                updateCountdown(remaining);
            }

            @Override
            public final void onSkipped(APNativeBase ad) {
                if (savedListener != null) savedListener.onSkipped(ad);
            }

            @Override
            public final void onClicked(APNativeBase ad, String url) {
                if (savedListener != null) savedListener.onClicked(ad, url);
                // Finishing after the click leads to onDestroy, which then reports onDismissed to
                // the saved listener.
                finish();
            }
        };
    }

    private void setupPlayer() {
        // The ad's controller is cast to APIADVideoController; its listener and adUtils fields are
        // set below, after playback starts.
        videoController = (APIADVideoController) pendingNativeAd.getVideoController();

        // Scales the video to the full screen width and splits the screen height between the video
        // and the info panel. Example: a 1080x1920 screen and a 1280x720 video give screenVH
        // 0.84375, videoHeight round(607.5) = 608 and restHeight 1312.
        int[] videoWH = DensityUtils.getVideoSize(baseAd.getVideoPath());
        int screenHeight = CoreUtils.getScreenHeight(this);
        int screenWidth = CoreUtils.getScreenWidth(this);
        float screenVH = screenWidth * 1.0f / videoWH[0];
        int videoHeight = Math.round(screenVH * videoWH[1]);
        float restHeight = screenHeight - videoHeight;

        NativeAd nativeAd = new NativeAd(
                baseAd.getTitle(), baseAd.getDescription(),
                baseAd.getFirstFrameUrl(), baseAd.getLastFrameUrl(),
                baseAd.lastFrame, baseAd.firstFrame,
                baseAd.getAppName(), baseAd.getButtonText());
        AdTypeChecker adTypeChecker = new AdTypeChecker(nativeAd);

        if (CoreUtils.isActivityPortrait(this)) {
            // The ratio of video height to remaining height picks the panel. In the example, 608 /
            // 1312 ≈ 0.46 picks a large panel. A 720x1280 video on the same screen gives
            // videoHeight 1920 and restHeight 0, so the ratio is infinite. A taller video makes
            // restHeight and the ratio negative. Both cases fall to the bottom-overlay branch of
            // the rich, simple and basic styles.
            float ratio = (float) (videoHeight * 1.0 / restHeight);

            portraitRootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) portraitAdContainerLayout.getLayoutParams();
            params.gravity = Gravity.TOP;
            portraitAdContainerLayout.setLayoutParams(params);
            if (!adTypeChecker.isBasicStyle()) adTypeChecker.checkStyle();

            portraitRootLayout.setBackgroundColor(Color.parseColor("#000000"));
            params.gravity = Gravity.CENTER;
            portraitAdContainerLayout.setLayoutParams(params);

            // Both info panels get the ad's touch listener up front, whichever one the branch
            // below fills.
            baseAd.bindTouchListener(portraitBottomAppInfoView, portraitBottomAppInfoView);
            baseAd.bindTouchListener(portraitAppInfoView, portraitAppInfoView);

            LogUtils.v(TAG, "当前实例：" + baseAd);
            View view;
            // Rich and simple styles share the same bands: [0, 0.8) large, [0.8, 1.5) medium and
            // [1.5, 2.6) small panel next to the video. From 2.6 up, or for a negative ratio, the
            // video fills the screen height with a basic panel in the bottom view.
            if (adTypeChecker.isRichStyle()) {
                if (ratio >= 0 && ratio < 0.8) {
                    view = new RichInfoLargeView(APIVideoADActivity.this, nativeAd).createView(portraitAppInfoView);
                    showLandscapeAd(videoHeight, (int) restHeight, view);
                } else if (ratio >= 0.8 && ratio < 1.5) {
                    view = new RichInfoMediumView(APIVideoADActivity.this, nativeAd).createView(portraitAppInfoView);
                    showLandscapeAd(videoHeight, (int) restHeight, view);
                } else if (ratio >= 1.5 && ratio < 2.6) {
                    view = new RichInfoSmallView(APIVideoADActivity.this, nativeAd).createView(portraitAppInfoView);
                    showLandscapeAd(videoHeight, (int) restHeight, view);
                } else {
                    view = new BasicInfoView(APIVideoADActivity.this, nativeAd).createView(portraitBottomAppInfoView);
                    showPortraitBottomAd(view);
                }
            } else if (adTypeChecker.isSimpleStyle()) {
                if (ratio >= 0 && ratio < 0.8) {
                    view = new SimpleInfoLargeView(APIVideoADActivity.this, nativeAd).createView(portraitAppInfoView);
                    showLandscapeAd(videoHeight, (int) restHeight, view);
                } else if (ratio >= 0.8 && ratio < 1.5) {
                    view = new SimpleInfoMediumView(APIVideoADActivity.this, nativeAd).createView(portraitAppInfoView);
                    showLandscapeAd(videoHeight, (int) restHeight, view);
                } else if (ratio >= 1.5 && ratio < 2.6) {
                    view = new SimpleInfoSmallView(APIVideoADActivity.this, nativeAd).createView(portraitAppInfoView);
                    showLandscapeAd(videoHeight, (int) restHeight, view);
                } else {
                    view = new BasicInfoView(APIVideoADActivity.this, nativeAd).createView(portraitBottomAppInfoView);
                    showPortraitBottomAd(view);
                }
            } else if (adTypeChecker.isBasicStyle()) {
                // Basic style uses a single band: below 2.6 the video sits with a basic panel in
                // portraitAppInfoView, whose layout params are left as inflated here.
                if (ratio >= 0 && ratio < 2.6) {
                    portraitRootLayout.setVisibility(View.VISIBLE);
                    portraitAdContainer.addView(videoController.buildView(-1, videoHeight));
                    portraitAdContainer.setVisibility(View.VISIBLE);
                    portraitAdContainer.addView(logoView, APAdUIHelper.createMarkLayoutParams());
                    portraitAppInfoView.setVisibility(View.VISIBLE);
                    view = new BasicInfoView(APIVideoADActivity.this, nativeAd).createView(portraitAppInfoView);
                    portraitAppInfoView.addView(view);
                    baseAd.bindTouchListener(portraitAppInfoView, portraitAppInfoView);
                } else {
                    view = new BasicInfoView(APIVideoADActivity.this, nativeAd).createView(portraitBottomAppInfoView);
                    showPortraitBottomAd(view);
                }
            } else {
                // When the checker reports none of the three styles, only the video and logo are
                // shown, at the full screen width and the scaled height.
                portraitOnlyVideoRoot.setVisibility(View.VISIBLE);
                portraitOnlyVideoContainer.addView(videoController.buildView(screenWidth, videoHeight));
                portraitOnlyVideoContainer.addView(logoView, APAdUIHelper.createMarkLayoutParams());
            }
        } else {
            // 初始化横屏的布局；横屏绝对是一个整屏用来加载视频。
            landRootLayout.setVisibility(View.VISIBLE);

            // In landscape the ratio is not used. Any styled ad gets the logo in its own mark view
            // plus a basic info panel; an unstyled one has the logo laid over the video.
            if (adTypeChecker.isRichStyle() || adTypeChecker.isSimpleStyle() || adTypeChecker.isBasicStyle()) {
                landMarkView.addView(logoView);
                View view = new BasicInfoView(APIVideoADActivity.this, nativeAd).createView(landAppInfoView);
                landAppInfoView.addView(view);
                baseAd.bindTouchListener(landAppInfoView, landAppInfoView);
            } else {
                landAdContainer.addView(logoView, APAdUIHelper.createMarkLayoutParams());
            }

            // The landscape video is built at the full screen height whatever the style.
            View rootView = videoController.buildView(-1, screenHeight);
            landAdContainer.addView(rootView);
        }

        // Playback starts once the layout is built; onResume does not start it again because
        // paused is still false.
        videoController.play(false);

        // At video end a close is tracked and the screen finishes, which leads to onDismissed in
        // onDestroy.
        videoController.listener = new APIADVideoController.VideoListener() {
            @Override
            public void onVideoEnd() {
                baseAd.trackClose();
                finish();
            }
        };

        // The handler gets the intent's slot and placement ids. Its failure callback closes the
        // screen the same way as video end.
        videoController.adUtils = new CloseClickHandler(slotId, placementId, new CloseClickHandler.AdReporterListener() {
            @Override
            public final void onFailed(AdError error) {
                baseAd.trackClose();
                finish();
            }

            @Override
            public final void onMistakeClick() {
                // Logs the slot and placement, records the mistaken click for the slot, then reads
                // the ad from the static field again and handles the click as CLICK_BY_MISTAKE.
                LogUtils.e(TAG, String.format("视频触发误点，广告组：%s ， 广告位：%s", slotId, placementId));
                AdReporter.recordMistakeClick(APCore.getContext(), slotId);
                ((APIBaseAD) pendingNativeAd.getAdObject()).handleClick(APIBaseAD.ClickOnType.CLICK_BY_MISTAKE);
            }
        });
    }

    // Same layout as setupPlayer, without creating the controller or starting playback.
    private void layoutAd() {
        // Needs videoController already assigned by setupPlayer, since the branches call its
        // buildView; sizes and ratio follow the same derivation and example as setupPlayer.
        int[] videoWH = DensityUtils.getVideoSize(baseAd.getVideoPath());
        int screenHeight = CoreUtils.getScreenHeight(this);
        int screenWidth = CoreUtils.getScreenWidth(this);
        float screenVH = screenWidth * 1.0f / videoWH[0];
        int videoHeight = Math.round(screenVH * videoWH[1]);
        float restHeight = screenHeight - videoHeight;

        NativeAd nativeAd = new NativeAd(
                baseAd.getTitle(), baseAd.getDescription(),
                baseAd.getFirstFrameUrl(), baseAd.getLastFrameUrl(),
                baseAd.lastFrame, baseAd.firstFrame,
                baseAd.getAppName(), baseAd.getButtonText());
        AdTypeChecker adTypeChecker = new AdTypeChecker(nativeAd);

        if (CoreUtils.isActivityPortrait(this)) {
            float ratio = (float) (videoHeight * 1.0 / restHeight);

            portraitRootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) portraitAdContainerLayout.getLayoutParams();
            params.gravity = Gravity.TOP;
            portraitAdContainerLayout.setLayoutParams(params);
            if (!adTypeChecker.isBasicStyle()) adTypeChecker.checkStyle();

            portraitRootLayout.setBackgroundColor(Color.parseColor("#000000"));
            params.gravity = Gravity.CENTER;
            portraitAdContainerLayout.setLayoutParams(params);

            baseAd.bindTouchListener(portraitBottomAppInfoView, portraitBottomAppInfoView);
            baseAd.bindTouchListener(portraitAppInfoView, portraitAppInfoView);

            LogUtils.v(TAG, "当前实例：" + baseAd);
            View view;
            if (adTypeChecker.isRichStyle()) {
                if (ratio >= 0 && ratio < 0.8) {
                    view = new RichInfoLargeView(APIVideoADActivity.this, nativeAd).createView(portraitAppInfoView);
                    showLandscapeAd(videoHeight, (int) restHeight, view);
                } else if (ratio >= 0.8 && ratio < 1.5) {
                    view = new RichInfoMediumView(APIVideoADActivity.this, nativeAd).createView(portraitAppInfoView);
                    showLandscapeAd(videoHeight, (int) restHeight, view);
                } else if (ratio >= 1.5 && ratio < 2.6) {
                    view = new RichInfoSmallView(APIVideoADActivity.this, nativeAd).createView(portraitAppInfoView);
                    showLandscapeAd(videoHeight, (int) restHeight, view);
                } else {
                    view = new BasicInfoView(APIVideoADActivity.this, nativeAd).createView(portraitBottomAppInfoView);
                    showPortraitBottomAd(view);
                }
            } else if (adTypeChecker.isSimpleStyle()) {
                if (ratio >= 0 && ratio < 0.8) {
                    view = new SimpleInfoLargeView(APIVideoADActivity.this, nativeAd).createView(portraitAppInfoView);
                    showLandscapeAd(videoHeight, (int) restHeight, view);
                } else if (ratio >= 0.8 && ratio < 1.5) {
                    view = new SimpleInfoMediumView(APIVideoADActivity.this, nativeAd).createView(portraitAppInfoView);
                    showLandscapeAd(videoHeight, (int) restHeight, view);
                } else if (ratio >= 1.5 && ratio < 2.6) {
                    view = new SimpleInfoSmallView(APIVideoADActivity.this, nativeAd).createView(portraitAppInfoView);
                    showLandscapeAd(videoHeight, (int) restHeight, view);
                } else {
                    view = new BasicInfoView(APIVideoADActivity.this, nativeAd).createView(portraitBottomAppInfoView);
                    showPortraitBottomAd(view);
                }
            } else if (adTypeChecker.isBasicStyle()) {
                if (ratio >= 0 && ratio < 2.6) {
                    portraitRootLayout.setVisibility(View.VISIBLE);
                    portraitAdContainer.addView(videoController.buildView(-1, videoHeight));
                    portraitAdContainer.setVisibility(View.VISIBLE);
                    portraitAdContainer.addView(logoView, APAdUIHelper.createMarkLayoutParams());
                    portraitAppInfoView.setVisibility(View.VISIBLE);
                    view = new BasicInfoView(APIVideoADActivity.this, nativeAd).createView(portraitAppInfoView);
                    portraitAppInfoView.addView(view);
                    baseAd.bindTouchListener(portraitAppInfoView, portraitAppInfoView);
                } else {
                    view = new BasicInfoView(APIVideoADActivity.this, nativeAd).createView(portraitBottomAppInfoView);
                    showPortraitBottomAd(view);
                }
            } else {
                portraitOnlyVideoRoot.setVisibility(View.VISIBLE);
                portraitOnlyVideoContainer.addView(videoController.buildView(screenWidth, videoHeight));
                portraitOnlyVideoContainer.addView(logoView, APAdUIHelper.createMarkLayoutParams());
            }
        } else {
            // 初始化横屏的布局；横屏绝对是一个整屏用来加载视频。
            landRootLayout.setVisibility(View.VISIBLE);

            if (adTypeChecker.isRichStyle() || adTypeChecker.isSimpleStyle() || adTypeChecker.isBasicStyle()) {
                landMarkView.addView(logoView);
                View view = new BasicInfoView(APIVideoADActivity.this, nativeAd).createView(landAppInfoView);
                landAppInfoView.addView(view);
                baseAd.bindTouchListener(landAppInfoView, landAppInfoView);
            } else {
                landAdContainer.addView(logoView, APAdUIHelper.createMarkLayoutParams());
            }

            View rootView = videoController.buildView(-1, screenHeight);
            landAdContainer.addView(rootView);
        }
    }
    //endregion

    //region util
    private void updateCountdown(final int remaining) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread keeps the TextView update on the main thread whichever thread
                // reports progress; appending to an empty string turns the number into text.
                countdownView.setText(remaining + "");
            }
        });
    }

    private void updateVolumeIcon() {
        // Sets the icon and the player together from muted; it is called from onCreate, while the
        // volume click handler updates both itself.
        volumeView.setImageBitmap(muted ? APAdUIHelper.getMuteBitmap() : APAdUIHelper.getUnmuteBitmap());
        if (muted)
            videoController.mute();
        else
            videoController.unmute();
    }

    private void showSkipButton() {
        try {
            // Exceptions here are logged and passed to the core handler, so the delayed message
            // cannot crash the screen.
            skipButton.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            LogUtils.w(TAG, ex.toString());
            CoreUtils.handleExceptions(ex);
        }
    }

    private void hideViews() {
        // logoView is removed from all three containers because only one holds it; removeView does
        // nothing for a view that is not a child.
        countdownView.setVisibility(View.GONE);
        volumeView.setVisibility(View.GONE);
        skipButton.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);
        portraitAdContainer.removeView(logoView);
        portraitOnlyVideoContainer.removeView(logoView);
        portraitAppInfoView.setVisibility(View.GONE);
        portraitBottomAppInfoView.setVisibility(View.GONE);
        landAppInfoView.setVisibility(View.GONE);
        portraitBottomView.setVisibility(View.GONE);
        landAdContainer.removeView(logoView);
        landMarkView.setVisibility(View.GONE);
    }

    private void bindClickListeners() {
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View v) {
                // Skip sequence: mark the view as skipped, tell the caller, pause, switch the
                // controller to its end-card state and redraw, then hide the overlay. The skip
                // tracking call is wrapped so a failure there does not stop the click tracking
                // below.
                videoController.videoCard.videoView.setSkipStatus(true);
                if (savedListener != null) savedListener.onSkipped(pendingNativeAd);
                videoController.pause();
                videoController.state = APIADVideoController.ViewState.VIEW_STATE_ENDCARD;
                videoController.refreshView();
                hideViews();
                try {
                    baseAd.trackVideoSkip();
                } catch (Exception e) {
                    LogUtils.w(TAG, e.toString());
                    CoreUtils.handleExceptions(e);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        volumeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                try {
                    // The player is switched first and muted is flipped afterwards, so muted
                    // matches the state just applied; if mute or unmute throws, muted and the icon
                    // keep their old value.
                    if (!muted)
                        videoController.mute();
                    else
                        videoController.unmute();
                    muted = !muted;
                    volumeView.setImageBitmap(muted ? APAdUIHelper.getMuteBitmap() : APAdUIHelper.getUnmuteBitmap());
                } catch (Exception ex) {
                    LogUtils.w(TAG, ex.toString());
                    CoreUtils.handleExceptions(ex);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void readIntentExtras() {
        // Reads the skip, slot, placement and mute options; both flags default to false when
        // absent.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        shouldShowSkip = intent.getBooleanExtra(EXTRA_SHOULD_SHOW_SKIP, false);
        slotId = intent.getStringExtra(EXTRA_SLOT_ID);
        placementId = intent.getStringExtra(EXTRA_PLACEMENT_ID);
        muted = intent.getBooleanExtra(EXTRA_MUTE, false);
    }

    /**
     * Stores the ad in the static field before the intent is sent, so it is in place when onCreate
     * runs. The keys are literal strings equal to the EXTRA_ constants. FLAG_ACTIVITY_NEW_TASK
     * lets a non-Activity context, such as the application context, start the activity.
     */
    public static void start(Context context, APNativeBase ad, String slotId, String placementId, boolean showSkip, boolean mute) {
        pendingNativeAd = ad;
        Intent intent = new Intent(context, APIVideoADActivity.class);
        intent.putExtra("slotid", slotId);
        intent.putExtra("placement_id", placementId);
        intent.putExtra("should_show_skip", showSkip);
        intent.putExtra("mute", mute);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public interface VideoEndListener {
        void onVideoEnd();
    }

    /**
     * Gives the video videoHeight and the info panel exactly restHeight at full width (-1 is
     * MATCH_PARENT), so together they fill the screen height: 608 + 1312 = 1920 in the setupPlayer
     * example. The shared logoView goes over the video.
     */
    private void showLandscapeAd(int videoHeight, int restHeight, View view) {
        portraitRootLayout.setVisibility(View.VISIBLE);
        portraitAppInfoView.setVisibility(View.VISIBLE);
        portraitAdContainer.setVisibility(View.VISIBLE);
        portraitAppInfoView.addView(view);
        portraitAdContainer.addView(videoController.buildView(-1, videoHeight));
        portraitAppInfoView.setLayoutParams(new LinearLayout.LayoutParams(-1, restHeight));
        portraitAdContainer.addView(logoView, APAdUIHelper.createMarkLayoutParams());
    }

    /**
     * The video is built at the full screen height, with the panel in the bottom view. This layout
     * gets a fresh mark view instead of the shared logoView, so hideViews hides it by hiding
     * portraitBottomView.
     */
    private void showPortraitBottomAd(View view) {
        portraitRootLayout.setBackgroundColor(Color.parseColor("#000000"));
        portraitRootLayout.setVisibility(View.VISIBLE);
        portraitBottomView.setVisibility(View.VISIBLE);
        portraitAdContainer.setVisibility(View.VISIBLE);
        portraitBottomAppInfoView.addView(view);
        portraitBottomMarkView.addView(APAdUIHelper.createMarkView(false));
        portraitAdContainer.addView(videoController.buildView(-1, CoreUtils.getScreenHeight(this)));
    }

    //endregion

    @Override
    public void onBackPressed() {
        // Block the back button.
    }
}
