/*
 * Renders an interstitial ad inside an activity as a FrameLayout. It picks a layout template from
 * the ad info and the screen orientation, fills it as either a video ad or an image ad, and turns
 * clicks, shakes and close taps into reported ad events and interaction-listener callbacks.
 * setAdInfo must run first: it creates the main-thread handler, binds the template through
 * bindTemplate and then bindVideoAd or bindImageAd, and only after that adds the shake view.
 * pause, resume, setMute and destroy then act on the views that binding stored in fields. Content
 * clicks and shakes all end in performClick, while videoPlaying, videoActive and windowFlagSet
 * carry playback, countdown and fullscreen state between the callbacks.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.onetrack.util.StringUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.miui.zeus.mimo.sdk.action.CommonActionHandler;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialPromotionController;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialResType;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialTemplateType;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialSkipCountDownView;
import com.miui.zeus.mimo.sdk.base.BaseMimoDownloadListener;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.click.ClickEventType;
import com.miui.zeus.mimo.sdk.common.ClickMeasureHelper;
import com.miui.zeus.mimo.sdk.diagnosis.DiagnosisStep;
import com.miui.zeus.mimo.sdk.download.AutoDownloadController;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.track.AdEvent;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.miui.zeus.mimo.sdk.utils.error.MimoAdError;
import com.miui.zeus.mimo.sdk.video.TextureVideoView;
import com.miui.zeus.mimo.sdk.view.DownloadBtnView;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoShakeView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateSixElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateVideoTipsView;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class InterstitialAdView extends FrameLayout implements InterstitialViewApi {
    /**
     * Static hook passed to every PatchProxy.proxy call in this class; each anonymous class below
     * declares its own copy for its own calls.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Fired only from setAdInfo, after template binding has returned true, with this view as the
     * argument; a failed binding never reaches it.
     */
    public interface InterstitialViewCreateListener {
        void onViewCreated(InterstitialViewApi interstitialViewApi);
    }

    /**
     * Log tag used by every MimoLogger.debug call in this class.
     */
    private static final String TAG = InterstitialAdView.class.getSimpleName();
    /**
     * Flip interval for the app-icon flipper: 3000 ms, so the flipper shows a new child every 3
     * seconds; it is applied only when the ad is not promotion style.
     */
    private static final int FLIP_INTERVAL_MS = 3000;
    /**
     * Set by setAdInfo; most methods below dereference it without a null check, so they need
     * setAdInfo to have run first (resume is the one that checks).
     */
    private BaseAdInfo adInfo;
    /**
     * Taken from the template during binding; its view event info is the fallback click info for
     * trackViewClick, dispatchAdEvent and the close-click measurements.
     */
    private EventRecordRelativeLayout adContainer;
    /**
     * Created in the constructor, so setDownloadListener works before setAdInfo; destroy releases
     * it and sets it to null.
     */
    private CommonActionHandler<BaseAdInfo> actionHandler;
    private Activity activity;
    /**
     * Layout host built by bindTemplate; every child view used here (image, buttons, countdown,
     * tips) is read from it.
     */
    private InterstitialLayoutHost templateView;
    /**
     * Created in setAdInfo on the main looper; it carries the delayed close-button reveal and the
     * short pause posted by resume, and destroy removes all pending tasks.
     */
    private Handler mainHandler;
    private InterstitialTemplateType templateType;
    /**
     * True when the ad is a full-screen interstitial; it selects video binding, the shake-view
     * placement, the close view and the one-byte marks in close and click reports.
     */
    private boolean isVideoMode;
    /**
     * Assigned only in bindVideoAd, so for image ads it stays null and pause, resume and setMute
     * skip video work.
     */
    private TemplateVideoView videoView;
    /**
     * Kept so that a setMute call made before binding still reaches the video view when
     * bindVideoAd applies it.
     */
    private boolean muted;
    /**
     * Kept in step by the binder's video start, pause, resume and end callbacks; pause acts only
     * when it is true and resume only when it is false.
     */
    private boolean videoPlaying = false;
    /**
     * Becomes true in onCountDownFinish and never goes back; it switches getCloseView from the
     * skip view to the close button and changes the mark byte in close and click reports.
     */
    private boolean videoActive;
    /**
     * True only when bindVideoAd itself turned on FLAG_FULLSCREEN, so destroy clears the flag only
     * when this view added it.
     */
    private boolean windowFlagSet = false;
    /**
     * Key into the BaseTask bitmap cache, read by loadBackground and handed to the video binder;
     * both read it during setAdInfo, so it has to be set before that call to take effect.
     */
    private String bitmapId;
    /**
     * Read only inside setAdInfo, so it must be registered before setAdInfo is called.
     */
    private InterstitialViewCreateListener viewCreateListener;
    /**
     * Receives error, click, close and video lifecycle callbacks; every use is null-checked, so
     * leaving it unset only silences the callbacks.
     */
    private InteractionListener interactionListener;
    /**
     * Created only when the ad asks for shake and shake clicks are not disabled; it is stopped on
     * the first allowed click or when the countdown finishes.
     */
    private MimoShakeView shakeView;
    /**
     * Created lazily on the first auto-download click in video binding; destroy releases it and
     * sets it to null.
     */
    private AutoDownloadController autoDownloadController;

    public InterstitialAdView(@NonNull Context context) {
        this(context, null);
    }

    public InterstitialAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterstitialAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Built here rather than in setAdInfo, so a download listener can be attached before the
        // ad is bound.
        actionHandler = new CommonActionHandler<>(context);
    }

    @Override
    public View getRootView() {
        // Returns this view itself, so callers treat the interstitial view as its own root.
        return this;
    }

    /**
     * Steps run in this order: mark the video as not playing, release the video, remove every
     * pending handler task so neither the close-button reveal nor the resume pause runs later,
     * release and null the action handler and download controller (a second call then skips them),
     * and finally clear the fullscreen flag only if this view set it.
     */
    @Override
    public void destroy() {
        // When the proxy reports the call as handled, the body below is skipped; the same guard
        // opens most methods and callbacks in this class, and for methods with a result, the
        // proxy's result is returned instead.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 428, new Class[0], void.class).isSupported) {
            return;
        }
        MimoLogger.debug(TAG, mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""));
        videoPlaying = false;
        if (videoView != null) {
            videoView.releaseVideo();
        }
        if (mainHandler != null) {
            // Passing null removes all callbacks and messages, not just one, so every delayed
            // runnable posted by binding or resume is dropped.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (actionHandler != null) {
            actionHandler.release();
            actionHandler = null;
        }
        if (autoDownloadController != null) {
            autoDownloadController.release();
            autoDownloadController = null;
        }
        // The windowFlagSet check leaves an activity that was already fullscreen before this view
        // untouched.
        if (windowFlagSet && activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Pauses the shake sensor while it is still running, and the video only when it is a video ad
     * that is currently playing; videoPlaying itself is reset by the binder's onVideoPause
     * callback, not here.
     */
    @Override
    public void pause() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 430, new Class[0], void.class).isSupported) {
            return;
        }
        if (shakeView != null && !shakeView.isStopped()) {
            shakeView.pause();
        }
        // adInfo is not null-checked here, but videoView is set only in bindVideoAd, which runs
        // after setAdInfo has assigned adInfo.
        if (videoView != null && adInfo.isVideoAd() && videoPlaying) {
            videoView.pauseVideo();
        }
    }

    /**
     * Restarts what pause stopped; the shake sensor restarts only if it was not stopped for good
     * by a click or the countdown.
     */
    @Override
    public void resume() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 429, new Class[0], void.class).isSupported) {
            return;
        }
        // Before setAdInfo there is nothing bound to resume.
        if (adInfo == null) {
            return;
        }
        if (shakeView != null && !shakeView.isStopped()) {
            shakeView.start();
        }
        // Only a video ad that is not already playing is resumed, which keeps repeated resume
        // calls from restarting playback.
        if (videoView != null && adInfo.isVideoAd() && !videoPlaying) {
            if (templateView != null) {
                RelativeLayout videoTipsView = templateView.getVideoTipsView();
                // When the tips view is visible (visibility 0 is View.VISIBLE), the texture view
                // is started and a pause is posted 100 ms later, so playback does not keep running
                // while the confirm tips are on screen.
                if (videoTipsView != null && videoTipsView.getVisibility() == 0) {
                    TextureVideoView textureVideoView = videoView.getTextureVideoView();
                    if (textureVideoView != null) {
                        textureVideoView.start();
                    }
                    // Posted on the main handler, so destroy removes it if it has not yet run; it
                    // rechecks videoView on the outer view at run time.
                    mainHandler.postDelayed(new Runnable() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 439, new Class[0],
                                    void.class).isSupported) {
                                return;
                            }
                            if (InterstitialAdView.this.videoView != null) {
                                InterstitialAdView.this.videoView.pauseVideo();
                            }
                        }
                    }, 100L);
                } else {
                    // Tips hidden, or no template: ordinary resume of the video.
                    videoView.resumeVideo();
                }
            } else {
                videoView.resumeVideo();
            }
        }
    }

    /**
     * Order matters here: the handler is created first because image binding posts a delayed task,
     * the fields are assigned before bindTemplate reads them, and windowFlagSet is reset so a new
     * binding tracks only its own fullscreen change.
     */
    @Override
    public void setAdInfo(final Activity activity, BaseAdInfo baseAdInfo) {
        if (PatchProxy.proxy(new Object[]{activity, baseAdInfo}, this, changeQuickRedirect, false, 410,
                new Class[]{Activity.class, BaseAdInfo.class}, void.class).isSupported) {
            return;
        }
        mainHandler = new Handler(Looper.getMainLooper());
        adInfo = baseAdInfo;
        this.activity = activity;
        windowFlagSet = false;
        // The ad info records the launch activity before any click handling can use it.
        baseAdInfo.setLaunchActivity(activity);
        // Base template type from the ad info; bindTemplate may replace it with an
        // orientation-specific type.
        templateType = InterstitialTemplateType.typeOf(adInfo);
        // On false an error has already been sent to the interaction listener (if one is set), and
        // neither the create listener nor the shake view is set up.
        if (!bindTemplate()) {
            return;
        }
        if (viewCreateListener != null) {
            viewCreateListener.onViewCreated(this);
        }
        // Runs after binding because it places the shake view next to the template's image/video
        // container.
        setupShakeView(baseAdInfo);
    }

    /**
     * Only ads that need shake and whose shake click area is not CLICK_DISABLE get a shake view;
     * others leave shakeView null, which every later shake call checks.
     */
    private void setupShakeView(BaseAdInfo baseAdInfo) {
        if (PatchProxy.proxy(new Object[]{baseAdInfo}, this, changeQuickRedirect, false, 411, new Class[]{BaseAdInfo.class},
                void.class).isSupported) {
            return;
        }
        if (baseAdInfo.isShakeNeed() && baseAdInfo.typeOf(ClickAreaType.TYPE_NATIVE_SHAKE) != ClickEventType.CLICK_DISABLE) {
            shakeView = new MimoShakeView(getContext());
            shakeView.setData(baseAdInfo);
            // Each detected shake becomes a click with the shake view as the clicked view and an
            // AdMeta holding x, y, z and the acceleration formatted by StringUtils.formatDouble
            // with 4 as the precision argument.
            shakeView.setSenSorComplianceShakeHelper(new ShakeHelper.ShakeListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onShake(int x, int y, int z, double acceleration) {
                    if (PatchProxy.proxy(new Object[]{new Integer(x), new Integer(y), new Integer(z), new Double(acceleration)},
                            this, changeQuickRedirect, false, 437,
                            new Class[]{int.class, int.class, int.class, double.class}, void.class).isSupported) {
                        return;
                    }
                    // Writes the axis readings and the acceleration to standard output before the
                    // click is performed.
                    System.out.println(mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, "") + x
                            + mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, "") + y
                            + mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, "") + z
                            + mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, "") + acceleration);
                    InterstitialAdView.this.performClick(InterstitialAdView.this.shakeView, null, AdMeta.of(String.valueOf(x), String.valueOf(y), String.valueOf(z), StringUtils.formatDouble(acceleration, 4)));
                }
            });
            // Without a container the shake view is created and started but not added to any
            // layout.
            FrameLayout imageVideoContainer = templateView.getImageVideoContainer();
            if (imageVideoContainer != null) {
                // The shake view is inserted into the container's own parent at index + 1, so it
                // is drawn directly above the container; for example, a container at index 2 puts
                // the shake view at index 3.
                int indexOfChild = ((ViewGroup) imageVideoContainer.getParent()).indexOfChild(imageVideoContainer);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Video mode centres it in the parent (rule 13 is CENTER_IN_PARENT); image mode
                // aligns its bottom, start, end and top with the container (rules 8, 18, 19, 6),
                // so it spans the container, and rule 14 centres it horizontally.
                if (isVideoMode) {
                    layoutParams.addRule(13);
                } else {
                    layoutParams.addRule(8, imageVideoContainer.getId());
                    layoutParams.addRule(18, imageVideoContainer.getId());
                    layoutParams.addRule(19, imageVideoContainer.getId());
                    layoutParams.addRule(6, imageVideoContainer.getId());
                    layoutParams.addRule(14);
                }
                ((ViewGroup) imageVideoContainer.getParent()).addView(shakeView, indexOfChild + 1, layoutParams);
            }
            // Taps on the shake view's content go through the same ad click listener as the
            // template's other views.
            shakeView.setContentViewClickListener(getAdClickListener());
            // Starts sensing right away; pause and resume later toggle it while it has not been
            // stopped.
            shakeView.start();
        }
    }

    /**
     * Resolves the final template name and type, builds the layout host, initialises it for the
     * orientation, adds its root to this view and hands off to video or image binding; false means
     * an error was reported.
     */
    private boolean bindTemplate() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 413, new Class[0],
                boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        String templateType = adInfo.getTemplateType();
        InterstitialTemplateType type = this.templateType;
        // Portrait (orientation 1) with an ad that is not vertical rewrites the template string
        // with replaceAll and re-types it; landscape (2) with a vertical ad takes the last branch
        // and rewrites it with a different replacement; every other case, including an empty
        // template string, keeps the type from setAdInfo.
        if (!TextUtils.isEmpty(templateType) && activity.getResources().getConfiguration().orientation == 1 && !adInfo.isVerticalAd()) {
            templateType = templateType.replaceAll(mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""), mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""));
            type = InterstitialTemplateType.typeOf(templateType, adInfo.isAppDownloadAd());
        } else if (TextUtils.isEmpty(templateType) || activity.getResources().getConfiguration().orientation != 2 || !adInfo.isVerticalAd()) {
            type = this.templateType;
        } else {
            templateType = templateType.replaceAll(mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""), mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""));
            type = InterstitialTemplateType.typeOf(templateType, adInfo.isAppDownloadAd());
        }
        String resolvedTemplateType = templateType;
        InterstitialTemplateType resolvedType = type;
        // The possibly rewritten name is passed along so the host can build its layout from it.
        templateView = resolvedType.newTemplateView(activity, resolvedTemplateType);
        // A null host is reported through notifyError and nothing is added to this view.
        if (templateView == null) {
            notifyError(new LoadError(DiagnosisStep.KEY_EXCEPTION_WHEN_CREATE_AD_VIEW,
                    mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, "")));
            return false;
        }
        // initLayout gets 1 only in portrait; any other orientation value, landscape included,
        // gets 2.
        if (activity.getResources().getConfiguration().orientation == 1) {
            templateView.initLayout(1, InterstitialResType.typeOf(this.adInfo));
        } else {
            templateView.initLayout(2, InterstitialResType.typeOf(this.adInfo));
        }
        // Computed after the template exists; it decides both the binding path below and the
        // click, close and shake behaviour later.
        isVideoMode = AdTypeChecker.isFullScreenInterstitial(this.adInfo);
        // The template root is added before binding so that its children are attached when they
        // are filled in.
        addView(templateView.getTemplateRootView());
        // Non-full-screen video ads also take video binding; only ads that are neither go to image
        // binding.
        if (isVideoMode || this.adInfo.isVideoAd()) {
            return bindVideoAd();
        }
        return bindImageAd();
    }

    /**
     * The flag is stored even when there is no video yet; bindVideoAd applies it once the video
     * view exists.
     */
    @Override
    public void setMute(boolean mute) {
        if (PatchProxy.proxy(new Object[]{new Byte(mute ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 431,
                new Class[]{boolean.class}, void.class).isSupported) {
            return;
        }
        muted = mute;
        if (videoView != null) {
            videoView.setMute(mute);
        }
    }

    /**
     * Reports true for every back press, whatever the ad or video state.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void setOnInteractionEventListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    private boolean isWindowFullscreen() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 414, new Class[0],
                boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Bit test on the window flags: true only when the FLAG_FULLSCREEN bit (0x400) is set,
        // whatever other flags are present.
        return (this.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    @Override
    public void setBitmapId(String bitmapId) {
        this.bitmapId = bitmapId;
    }

    @Override
    public void setVideoBitmap(Bitmap bitmap) {
    }

    @Override
    public void setDownloadListener(BaseMimoDownloadListener baseMimoDownloadListener) {
        if (PatchProxy.proxy(new Object[]{baseMimoDownloadListener}, this, changeQuickRedirect, false, 412,
                new Class[]{BaseMimoDownloadListener.class}, void.class).isSupported) {
            return;
        }
        // Forwards to the action handler, which exists from construction, so it can be called
        // before setAdInfo.
        actionHandler.setDownloadListener(baseMimoDownloadListener);
    }

    @Override
    public void setInterstitialViewCreateListener(InterstitialViewCreateListener interstitialViewCreateListener) {
        // Stored for setAdInfo, which calls it once binding succeeds.
        viewCreateListener = interstitialViewCreateListener;
    }

    /**
     * Stores the container and video view, applies the stored mute state, forces the window
     * fullscreen if needed, then hands the bitmap id, template, ad info, mode and a listener to an
     * InterstitialBinder; it always returns true.
     */
    private boolean bindVideoAd() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 415, new Class[0],
                boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        MimoLogger.debug(TAG, mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""));
        adContainer = templateView.getAdContainer();
        videoView = templateView.getVideoView();
        videoView.setMute(muted);
        // The flag is set only when the window is not already fullscreen, and windowFlagSet
        // records that so destroy can undo exactly this change.
        if (!isWindowFullscreen()) {
            windowFlagSet = true;
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        InterstitialBinder interstitialBinder = new InterstitialBinder();
        interstitialBinder.setBitmapId(bitmapId);
        interstitialBinder.setTemplateView(templateView);
        interstitialBinder.setAdInfo(adInfo);
        interstitialBinder.setVideoMode(isVideoMode);
        // The binder calls back through this listener for close, content, download, tips, link and
        // video lifecycle events; the state changes in these callbacks are what pause, resume and
        // getCloseView read.
        interstitialBinder.setClickListener(new ViewClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            // Builds a click measurement from the clicked view, the container, the current close
            // view, the download view and the container's event info, reports CLOSE, then tells
            // the interaction listener the ad closed.
            @Override
            public void onCloseClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 441, new Class[]{View.class},
                        void.class).isSupported) {
                    return;
                }
                // getCloseView depends on videoActive, so before the countdown ends the measured
                // close view is the skip view.
                ClickMeasureHelper measureHelper = new ClickMeasureHelper.Builder().setClickView(view).setAdContainer(InterstitialAdView.this.adContainer).setCloseView(InterstitialAdView.this.getCloseView()).setDownloadViews(new View[]{InterstitialAdView.this.templateView != null ? InterstitialAdView.this.templateView.getDownloadView() : null}).setClickInfo(InterstitialAdView.this.adContainer != null && InterstitialAdView.this.adContainer.getViewEventInfo() != null ? InterstitialAdView.this.adContainer.getViewEventInfo() : null).setAutoClick(false).build();
                if (InterstitialAdView.this.isVideoMode) {
                    AdEvent adEvent = AdEvent.CLOSE;
                    InterstitialAdView interstitialAdView = InterstitialAdView.this;
                    byte markByte;
                    // The one-byte mark in the CLOSE report differs before and after the countdown
                    // has finished; outside video mode the name is null.
                    if (interstitialAdView.videoActive) {
                        markByte = 36;
                    } else {
                        markByte = 100;
                    }
                    InterstitialAdView.this.dispatchAdEvent(adEvent, ReportParams.ofNameAndSource(mimo_1011.strings.codec.StringDecoder.decode(new byte[]{markByte}, ""), measureHelper.getMeasureResult()), null);
                } else {
                    InterstitialAdView.this.dispatchAdEvent(AdEvent.CLOSE, ReportParams.ofNameAndSource((String) null, measureHelper.getMeasureResult()), null);
                }
                if (InterstitialAdView.this.interactionListener != null) {
                    InterstitialAdView.this.interactionListener.onAdClosed();
                }
            }

            @Override
            public void onContentClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 451, new Class[]{View.class},
                        void.class).isSupported) {
                    return;
                }
                // Content clicks take the same path as ordinary ad-view clicks, using the
                // container's event info.
                InterstitialAdView.this.trackViewClick(view);
            }

            @Override
            public void onTipsQuitClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 449, new Class[]{View.class},
                        void.class).isSupported) {
                    return;
                }
                // Reports that the user quit from the confirm popup; no click is performed.
                InterstitialAdView.this.dispatchAdEvent(AdEvent.CONFIRM_POPUP_WINDOW_QUIT, null, null);
            }

            // The click area of the view decides the outcome: CLICK_NO_AUTO_DOWNLOAD reports a
            // normal click, CLICK_AUTO_DOWNLOAD reports one only when tryAutoDownload returns
            // true, and any other type does nothing.
            @Override
            public void onDownloadClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 450, new Class[]{View.class},
                        void.class).isSupported) {
                    return;
                }
                if (InterstitialAdView.this.adInfo == null) {
                    return;
                }
                ClickEventType typeOf = InterstitialAdView.this.adInfo.typeOf(ClickAreaHelper.getClickAreaType(view));
                if (typeOf == ClickEventType.CLICK_NO_AUTO_DOWNLOAD) {
                    InterstitialAdView.this.templateView.getDownloadView();
                    InterstitialAdView.this.trackViewClick(view);
                } else if (typeOf == ClickEventType.CLICK_AUTO_DOWNLOAD) {
                    // The controller is created on the first auto-download click and reused after
                    // that until destroy releases it.
                    if (InterstitialAdView.this.autoDownloadController == null) {
                        InterstitialAdView interstitialAdView = InterstitialAdView.this;
                        interstitialAdView.autoDownloadController = new AutoDownloadController(interstitialAdView.activity);
                    }
                    if (InterstitialAdView.this.autoDownloadController.tryAutoDownload(view, InterstitialAdView.this.adInfo, false, null)) {
                        InterstitialAdView.this.trackViewClick(view);
                    }
                }
            }

            // Outside video mode every ad-view click is tracked; in video mode clicks are dropped
            // while the action handler is busy, when there is no ad info, or when the area is
            // disabled.
            @Override
            public void onAdViewClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 447, new Class[]{View.class},
                        void.class).isSupported) {
                    return;
                }
                if (!InterstitialAdView.this.isVideoMode) {
                    InterstitialAdView.this.trackViewClick(view);
                    return;
                }
                if (InterstitialAdView.this.actionHandler != null && InterstitialAdView.this.actionHandler.isBusy()) {
                    return;
                }
                if (InterstitialAdView.this.adInfo == null) {
                    return;
                }
                ClickEventType typeOf = InterstitialAdView.this.adInfo.typeOf(ClickAreaHelper.getClickAreaType(view));
                if (typeOf == ClickEventType.CLICK_DISABLE) {
                    return;
                }
                // With full-video tips on, auto-download areas are dropped here, so no click
                // reaches the action handler from them.
                if (InterstitialAdView.this.adInfo.isShowFullVideoTips() && typeOf == ClickEventType.CLICK_AUTO_DOWNLOAD) {
                    return;
                }
                // With full-video tips on, a no-auto-download click is replaced by the confirm
                // tips: the video is paused, the bottom content hidden, the tips shown and a
                // popup-view event reported, without performing the click.
                if (InterstitialAdView.this.adInfo.isShowFullVideoTips() && typeOf == ClickEventType.CLICK_NO_AUTO_DOWNLOAD) {
                    if (InterstitialAdView.this.videoView != null && InterstitialAdView.this.videoView.isPlaying()) {
                        InterstitialAdView.this.videoView.pauseVideo();
                    }
                    ViewGroup bottomContentView = InterstitialAdView.this.templateView.getBottomContentView();
                    if (bottomContentView != null) {
                        bottomContentView.setVisibility(View.GONE);
                    }
                    MimoTemplateVideoTipsView videoTipsView = InterstitialAdView.this.templateView.getVideoTipsView();
                    if (videoTipsView != null) {
                        videoTipsView.setVisibility(View.VISIBLE);
                        videoTipsView.show();
                        InterstitialAdView.this.dispatchAdEvent(AdEvent.CONFIRM_POPUP_WINDOW_VIEW, null, null);
                    }
                    return;
                }
                // Every remaining case, such as tips off with a normal click type, goes through
                // the common click path.
                InterstitialAdView.this.trackViewClick(view);
            }

            @Override
            public void onDownloadViewCreated(DownloadBtnView downloadBtnView) {
            }

            // Introduction, permission and privacy links each open their URL through
            // AdActivityLauncher and report no click.
            @Override
            public void onIntroductionClick(View view, String url) {
                if (PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 453,
                        new Class[]{View.class, String.class}, void.class).isSupported) {
                    return;
                }
                AdActivityLauncher.openUrl(view.getContext(), url);
            }

            // A click that comes with its own click info bypasses trackViewClick, so that info is
            // used instead of the container's.
            @Override
            public void onClickWithInfo(View view, ClickInfo clickInfo) {
                if (PatchProxy.proxy(new Object[]{view, clickInfo}, this, changeQuickRedirect, false, 440,
                        new Class[]{View.class, ClickInfo.class}, void.class).isSupported) {
                    return;
                }
                InterstitialAdView.this.handleClickWithInfo(view, clickInfo);
            }

            @Override
            public void onPermissionClick(View view, String url) {
                if (PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 454,
                        new Class[]{View.class, String.class}, void.class).isSupported) {
                    return;
                }
                AdActivityLauncher.openUrl(view.getContext(), url);
            }

            @Override
            public void onPrivacyClick(View view, String url) {
                if (PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 452,
                        new Class[]{View.class, String.class}, void.class).isSupported) {
                    return;
                }
                AdActivityLauncher.openUrl(view.getContext(), url);
            }

            // The start, pause, resume and end callbacks keep videoPlaying accurate for pause and
            // resume and forward the same event to the interaction listener.
            @Override
            public void onVideoStart() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 442, new Class[0], void.class).isSupported) {
                    return;
                }
                videoPlaying = true;
                if (interactionListener != null) {
                    interactionListener.onVideoStart();
                }
            }

            @Override
            public void onVideoPause() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 443, new Class[0], void.class).isSupported) {
                    return;
                }
                videoPlaying = false;
                if (interactionListener != null) {
                    interactionListener.onVideoPause();
                }
            }

            @Override
            public void onVideoResume() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 444, new Class[0], void.class).isSupported) {
                    return;
                }
                videoPlaying = true;
                if (interactionListener != null) {
                    interactionListener.onVideoResume();
                }
            }

            // When the countdown finishes, the shake sensor stops for good and videoActive turns
            // true, which switches getCloseView to the close button and changes the report marks.
            @Override
            public void onCountDownFinish() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 446, new Class[0], void.class).isSupported) {
                    return;
                }
                if (shakeView != null) {
                    shakeView.stop();
                }
                videoActive = true;
            }

            @Override
            public void onVideoEnd() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 445, new Class[0], void.class).isSupported) {
                    return;
                }
                videoPlaying = false;
                if (interactionListener != null) {
                    interactionListener.onVideoEnd();
                }
            }

            // Resumes the template's video and shows again the bottom content that onAdViewClick
            // hid when it showed the tips.
            @Override
            public void onTipsContinueClick() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 448, new Class[0], void.class).isSupported) {
                    return;
                }
                VideoAdView videoView = templateView.getVideoView();
                if (videoView != null) {
                    videoView.resumeVideo();
                }
                ViewGroup bottomContentView = templateView.getBottomContentView();
                if (bottomContentView != null) {
                    bottomContentView.setVisibility(View.VISIBLE);
                }
            }
        });
        // bind runs only after every setter, so the binder sees the full configuration and the
        // listener.
        interstitialBinder.bind();
        return true;
    }

    /**
     * Needs a local image path; otherwise it reports an error and returns false before touching
     * any view. It keeps the template hidden until both the container has run its posted task and
     * the image has loaded, fills each child view the template provides, wires clicks, and
     * schedules the close-button reveal.
     */
    private boolean bindImageAd() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 416, new Class[0],
                boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        MimoLogger.debug(TAG, mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""));
        String imgLocalPath = adInfo.getImgLocalPath();
        if (TextUtils.isEmpty(imgLocalPath)) {
            notifyError(new LoadError(DiagnosisStep.KEY_EXCEPTION_WHEN_CREATE_AD_VIEW,
                    mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, "")));
            return false;
        }
        // [0]: container laid out, [1]: image loaded; the template becomes visible once both are set
        final boolean[] readyFlags = {false, false};
        // Hidden at first, so the template is not shown before both readiness flags are true.
        templateView.setVisible(false);
        // A promotion click without its own info falls back to the container's event info through
        // trackViewClick.
        templateView.setOnPromotionViewClickListener(new InterstitialPromotionController.PromotionViewClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onPromotionViewClick(View view, ClickInfo clickInfo) {
                if (PatchProxy.proxy(new Object[]{view, clickInfo}, this, changeQuickRedirect, false, 455,
                        new Class[]{View.class, ClickInfo.class}, void.class).isSupported) {
                    return;
                }
                if (clickInfo == null) {
                    InterstitialAdView.this.trackViewClick(view);
                } else {
                    InterstitialAdView.this.handleClickWithInfo(view, clickInfo);
                }
            }
        });
        this.adContainer = templateView.getAdContainer();
        // Whichever of this posted task and the image callback runs second makes the template
        // visible; for example, if the image arrives first, [1] is set with setVisible(false), and
        // then this task sets [0] and calls setVisible(true).
        this.adContainer.post(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 456, new Class[0], void.class).isSupported) {
                    return;
                }
                readyFlags[0] = true;
                if (InterstitialAdView.this.templateView != null) {
                    // Ad info is bound to the template here, inside the posted task, not during
                    // the synchronous part of binding.
                    InterstitialAdView.this.templateView.bindAdInfo(InterstitialAdView.this.adInfo);
                    InterstitialAdView.this.templateView.setVisible(readyFlags[1]);
                }
            }
        });
        FrameLayout imageVideoContainer = this.templateView.getImageVideoContainer();
        final ImageView imageView = this.templateView.getImageView();
        ViewFlipper appIconView = this.templateView.getAppIconView();
        ImageView iconImageView = this.templateView.getIconImageView();
        TextView dspView = this.templateView.getDspView();
        DownloadBtnView downloadView = this.templateView.getDownloadView();
        TextView summaryView = this.templateView.getSummaryView();
        TextView brandView = this.templateView.getBrandView();
        MimoTemplateMarkView markView = this.templateView.getMarkView();
        MimoTemplateScoreView scoreView = this.templateView.getScoreView();
        MimoTemplateAppInfoView appInfoView = this.templateView.getAppInfoView();
        MimoTemplateSixElementsView sixElementsView = this.templateView.getSixElementsView();
        ImageView volumeBtnView = this.templateView.getVolumeBtnView();
        ProgressBar videoProgressView = this.templateView.getVideoProgressView();
        final ImageView closeBtnView = this.templateView.getCloseBtnView();
        View topOtherView = this.templateView.getTopOtherView();
        ImageView videoBackgroundView = this.templateView.getVideoBackgroundView();
        ImageView imageVideoContainerBgView = this.templateView.getImageVideoContainerBgView();
        // Both background views get the same blurred image; loadBackground ignores a null view.
        loadBackground(videoBackgroundView);
        loadBackground(imageVideoContainerBgView);
        LinearLayout skipCountDownView = this.templateView.getSkipCountDownView();
        // Glide loads the local file with the memory cache skipped and disk caching off; with no
        // image view the flag [1] is never set.
        if (imageView != null) {
            ((RequestBuilder) Glide.with(this.activity).load(imgLocalPath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(new CustomTarget() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onLoadCleared(@Nullable Drawable drawable) {
                }

                @Override
                public void onResourceReady(@NonNull Object obj, @Nullable Transition transition) {
                    if (PatchProxy.proxy(new Object[]{obj, transition}, this, changeQuickRedirect, false, 458,
                            new Class[]{Object.class, Transition.class}, void.class).isSupported) {
                        return;
                    }
                    // The raw CustomTarget hands an Object, cast here to Drawable.
                    onDrawableReady((Drawable) obj, transition);
                }

                public void onDrawableReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                    if (PatchProxy.proxy(new Object[]{drawable, transition}, this, changeQuickRedirect, false, 457,
                            new Class[]{Drawable.class, Transition.class}, void.class).isSupported) {
                        return;
                    }
                    // Marks the image as loaded; the template shows only if the posted container
                    // task already set [0].
                    readyFlags[1] = true;
                    if (InterstitialAdView.this.templateView != null) {
                        InterstitialAdView.this.templateView.setVisible(readyFlags[0]);
                    }
                    imageView.setImageDrawable(drawable);
                }
            });
        }
        // Image ads have no countdown, so the skip countdown view is hidden.
        if (skipCountDownView != null) {
            skipCountDownView.setVisibility(View.GONE);
        }
        if (iconImageView != null) {
            // Both icon loaders receive the template's rounding radius and the common click
            // listener, so taps on icons count as ad clicks.
            loadAppIcon(iconImageView, templateView.getAppIconRoundingRadius(), getAdClickListener());
        }
        if (appIconView != null) {
            loadIconFlipper(appIconView, templateView.getAppIconRoundingRadius(), getAdClickListener());
        }
        if (dspView != null) {
            // The ad mark text comes from the ad info as a spannable.
            dspView.setText(adInfo.getAdMarkSpannable());
        }
        if (downloadView != null) {
            // The last two arguments to bindData are fixed false and true; in promotion style the
            // button is brought to the front.
            downloadView.bindData(adInfo, false, true);
            downloadView.setBringToFront(InterstitialPromotionController.isPromotionStyle(adInfo));
        }
        if (summaryView != null) {
            // Visibility 8 is GONE and 0 is VISIBLE, so an empty summary hides the view.
            summaryView.setVisibility(TextUtils.isEmpty(adInfo.getSummary()) ? 8 : 0);
            summaryView.setText(adInfo.getSummary());
        }
        if (brandView != null) {
            brandView.setVisibility(TextUtils.isEmpty(adInfo.getTemplateAppName()) ? 8 : 0);
            // The app name is also stored as the view's tag.
            brandView.setTag(adInfo.getTemplateAppName());
            brandView.setText(adInfo.getTemplateAppName());
        }
        if (appInfoView != null) {
            appInfoView.setAppInfo(adInfo.getTotalDownloadNum(), adInfo.getApkSize());
        }
        if (markView != null) {
            // The mark view is hidden when the ad has no app tags.
            markView.setVisibility(adInfo.getAppTags().isEmpty() ? 8 : 0);
            markView.setMark(adInfo.getAppTags());
        }
        if (scoreView != null) {
            // Template 8 horizontal shows the rating without a comment count, and every other
            // template passes the comment count.
            if (templateType == InterstitialTemplateType.TEMPLATE_8_HORIZONTAL) {
                scoreView.setScore(adInfo.getAppRatingScore(), null);
            } else {
                scoreView.setScore(adInfo.getAppRatingScore(), adInfo.getAppCommentNum());
            }
            // The score is hidden only for a xenomorp template type on an ad that is not an app
            // download.
            if (!templateType.isXenomorpType() || adInfo.isAppDownloadAd()) {
                scoreView.setVisibility(View.VISIBLE);
            } else {
                scoreView.setVisibility(View.GONE);
            }
        }
        if (sixElementsView != null) {
            // Shown only when the ad uses app elements; the last argument is true for every
            // template type that is not xenomorp.
            sixElementsView.setVisibility(adInfo.isUseAppElements() ? 0 : 8);
            sixElementsView.setElements(adInfo.getAppName(), adInfo.getAppDeveloper(), adInfo.getAppVersion(), adInfo.getAppPrivacy(), adInfo.getAppPermission(), adInfo.getAppIntroduction(), !templateType.isXenomorpType());
            // Each six-element link opens its URL through AdActivityLauncher and reports no click.
            sixElementsView.setOnItemClickListener(new MimoTemplateSixElementsView.ItemClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onPrivacyClick(View view, String url) {
                    if (PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 459,
                            new Class[]{View.class, String.class}, void.class).isSupported) {
                        return;
                    }
                    AdActivityLauncher.openUrl(view.getContext(), url);
                }

                @Override
                public void onPermissionClick(View view, String url) {
                    if (PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 461,
                            new Class[]{View.class, String.class}, void.class).isSupported) {
                        return;
                    }
                    AdActivityLauncher.openUrl(view.getContext(), url);
                }

                @Override
                public void onIntroductionClick(View view, String url) {
                    if (PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 460,
                            new Class[]{View.class, String.class}, void.class).isSupported) {
                        return;
                    }
                    AdActivityLauncher.openUrl(view.getContext(), url);
                }
            });
        }
        // Image ads have no video, so the volume button and progress bar are hidden.
        if (volumeBtnView != null) {
            volumeBtnView.setVisibility(View.GONE);
        }
        if (videoProgressView != null) {
            videoProgressView.setVisibility(View.GONE);
        }
        if (closeBtnView != null) {
            // In dark mode the close icon is replaced by a resource looked up by name; either way
            // the button stays hidden until the delayed reveal below.
            if (AndroidUtils.isDarkMode(closeBtnView.getContext())) {
                closeBtnView.setImageBitmap(BitmapFactory.decodeResource(closeBtnView.getContext().getResources(), ResourceUtil.getResourceIdByName(mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""))));
            }
            closeBtnView.setVisibility(View.GONE);
        }
        // All of these views share the common ad click listener, and views that the template lacks
        // are skipped.
        setClickListenerIfPresent(this.adContainer, getAdClickListener());
        setClickListenerIfPresent(imageVideoContainer, getAdClickListener());
        setClickListenerIfPresent(imageVideoContainerBgView, new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 462, new Class[]{View.class},
                        void.class).isSupported) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Tags the view as a picture-area click before tracking, so the reported click
                // area is TYPE_PICTURE.
                ClickAreaHelper.setClickAreaType(v, ClickAreaType.TYPE_PICTURE);
                InterstitialAdView.this.trackViewClick(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        setClickListenerIfPresent(imageView, getAdClickListener());
        setClickListenerIfPresent(dspView, getAdClickListener());
        setClickListenerIfPresent(downloadView, getAdClickListener());
        setClickListenerIfPresent(summaryView, getAdClickListener());
        setClickListenerIfPresent(brandView, getAdClickListener());
        setClickListenerIfPresent(videoBackgroundView, getAdClickListener());
        setClickListenerIfPresent(topOtherView, getAdClickListener());
        // Reveals the close button after getInterstitialAdCloseButtonDelay seconds, for example 3
        // gives 3000 ms; the task rechecks the template and button at run time, and destroy
        // cancels it if it is still pending.
        mainHandler.postDelayed(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 463, new Class[0], void.class).isSupported) {
                    return;
                }
                if (InterstitialAdView.this.templateView == null) {
                    return;
                }
                ImageView closeBtnView2 = InterstitialAdView.this.templateView.getCloseBtnView();
                if (closeBtnView2 == null) {
                    return;
                }
                closeBtnView2.setVisibility(View.VISIBLE);
                closeBtnView2.setOnClickListener(new View.OnClickListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 464,
                                new Class[]{View.class}, void.class).isSupported) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // Same measurement as the video close: the clicked view, the container,
                        // the current close view, the download view and the container's event
                        // info.
                        ClickMeasureHelper measureHelper = new ClickMeasureHelper.Builder().setClickView(v).setAdContainer(InterstitialAdView.this.adContainer).setCloseView(InterstitialAdView.this.getCloseView()).setDownloadViews(new View[]{InterstitialAdView.this.templateView != null ? InterstitialAdView.this.templateView.getDownloadView() : null}).setClickInfo(InterstitialAdView.this.adContainer != null && InterstitialAdView.this.adContainer.getViewEventInfo() != null ? InterstitialAdView.this.adContainer.getViewEventInfo() : null).setAutoClick(false).build();
                        if (InterstitialAdView.this.isVideoMode) {
                            AdEvent adEvent = AdEvent.CLOSE;
                            InterstitialAdView interstitialAdView = InterstitialAdView.this;
                            InterstitialAdView.this.dispatchAdEvent(adEvent, ReportParams.ofNameAndSource(interstitialAdView.videoActive ? mimo_1011.strings.codec.StringDecoder.decode(new byte[]{115}, "") : mimo_1011.strings.codec.StringDecoder.decode(new byte[]{98}, ""), measureHelper.getMeasureResult()), null);
                        } else {
                            InterstitialAdView.this.dispatchAdEvent(AdEvent.CLOSE, ReportParams.ofNameAndSource((String) null, measureHelper.getMeasureResult()), null);
                        }
                        // The close event is reported before the interaction listener hears that
                        // the ad closed.
                        if (InterstitialAdView.this.interactionListener != null) {
                            InterstitialAdView.this.interactionListener.onAdClosed();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }, this.adInfo.getInterstitialAdCloseButtonDelay() * 1000L);
        return true;
    }

    /**
     * Hides the flipper when there is no local icon path; otherwise it fills the flipper with two
     * copies of the icon and starts flipping every 3 seconds, except in promotion style, where
     * flipping is stopped.
     */
    private void loadIconFlipper(ViewFlipper viewFlipper, int radius, View.OnClickListener onClickListener) {
        if (PatchProxy.proxy(new Object[]{viewFlipper, new Integer(radius), onClickListener}, this, changeQuickRedirect, false, 423,
                new Class[]{ViewFlipper.class, int.class, View.OnClickListener.class}, void.class).isSupported) {
            return;
        }
        if (viewFlipper == null) {
            return;
        }
        if (!StringUtils.isNotEmpty(adInfo.getIconLocalPath())) {
            viewFlipper.setVisibility(View.GONE);
            return;
        }
        viewFlipper.setOnClickListener(onClickListener);
        // Clearing first keeps repeated calls from stacking more than two children.
        viewFlipper.removeAllViews();
        for (int i = 0; i < 2; i++) {
            ImageView imageView = new ImageView(viewFlipper.getContext());
            // Each copy gets a transparent background (0), rounded corners, and error and
            // placeholder images looked up by resource name.
            imageView.setBackgroundColor(0);
            Glide.with(viewFlipper.getContext()).load(adInfo.getIconLocalPath()).error(ResourceUtil.getResourceIdByName(mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""))).placeholder(ResourceUtil.getResourceIdByName(mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""))).transform(new RoundedCorners(radius)).into(imageView);
            viewFlipper.addView(imageView);
        }
        if (!InterstitialPromotionController.isPromotionStyle(adInfo)) {
            viewFlipper.setFlipInterval(FLIP_INTERVAL_MS);
            viewFlipper.startFlipping();
            return;
        }
        viewFlipper.stopFlipping();
    }

    /**
     * Loads a blurred background: the cached bitmap for bitmapId when there is one, otherwise the
     * local image path, or the asset image URL when that path is empty; on error it shows opaque
     * black (-16777216 is 0xFF000000).
     */
    private void loadBackground(ImageView imageView) {
        if (PatchProxy.proxy(new Object[]{imageView}, this, changeQuickRedirect, false, 424, new Class[]{ImageView.class},
                void.class).isSupported) {
            return;
        }
        if (imageView == null) {
            return;
        }
        RequestManager requestManager = Glide.with(imageView.getContext());
        if (BaseTask.getInstance().getBitmap(bitmapId) == null) {
            requestManager.load(TextUtils.isEmpty(adInfo.getImgLocalPath()) ? adInfo.getAssetImageUrl() : adInfo.getImgLocalPath()).transform(new BlurTransformation(true)).error(new ColorDrawable(-16777216)).into(imageView);
        } else {
            requestManager.load(BaseTask.getInstance().getBitmap(bitmapId)).transform(new BlurTransformation(true)).error(new ColorDrawable(-16777216)).into(imageView);
        }
    }

    /**
     * The icon is shown only for app-download ads; others hide the view. The icon is loaded with
     * rounded corners and by-name error and placeholder images, and a tap goes to the given
     * listener.
     */
    private void loadAppIcon(ImageView imageView, int radius, View.OnClickListener onClickListener) {
        if (PatchProxy.proxy(new Object[]{imageView, new Integer(radius), onClickListener}, this, changeQuickRedirect, false, 425,
                new Class[]{ImageView.class, int.class, View.OnClickListener.class}, void.class).isSupported) {
            return;
        }
        if (imageView == null) {
            return;
        }
        if (!adInfo.isAppDownloadAd()) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        imageView.setBackgroundColor(0);
        imageView.setOnClickListener(onClickListener);
        Glide.with(imageView.getContext()).load(adInfo.getIconLocalPath()).error(ResourceUtil.getResourceIdByName(mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""))).placeholder(ResourceUtil.getResourceIdByName(mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""))).transform(new RoundedCorners(radius)).into(imageView);
    }

    /**
     * Templates differ in which child views exist, so a null view is skipped instead of failing.
     */
    private void setClickListenerIfPresent(View view, View.OnClickListener onClickListener) {
        if (PatchProxy.proxy(new Object[]{view, onClickListener}, this, changeQuickRedirect, false, 427,
                new Class[]{View.class, View.OnClickListener.class}, void.class).isSupported) {
            return;
        }
        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
    }

    /**
     * Returns a new listener on each call; each tap goes to trackViewClick, and the click-tracking
     * helper is notified on both the proxied and the normal path.
     */
    private View.OnClickListener getAdClickListener() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 426, new Class[0],
                View.OnClickListener.class);
        if (result.isSupported) {
            return (View.OnClickListener) result.result;
        }
        return new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 438, new Class[]{View.class},
                        void.class).isSupported) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                InterstitialAdView.this.trackViewClick(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
    }

    /**
     * Uses the container's current event info as the click info; both binders set adContainer
     * before any click listener is attached.
     */
    private void trackViewClick(View view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 417, new Class[]{View.class},
                void.class).isSupported) {
            return;
        }
        handleClickWithInfo(view, adContainer.getViewEventInfo());
    }

    /**
     * Gates the click on the action handler for the view's click area, stops the shake sensor,
     * records whether the view is a download button, and registers the result callback before
     * handleClick, so a result delivered during that call still reaches it.
     */
    private void performClick(View view, ClickInfo clickInfo, AdMeta adMeta) {
        if (PatchProxy.proxy(new Object[]{view, clickInfo, adMeta}, this, changeQuickRedirect, false, 418,
                new Class[]{View.class, ClickInfo.class, AdMeta.class}, void.class).isSupported) {
            return;
        }
        ClickAreaType clickAreaType = ClickAreaHelper.getClickAreaType(view);
        if (!actionHandler.canClick(adInfo, clickAreaType)) {
            return;
        }
        if (shakeView != null) {
            shakeView.stop();
        }
        MimoLogger.debug(TAG, mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""));
        adInfo.setButtonDownload(ClickAreaHelper.isDownloadButton(view));
        actionHandler.setResultCallback(new CommonActionHandler.ResultCallback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onResult(boolean fromCpmButton) {
                if (PatchProxy.proxy(new Object[]{new Byte(fromCpmButton ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false,
                        465, new Class[]{boolean.class}, void.class).isSupported) {
                    return;
                }
                // If the container or template is gone when the result arrives, nothing is
                // reported and no listener is called.
                if (InterstitialAdView.this.adContainer != null && InterstitialAdView.this.templateView != null) {
                    // A null click info falls back to the container's event info in the
                    // measurement.
                    ClickMeasureHelper measureHelper = new ClickMeasureHelper.Builder().setClickView(view).setAdContainer(InterstitialAdView.this.adContainer).setCloseView(InterstitialAdView.this.getCloseView()).setDownloadViews(new View[]{InterstitialAdView.this.templateView.getDownloadView()}).setClickInfo(clickInfo == null ? InterstitialAdView.this.adContainer.getViewEventInfo() : clickInfo).setAutoClick(false).build();
                    if (InterstitialAdView.this.isVideoMode) {
                        AdEvent adEvent = AdEvent.CLICK;
                        InterstitialAdView interstitialAdView = InterstitialAdView.this;
                        byte markByte;
                        if (interstitialAdView.videoActive) {
                            markByte = 36;
                        } else {
                            markByte = 98;
                        }
                        // When the result comes from the CPM button, the reported area is
                        // TYPE_CPM_BUTTON instead of the clicked view's area; the mark byte
                        // depends on videoActive.
                        InterstitialAdView.this.dispatchAdEvent(adEvent, ReportParams.create(mimo_1011.strings.codec.StringDecoder.decode(new byte[]{markByte}, ""), fromCpmButton ? ClickAreaType.TYPE_CPM_BUTTON : clickAreaType, measureHelper.getMeasureResult(), adMeta), null);
                    } else {
                        // The non-video branch passes clickInfo on, so dispatchAdEvent uses it
                        // when not null, while the video branch passes null and always reports the
                        // container's info.
                        InterstitialAdView.this.dispatchAdEvent(AdEvent.CLICK, ReportParams.create(mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""), fromCpmButton ? ClickAreaType.TYPE_CPM_BUTTON : clickAreaType, measureHelper.getMeasureResult(), adMeta), clickInfo);
                    }
                    if (InterstitialAdView.this.interactionListener != null) {
                        InterstitialAdView.this.interactionListener.onAdClick();
                    }
                    // Ad closed is also signalled after a click, but only for ads that are not a
                    // download-button click, not a video ad and not a full-screen interstitial.
                    if (!InterstitialAdView.this.adInfo.isButtonDownload() && !InterstitialAdView.this.adInfo.isVideoAd() && !AdTypeChecker.isFullScreenInterstitial(InterstitialAdView.this.adInfo) && InterstitialAdView.this.interactionListener != null) {
                        InterstitialAdView.this.interactionListener.onAdClosed();
                    }
                }
            }
        });
        actionHandler.handleClick(adInfo, clickAreaType);
    }

    private void handleClickWithInfo(View view, ClickInfo clickInfo) {
        if (PatchProxy.proxy(new Object[]{view, clickInfo}, this, changeQuickRedirect, false, 419,
                new Class[]{View.class, ClickInfo.class}, void.class).isSupported) {
            return;
        }
        // Clicks that arrive with click info carry no AdMeta; only shakes supply one.
        performClick(view, clickInfo, null);
    }

    /**
     * Logs the event name and reports the event through AdEventReporter, using the container's
     * event info when clickInfo is null, so adContainer must already be set.
     */
    private void dispatchAdEvent(AdEvent adEvent, ReportParams reportParams, ClickInfo clickInfo) {
        if (PatchProxy.proxy(new Object[]{adEvent, reportParams, clickInfo}, this, changeQuickRedirect, false, 420,
                new Class[]{AdEvent.class, ReportParams.class, ClickInfo.class}, void.class).isSupported) {
            return;
        }
        MimoLogger.debug(TAG, mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""), adEvent.name());
        AdEventReporter.dispatchEvent(adEvent, adInfo, clickInfo == null ? adContainer.getViewEventInfo() : clickInfo, reportParams);
    }

    /**
     * Sends ERROR_3001 with the diagnosis record; with no interaction listener the error is
     * dropped.
     */
    private void notifyError(LoadError diagnosisRecord) {
        if (PatchProxy.proxy(new Object[]{diagnosisRecord}, this, changeQuickRedirect, false, 422, new Class[]{LoadError.class},
                void.class).isSupported) {
            return;
        }
        if (interactionListener != null) {
            interactionListener.onError(MimoAdError.ERROR_3001, diagnosisRecord);
        }
    }

    /**
     * In video mode before the countdown finishes, it returns the countdown view's skip view (or
     * null without one); after that, and for image ads, it returns the template's close button.
     */
    private View getCloseView() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 421, new Class[0],
                View.class);
        if (result.isSupported) {
            return (View) result.result;
        }
        if (templateView == null) {
            return null;
        }
        if (isVideoMode && !videoActive) {
            InterstitialSkipCountDownView skipCountDownView = templateView.getSkipCountDownView();
            if (skipCountDownView != null) {
                return skipCountDownView.getSkipView();
            }
            return null;
        }
        return templateView.getCloseBtnView();
    }
}
