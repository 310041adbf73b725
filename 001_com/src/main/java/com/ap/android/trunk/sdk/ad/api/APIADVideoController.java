/*
 * Drives one video ad through a three-state machine (none, video, end card) and renders whichever
 * state is current into a single FrameLayout that every build returns. buildView decides what the
 * container holds: in the video state it lazily creates a VideoCard wrapping a
 * NativeVideoTextureView, and in the end-card state it builds either a height-dependent native end
 * card or a full interstitial layout. Playback callbacks pass through an inner listener, and
 * completion flips the state to end card and rebuilds the view. While in the video state, a
 * Handler polls the container's visibility every 500 ms, pausing playback when it is hidden and
 * resuming it when it is shown again.
 */
package com.ap.android.trunk.sdk.ad.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.APAdUIHelper;
import com.ap.android.trunk.sdk.ad.api.views.EndCardStyle;
import com.ap.android.trunk.sdk.ad.api.views.EndCardView;
import com.ap.android.trunk.sdk.ad.api.views.InterstitialView;
import com.ap.android.trunk.sdk.ad.api.views.LargeEndCard;
import com.ap.android.trunk.sdk.ad.api.views.MediumEndCard;
import com.ap.android.trunk.sdk.ad.api.views.SmallEndCard;
import com.ap.android.trunk.sdk.ad.api.views.VideoCard;
import com.ap.android.trunk.sdk.ad.components.NativeVideoTextureView;
import com.ap.android.trunk.sdk.ad.nativ.APNativeVideoController;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.nativ.fit.NativeAdListener;
import com.ap.android.trunk.sdk.ad.utils.SplashViewUtils;
import com.ap.android.trunk.sdk.ad.utils.CloseClickHandler;
import com.ap.android.trunk.sdk.ad.widget.RoundImageView;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.io.File;

public final class APIADVideoController implements APNativeVideoController {
    private static final String TAG = "APIADVideoController";
    /**
     * Starts at NONE; buildView moves NONE to VIDEO, and completion or showEndCard moves VIDEO to
     * ENDCARD. No method in this class moves it back from ENDCARD.
     */
    public ViewState state = ViewState.VIEW_STATE_NONE;
    /**
     * Null until the first buildView in the NONE or VIDEO state. Only buildView enters the VIDEO
     * state, and it creates the card in the same step, so mute, pause and play can dereference it
     * when they see that state.
     */
    public VideoCard videoCard;
    private Context context;
    private String url;
    private APIBaseAD ad;
    private APNativeBase nativeAd;
    /**
     * False after construction and set true by getVideoView or enableNative. In the end-card state
     * it chooses between the native end card sized to the parent and the full-screen interstitial.
     */
    private boolean nativeEnabled;
    private EndCardStyle endCardStyle;
    private FrameLayout container;
    private InterstitialView interstitial;
    private EndCardView endCard;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this controller,
     * so construction must happen on a thread that has one. Message 1 is the only message it
     * handles, and each one triggers a single visibility poll.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(@NonNull Message message) {
            if (message.what == 1) {
                APIADVideoController.this.checkVisibility();
            }
        }
    };
    /**
     * Built in the constructor and handed to the VideoCard, so every playback callback from the
     * video view passes through it.
     */
    private NativeAdListener innerListener;
    /**
     * Remembered by buildView so that refreshView can rebuild at the same size after a state
     * change.
     */
    private int viewWidth;
    private int viewHeight;
    public VideoListener listener;
    public CloseClickHandler adUtils;
    /**
     * Both are false until the first setPlayState call; after any call they always hold opposite
     * values.
     */
    private boolean playing;
    private boolean paused;
    /**
     * The last isAuto passed to play, stored even when play only logs. It is reused by the
     * visibility poll and checked on completion.
     */
    private boolean manualPlay;

    /**
     * The container is created once here, and buildView empties and refills this same instance
     * every time it runs.
     */
    public APIADVideoController(APNativeBase nativeBase, APIBaseAD ad, String url, Context context, NativeAdListener listener) {
        this.context = context;
        this.url = url;
        this.ad = ad;
        this.nativeAd = nativeBase;
        this.nativeEnabled = false;
        this.container = new FrameLayout(context);
        // Forwards each callback to the listener passed to this constructor (the captured
        // parameter, not the VideoListener field), skipping the forward when that listener is
        // null.
        this.innerListener = new NativeAdListener() {
            @Override
            public final void onVideoLoadFailed(APNativeBase base, String message) {
                if (listener != null) {
                    listener.onVideoLoadFailed(base, message);
                }

            }

            @Override
            public final void onVideoProgress(APNativeBase base, AdError error, double position) {
                if (listener != null) {
                    listener.onVideoProgress(base, error, position);
                }

            }

            @Override
            public final void onVideoPlay(APNativeBase base, AdError error, double position) {
                if (listener != null) {
                    listener.onVideoPlay(base, error, position);
                }

            }

            @Override
            public final void onVideoSizeChanged(APNativeBase base, int width, int height) {
                if (listener != null) {
                    listener.onVideoSizeChanged(base, width, height);
                }

            }

            @Override
            public final void onVideoPaused(APNativeBase base) {
                if (listener != null) {
                    listener.onVideoPaused(base);
                }

            }

            @Override
            public final void onVideoCompleted(APNativeBase base) {
                if (listener != null) {
                    listener.onVideoCompleted(base);
                }

                // The ad object is looked up through the callback's base and cast to APIBaseAD. A
                // failed cast or a null is caught and logged, so the end-card switch below still
                // runs.
                try {
                    ((APIBaseAD) base.getAdObject()).trackVideoComplete();
                } catch (Exception e) {
                    LogUtils.w("APIADVideoController", e.toString());
                    CoreUtils.handleExceptions(e);
                }

                // Uses the flag from the most recent play call. The visibility poll resumes with
                // that same flag, so it keeps the caller's choice.
                if (!manualPlay) {
                    // Setting the state first makes refreshView take the end-card branch. It also
                    // makes the next pending visibility poll see a non-video state and stop
                    // rescheduling.
                    state = ViewState.VIEW_STATE_ENDCARD;
                    refreshView();
                }

            }

            @Override
            public final void onVideoStarted(APNativeBase base) {
                if (listener != null) {
                    listener.onVideoStarted(base);
                }

            }

            @Override
            public final void onVideoError(APNativeBase base, AdError error) {
                if (listener != null) {
                    listener.onVideoError(base, error);
                }

            }
        };
    }

    // Polls the container's visibility and pauses or resumes the video accordingly.
    private void checkVisibility() {
        // Only the video state polls. In any other state no new message is posted, so the polling
        // chain ends here.
        if (this.state == ViewState.VIEW_STATE_VIDEO) {
            if (this.container != null) {
                // pause() removes the pending poll messages, but the post at the end of this
                // method queues a fresh one, so polling keeps running while this check holds the
                // video paused.
                if (!SplashViewUtils.isViewVisible(this.container, 50) && !this.paused) {
                    this.pause();
                } else if (SplashViewUtils.isViewVisible(this.container, 50) && !this.playing) {
                    this.play(this.manualPlay);
                }
            }

            // Each poll reschedules the next one 500 ms later, for as long as the state stays in
            // video.
            this.handler.sendEmptyMessageDelayed(1, 500L);
        }
    }

    /**
     * Cancels every queued poll; the null check guards against the handler field being unset.
     */
    private void stopVisibilityCheck() {
        if (this.handler != null) {
            this.handler.removeMessages(1);
        }

    }

    private void enableNative() {
        this.nativeEnabled = true;
    }

    private void skipVideo() {
        this.videoCard.videoView.setSkipStatus(true);
    }

    @Override
    public final View getVideoView() {
        // Setting native mode before building means the first build calls setNative(true) on the
        // new video view. The value -1 is ViewGroup.LayoutParams.MATCH_PARENT for both dimensions.
        this.nativeEnabled = true;
        return this.buildView(-1, -1);
    }

    @Override
    public final void mute() {
        // Acts only in the video state; in the other two states it logs an error and leaves the
        // player untouched.
        switch (this.state) {
            case VIEW_STATE_VIDEO:
                this.videoCard.videoView.mute();
                break;
            case VIEW_STATE_ENDCARD:
                Log.e("APIADVideoController", "illegal state, you can not play video while you're now in the endcard view.");
                break;
            case VIEW_STATE_NONE:
                Log.e("APIADVideoController", "you should add video view to a container view first.");
        }

    }

    @Override
    public final void pause() {
        switch (this.state) {
            case VIEW_STATE_VIDEO:
                // Removing the poll here means a pause called from outside stops visibility
                // polling until play or buildView posts again. A pause from the poll itself is
                // rescheduled by checkVisibility.
                if (this.handler != null) {
                    this.handler.removeMessages(1);
                }

                // Marks the controller as paused before pausing the view, so the next poll sees
                // paused and does not call pause again while the view stays hidden.
                this.setPlayState(false);
                this.videoCard.videoView.pausePlayback();
                break;
            case VIEW_STATE_ENDCARD:
                Log.e("APIADVideoController", "illegal state, you can not play video while you're now in the endcard view.");
                break;
            case VIEW_STATE_NONE:
                Log.e("APIADVideoController", "you should add video view to a container view first.");
        }

    }

    @Override
    public final void play(boolean isAuto) {
        // Recorded before the state check, so the flag changes even when the call is rejected in
        // the end-card or none state.
        this.manualPlay = isAuto;
        switch (this.state) {
            case VIEW_STATE_VIDEO:
                // Queues the first visibility poll one second out. This is separate from any poll
                // chain already running.
                this.handler.sendEmptyMessageDelayed(1, 1000L);
                this.setPlayState(true);
                VideoCard videoCard = this.videoCard;
                // isAuto doubles as the looping flag for the media player.
                videoCard.repeated = isAuto;
                NativeVideoTextureView view = videoCard.videoView;
                // The video is played from a local file whose path comes from the ad, turned into
                // a file Uri.
                Uri uri = Uri.fromFile(new File(videoCard.ad.getVideoPath()));
                boolean looping = videoCard.repeated;
                LogUtils.i("NativeVideoTextureView", "play: uri: " + uri + ", isRepeated: " + looping);
                view.isPaused = false;

                // Three paths follow: the same Uri with a live player is reused; a different Uri
                // releases and re-prepares the player; no player at all prepares a new one.
                if (view.mediaPlayer != null) {
                    LogUtils.i("NativeVideoTextureView", "already has a mediaplayer here, no need to recreate");
                    if (view.uri.equals(uri)) {
                        LogUtils.i("NativeVideoTextureView", "invoking play method with the same uri...");
                        // Reapplies the view's current mute flag to the reused player, so mute and
                        // unmute calls made earlier survive a resume.
                        view.setMutePlay(view.isMuted);

                        // Looping is updated on both branches, so a replay with a different isAuto
                        // changes whether the running video repeats.
                        if (view.mediaPlayer.isPlaying()) {
                            view.mediaPlayer.setLooping(looping);
                            LogUtils.i("NativeVideoTextureView", "mediaPlayer is already playing, just ignore this play method invoke");
                        } else {
                            view.mediaPlayer.setLooping(looping);
                            view.resumePlayback();
                            // On this resume path, onVideoPlay is reported from here with the
                            // player's current position.
                            if (null != view.nativeListener) {
                                double curPositon = (double) view.getCurrentPosition();
                                view.nativeListener.onVideoPlay(view.nativeAd, null, curPositon);
                            }
                        }
                    } else {
                        // Storing the new Uri before release and prepare lets prepare read the Uri
                        // it should load.
                        view.uri = uri;
                        LogUtils.i("NativeVideoTextureView", "previous playing uri is not the same as the currently invoked one. destroy and recreate.");
                        view.releasePlayer();
                        view.prepare(looping);
                    }
                } else {
                    view.uri = uri;
                    LogUtils.i("NativeVideoTextureView", "mediaplayer is null, create and play");
                    view.prepare(looping);
                }

                // These lines run on every path, including one where the video was already
                // playing, so the timer is started again on each accepted play call.
                view.uri = uri;
                view.isRepeated = looping;
                view.startTimer();
                break;
            case VIEW_STATE_ENDCARD:
                Log.e("APIADVideoController", "illegal state, you can not play video while you're now in the endcard view.");
                break;
            case VIEW_STATE_NONE:
                Log.e("APIADVideoController", "you should add video view to a container view first.");
        }

    }

    @Override
    public final void unmute() {
        switch (this.state) {
            case VIEW_STATE_VIDEO:
                this.videoCard.videoView.unmute();
                break;
            case VIEW_STATE_ENDCARD:
                Log.e("APIADVideoController", "illegal state, you can not play video while you're now in the endcard view.");
                break;
            case VIEW_STATE_NONE:
                Log.e("APIADVideoController", "you should add video view to a container view first.");
        }

    }

    /**
     * Rebuilds with the last stored size; the state field alone decides which view is shown.
     */
    public final void refreshView() {
        this.buildView(this.viewWidth, this.viewHeight);
    }

    private void setListener(VideoListener listener) {
        this.listener = listener;
    }

    private void setAdUtils(CloseClickHandler adUtils) {
        this.adUtils = adUtils;
    }

    /**
     * Switches to the end card without waiting for completion, and goes through the same rebuild
     * and tracking as the completion path.
     */
    private void showEndCard() {
        this.state = ViewState.VIEW_STATE_ENDCARD;
        this.refreshView();
    }

    /**
     * Stores the size, builds or reuses the view for the current state, swaps it into the
     * container and returns the container. Child views are built once and cached, so later calls
     * mostly re-add the cached view at the new size.
     */
    public final View buildView(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        View contentView = null;
        switch (this.state) {
            case VIEW_STATE_VIDEO:
            case VIEW_STATE_NONE:
                // NONE is promoted to VIDEO here, which is the only place the video state is
                // entered.
                this.state = ViewState.VIEW_STATE_VIDEO;
                if (this.videoCard == null) {
                    this.videoCard = new VideoCard(this.context, this.nativeAd, this.ad, this.innerListener);
                }

                VideoCard videoCard = this.videoCard;
                // nativeMode is copied on every call, but setNative is applied only when the root
                // is first built below.
                videoCard.nativeMode = this.nativeEnabled;
                // Built once: the width and height passed on this first build fix the video view's
                // layout params inside the LinearLayout. Later sizes only affect how the root is
                // added to the container.
                if (videoCard.rootView == null) {
                    videoCard.videoView = new NativeVideoTextureView(videoCard.context, videoCard.nativeBase, videoCard.ad, videoCard.listener);
                    videoCard.videoView.setNative(videoCard.nativeMode);
                    LinearLayout layout = new LinearLayout(videoCard.context);
                    layout.setGravity(Gravity.CENTER);
                    layout.addView(videoCard.videoView, new ViewGroup.LayoutParams(width, height));
                    videoCard.rootView = layout;
                }

                contentView = videoCard.rootView;
                break;
            case VIEW_STATE_ENDCARD:
                if (this.nativeEnabled) {
                    try {
                        // Sizes the native end card to the container's parent. If the container is
                        // not attached, getParent returns null and the resulting exception is
                        // caught, leaving the passed width and height in place.
                        ViewGroup parent = (ViewGroup) this.container.getParent();
                        height = parent.getHeight();
                        width = parent.getWidth();
                    } catch (Exception e) {
                        LogUtils.w("APIADVideoController", "", e);
                        CoreUtils.handleExceptions(e);
                    }

                    if (this.endCard == null) {
                        this.endCard = new EndCardView(this.context, this.ad);
                    }

                    EndCardView endCardView = this.endCard;
                    ViewGroup parentContainer = this.container;
                    // Assigned on every call, but the dp conversion and the style choice below
                    // only run when the root is first inflated, so the style stays fixed
                    // afterwards.
                    endCardView.height = height;
                    if (endCardView.rootView == null) {
                        View endCardRoot = LayoutInflater.from(endCardView.context).inflate(IdentifierGetter.getLayoutIdentifier(endCardView.context, "ap_ad_native_endcard"), parentContainer, false);
                        endCardView.screenshotsView = (ViewGroup) (endCardRoot.findViewById(IdentifierGetter.getIDIdentifier(endCardView.context, "ap_ad_native_end_card_screenshots_view")));
                        endCardView.styleContainer = (ViewGroup) (endCardRoot.findViewById(IdentifierGetter.getIDIdentifier(endCardView.context, "ap_ad_native_end_card_style")));
                        endCardView.rootView = endCardRoot;
                        // height in dp decides which end card style is shown
                        endCardView.height = (int) ((float) endCardView.height / (endCardView.context.getResources().getDisplayMetrics().density) + 0.5F);
                        // The ad's screenshot bitmap fills the background behind whichever style
                        // card is chosen.
                        endCardView.screenshotsView.setBackground(new BitmapDrawable(endCardView.ad.screenshot));
                        // With a 300 px parent at density 2.0 the conversion gives (int)(150 +
                        // 0.5) = 150 dp, so the medium card is chosen; a 160 px parent at density
                        // 2.0 gives 80 dp, which is the lower bound of medium.
                        int cardHeight = endCardView.height;
                        // Below 80 dp only the action button is shown, with the ad's button text.
                        if (cardHeight < 80) {
                            SmallEndCard small = new SmallEndCard(endCardView.context, endCardView.ad);
                            ViewGroup styleContainer = endCardView.styleContainer;
                            if (small.view == null) {
                                View smallView = LayoutInflater.from(small.context).inflate(IdentifierGetter.getLayoutIdentifier(small.context, "ap_ad_native_endcard_less_than_80"), styleContainer, false);
                                small.actionButton = (TextView) (smallView.findViewById(IdentifierGetter.getIDIdentifier(small.context, "ap_ad_native_end_card_action_btn")));
                                small.view = smallView;
                                small.actionButton.setText(small.ad.getButtonText());
                            }

                            contentView = small.view;
                        } else if (cardHeight >= 80 && cardHeight < 180) {
                            MediumEndCard medium = new MediumEndCard(endCardView.context, endCardView.ad);
                            ViewGroup styleContainer = endCardView.styleContainer;
                            if (medium.view == null) {
                                View mediumView = LayoutInflater.from(medium.context).inflate(IdentifierGetter.getLayoutIdentifier(medium.context, "ap_ad_native_endcard_more_than_80_or_less_than180"), styleContainer,
                                        false);
                                medium.titleView = (TextView) (mediumView.findViewById(IdentifierGetter.getIDIdentifier(medium.context, "ap_ad_native_end_card_app_title_view")));
                                medium.actionButton = (TextView) (mediumView.findViewById(IdentifierGetter.getIDIdentifier(medium.context, "ap_ad_native_end_card_action_btn")));
                                medium.view = mediumView;
                                medium.titleView.setText(medium.ad.getTitle());
                                medium.actionButton.setText(medium.ad.getButtonText());
                            }

                            contentView = medium.view;
                        } else if (endCardView.height >= 180) {
                            LargeEndCard large = new LargeEndCard(endCardView.context, endCardView.ad);
                            ViewGroup styleContainer = endCardView.styleContainer;
                            if (large.view == null) {
                                View largeView = LayoutInflater.from(large.context).inflate(IdentifierGetter.getLayoutIdentifier(large.context, "ap_ad_native_endcard_more_than_180"), styleContainer, false);
                                large.iconView = (RoundImageView) (largeView.findViewById(IdentifierGetter.getIDIdentifier(large.context, "ap_ad_native_end_card_app_icon_view")));
                                large.iconView.setShapeMode(2);
                                large.titleView = (TextView) (largeView.findViewById(IdentifierGetter.getIDIdentifier(large.context, "ap_ad_native_end_card_app_title_view")));
                                large.actionButton = (TextView) (largeView.findViewById(IdentifierGetter.getIDIdentifier(large.context, "ap_ad_native_end_card_action_btn")));
                                large.view = largeView;
                                Bitmap icon = large.ad.icon;
                                // The icon is optional; without a bitmap the icon view keeps
                                // whatever its layout defines.
                                if (icon != null) {
                                    large.iconView.setImageBitmap(icon);
                                }

                                large.titleView.setText(large.ad.getTitle());
                                large.actionButton.setText(large.ad.getButtonText());
                            }

                            contentView = large.view;
                        }

                        // The chosen style card goes inside the style container, and contentView
                        // is then replaced by the whole end-card root below.
                        endCardView.styleContainer.addView(contentView);
                    }

                    // On later calls the cached root is reused as it is, with the screenshot and
                    // style card from the first build.
                    contentView = endCardView.rootView;
                } else {
                    //视频插全屏
                    if (this.interstitial == null) {
                        // adUtils is read only at this creation, so assigning the field afterwards
                        // does not reach an interstitial that already exists.
                        this.interstitial = new InterstitialView(this.context, this.ad, this.adUtils);
                    }

                    InterstitialView interstitialView = this.interstitial;
                    ViewGroup viewGroupContainer = this.container;
                    // Inflated once; every sub-view is looked up by resource name before initViews
                    // runs, so initViews can rely on all these fields being set.
                    if (interstitialView.layoutView == null) {
                        View interstitialLayout = LayoutInflater.from(interstitialView.context).inflate(IdentifierGetter.getLayoutIdentifier(interstitialView.context, "ap_ad_interstitial"), viewGroupContainer, false);
                        interstitialView.rootView = (ViewGroup) (interstitialLayout.findViewById(IdentifierGetter.getIDIdentifier(interstitialView.context, "ap_interstitial_root_view")));
                        interstitialView.closeView = (ImageView) (interstitialLayout.findViewById(IdentifierGetter.getIDIdentifier(interstitialView.context, "ap_interstitial_closeView")));
                        interstitialView.closeView.setImageBitmap(APAdUIHelper.getCloseBitmap());
                        interstitialView.closeHelper.bind(interstitialView.closeView);
                        interstitialView.landRootLayout = (ViewGroup) (interstitialLayout.findViewById(IdentifierGetter.getIDIdentifier(interstitialView.context, "ap_interstitial_land_rootLayout")));
                        interstitialView.landAdContainer = (ViewGroup) (interstitialLayout.findViewById(IdentifierGetter.getIDIdentifier(interstitialView.context, "ap_interstitial_land_adContainer")));
                        interstitialView.landAppInfoView = (ViewGroup) (interstitialLayout.findViewById(IdentifierGetter.getIDIdentifier(interstitialView.context, "ap_interstitial_land_app_info_view")));
                        interstitialView.landMarkView = (ViewGroup) (interstitialLayout.findViewById(IdentifierGetter.getIDIdentifier(interstitialView.context, "ap_interstitial_land_mark_view")));
                        interstitialView.portraitRootLayout = (ViewGroup) (interstitialLayout.findViewById(IdentifierGetter.getIDIdentifier(interstitialView.context, "ap_interstitial_portrait_rootLayout")));
                        interstitialView.portraitAdContainerLayout = (ViewGroup) (interstitialLayout.findViewById(IdentifierGetter.getIDIdentifier(interstitialView.context, "ap_interstitial_portrait_ad_container_layout")));
                        interstitialView.adContainer = (ViewGroup) (interstitialLayout.findViewById(IdentifierGetter.getIDIdentifier(interstitialView.context, "ap_interstitial_adContainer")));
                        interstitialView.appInfoView = (ViewGroup) (interstitialLayout.findViewById(IdentifierGetter.getIDIdentifier(interstitialView.context, "ap_interstitial_app_info_view")));
                        interstitialView.portraitBottomAppInfoView = (ViewGroup) (interstitialLayout.findViewById(IdentifierGetter.getIDIdentifier(interstitialView.context, "ap_interstitial_portrait_bottom_app_info_view")));
                        interstitialView.portraitBottomMarkView = (ViewGroup) (interstitialLayout.findViewById(IdentifierGetter.getIDIdentifier(interstitialView.context, "ap_interstitial_portrait_bottom_mark_view")));
                        interstitialView.onlyScreenshotsRootLayout = (ViewGroup) (interstitialLayout.findViewById(IdentifierGetter.getIDIdentifier(interstitialView.context, "ap_interstitial_portrait_rootLayout_style_onlyScreenshots")));
                        interstitialView.onlyScreenshotsAdContainer = (ViewGroup) (interstitialLayout.findViewById(IdentifierGetter.getIDIdentifier(interstitialView.context, "ap_interstitial_portrait_style_onlyScreenshots_ad_container")));
                        interstitialView.layoutView = interstitialLayout;
                        interstitialView.initViews();
                    }

                    contentView = interstitialView.layoutView;
                }
                break;
            default:
                break;
        }

        // Clearing first makes a state change replace the video view with the end card, rather
        // than stack on top of it.
        this.container.removeAllViews();
        if (contentView != null) {
            if (this.state == ViewState.VIEW_STATE_ENDCARD) {
                if (this.nativeEnabled) {
                    // The native end card is added at the parent's size when that lookup
                    // succeeded, or else at the size passed in.
                    this.container.addView(contentView, width, height);
                } else {
                    // The interstitial always fills the container (MATCH_PARENT on both axes).
                    this.container.addView(contentView, -1, -1);
                }

                // Reported on every build in the end-card state, so each refreshView after
                // completion reports the end card again.
                this.ad.trackVideoEndCard();
            } else {
                this.container.addView(contentView, width, height);
                // Starts visibility polling one second after the video view is attached.
                this.handler.sendEmptyMessageDelayed(1, 1000L);
            }
        }

        // The same FrameLayout is returned from every call, so callers that already hold it see
        // each state change without re-adding it.
        return this.container;
    }

    /**
     * Keeps the two flags opposite; checkVisibility reads them to avoid pausing twice or resuming
     * a video that is already playing.
     */
    private void setPlayState(boolean isPlaying) {
        if (isPlaying) {
            this.playing = true;
            this.paused = false;
        } else {
            this.playing = false;
            this.paused = true;
        }

    }

    /**
     * Held in the public listener field and set through setListener; it is separate from the
     * NativeAdListener that the inner listener forwards to.
     */
    public interface VideoListener {
        void onVideoEnd();
    }

    /**
     * The order of the constants does not matter here: every switch in this class matches them by
     * name.
     */
    public enum ViewState {
        VIEW_STATE_NONE,
        VIEW_STATE_VIDEO,
        VIEW_STATE_ENDCARD
    }


}
