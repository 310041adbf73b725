/*
 * Runs and logs one ad placement chosen on the previous screen. onCreate reads the AdSlot from the
 * launching Intent, binds the layout's views by resource name, adjusts the title and buttons to
 * the slot's type, and attaches one listener object per control. Those listener classes in this
 * package read and write the package-visible fields (currentAd, adInfo, the containers, logView,
 * nativeVideoView) directly, so the activity is the state they share. A load stores a new SDK ad
 * object in currentAd, and a later show casts it back to the class implied by adInfo.type, so the
 * two must stay in step. SDK callbacks report through appendLog and switch the load and show
 * buttons on or off.
 */
package com.ap.android.trunk.sdk.debug.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.banner.APAdBannerSize;
import com.ap.android.trunk.sdk.ad.banner.APAdBannerView;
import com.ap.android.trunk.sdk.ad.interstitial.APAdInterstitial;
import com.ap.android.trunk.sdk.ad.nativ.APAdNative;
import com.ap.android.trunk.sdk.ad.nativ.APAdNativeAdContainer;
import com.ap.android.trunk.sdk.ad.nativ.APAdNativeVideoView;
import com.ap.android.trunk.sdk.ad.splash.APAdSplash;
import com.ap.android.trunk.sdk.ad.utils.ButtonBackgroundUtils;
import com.ap.android.trunk.sdk.ad.video.APAdRewardVideo;
import com.ap.android.trunk.sdk.core.utils.BitmapLoader;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

// 广告测试Activity
public class APADDebugRunActivity extends Activity {

    /**
     * Tag for the warning logged when getChosenAdName's reflection fails.
     */
    private static final String TAG = "APADDebugRunActivity";

    /**
     * start() writes the serialized AdSlot under this key and getRunInfoFromIntent reads it back,
     * so both must use the same key.
     */
    private final static String EXTRA_DATA_KEY = "data";

    private TextView titleView;
    private Button loadButton, clearLogButton;
    private Button playVideoButton, pauseVideoButton, muteButton, unmuteButton;
    private Button showButton;
    private CheckBox repeatCheckBox;
    /**
     * Package-visible so ClearLogClickListener can empty it directly, while appendLog adds to it.
     */
    TextView logView;
    /**
     * The play, pause and mute row: made visible only when a shown native ad supplies a video
     * view, and hidden again on every load.
     */
    View videoController;
    /**
     * Set when a native ad is shown; until then it is null and the mute, play, pause and repeat
     * handlers do nothing.
     */
    APAdNativeVideoView nativeVideoView;

    /**
     * Holds the banner view on a banner load and the built container on a native show; every load
     * empties it.
     */
    LinearLayout bannerContainer;
    LinearLayout splashContainer;

    /**
     * The most recent SDK ad object, typed as Object because it may be any of five ad classes;
     * readers either test it with instanceof or cast it by adInfo.type. It is null before the
     * first load.
     */
    Object currentAd;
    /**
     * The slot from the Intent: its type string chooses every branch and its placementId goes to
     * each SDK constructor.
     */
    APADDebugActivity.AdSlot adInfo;

    /**
     * Views are looked up by resource name through IdentifierGetter at run time, so renaming an id
     * in the layout is not caught when compiling.
     */
    private void findViews() {
        titleView = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_titleView"));
        logView = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_logView"));
        // Lets the log text scroll inside its own bounds as entries pile up.
        logView.setMovementMethod(ScrollingMovementMethod.getInstance());
        clearLogButton = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_clearLogBtn"));
        loadButton = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_loadBtn"));
        showButton = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_showBtn"));
        splashContainer = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_splashContainer"));
        bannerContainer = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_bannerContainerView"));
        videoController = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_videoController"));
        playVideoButton = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_playVideoBtn"));
        pauseVideoButton = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_pauseVideoBtn"));
        muteButton = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_muteBtn"));
        unmuteButton = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_unmuteBtn"));
        repeatCheckBox = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_repeatedCheckBox"));
    }

    /**
     * Starts a reward video load and keeps the object in currentAd; load stays disabled until
     * RewardVideoListener enables it again on a failure or a successful present.
     */
    private void loadRewardVideo() {
        final APAdRewardVideo rv = new APAdRewardVideo(adInfo.placementId, new RewardVideoListener(this));
        rv.load();
        currentAd = rv;
        disableLoadButton();
    }

    // 启动广告测试Activity
    // @param Activity
    // @param AdSlot 广告信息
    // @return void
    public static void start(Activity activity, APADDebugActivity.AdSlot adInfo) {
        // The AdSlot travels as a Serializable extra, which getRunInfoFromIntent casts back.
        Intent intent = new Intent(activity, APADDebugRunActivity.class);
        intent.putExtra(EXTRA_DATA_KEY, adInfo);
        activity.startActivity(intent);
    }

    // 获取上个Activity传过来的广告信息
    private void getRunInfoFromIntent() {
        // getSerializableExtra gives null when the extra is absent; adInfo would then be null and
        // updateUiForType would fail on adInfo.type.
        adInfo = (APADDebugActivity.AdSlot) getIntent().getSerializableExtra(EXTRA_DATA_KEY);
    }

    /**
     * runOnUiThread lets a caller on any thread log; it runs at once when the caller is already on
     * the UI thread. Each call rewrites the whole text: "a\n" plus log "b" becomes "a\nb\n".
     */
    final void appendLog(final String log) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logView.setText(logView.getText().toString() + log + "\n");
            }
        });
    }

    // 设置广告、播放器相关的点击监听器
    private void setListeners() {
        // Each listener holds this activity and works on its fields directly.
        loadButton.setOnClickListener(new LoadAdClickListener(this));
        showButton.setOnClickListener(new ShowAdClickListener(this));
        clearLogButton.setOnClickListener(new ClearLogClickListener(this));
        muteButton.setOnClickListener(new MuteClickListener(this));
        unmuteButton.setOnClickListener(new UnmuteClickListener(this));
        playVideoButton.setOnClickListener(new PlayVideoClickListener(this));
        pauseVideoButton.setOnClickListener(new PauseVideoClickListener(this));
        repeatCheckBox.setOnCheckedChangeListener(new RepeatCheckedListener(this));
    }

    /**
     * These four wrappers skip the call while nativeVideoView is null, which holds until a native
     * ad with video has been shown.
     */
    private void muteVideo() {
        if (nativeVideoView != null) nativeVideoView.setMute(true);
    }

    private void unmuteVideo() {
        if (nativeVideoView != null) nativeVideoView.setMute(false);
    }

    private void playVideo() {
        if (nativeVideoView != null) nativeVideoView.play();
    }

    private void pauseVideo() {
        if (nativeVideoView != null) nativeVideoView.pause();
    }


    /**
     * Only a banner has a destroy call here; any other ad type in currentAd is left as is.
     */
    private void destroyBanner() {
        if (currentAd instanceof APAdBannerView) {
            ((APAdBannerView) currentAd).destroy();
        }
    }

    /**
     * Destroys a banner held in currentAd, empties both containers and hides the video row, which
     * is the same teardown loadAd runs first.
     */
    private void resetAdViews() {
        if (currentAd instanceof APAdBannerView) {
            ((APAdBannerView) currentAd).destroy();
        }
        splashContainer.removeAllViews();
        bannerContainer.removeAllViews();
        videoController.setVisibility(View.GONE);
    }

    // 加载广告
    // @return void
    private void loadAd() {
        // Tears down the previous ad views so a reloaded banner is destroyed before its
        // replacement is added. Both buttons are then disabled and the type's listener enables
        // them again: load on a failure, show on a successful load. A type string that matches no
        // case loads nothing and leaves both buttons disabled.
        if (currentAd instanceof APAdBannerView) {
            ((APAdBannerView) currentAd).destroy();
        }
        splashContainer.removeAllViews();
        bannerContainer.removeAllViews();
        videoController.setVisibility(View.GONE);
        // load ad
        disableLoadButton();
        disableShowButton();
        appendLog("start load : " + adInfo.placementId);
        switch (adInfo.type) {
            case "splash":
                loadSplash();
                break;
            case "interstitial":
                loadInterstitial();
                break;
            case "banner":
                loadBanner();
                break;
            case "native":
                loadNative();
                break;
            case "incentivized":
                loadRewardVideo();
        }
    }

    private void loadSplash() {
        APAdSplash splash = new APAdSplash(adInfo.placementId, new SplashListener(this));
        // Splash loads and presents in one call inside splashContainer, so it has no separate show
        // step, and updateUiForType hides the show button for it.
        splash.loadAndPresentWithViewContainer(splashContainer);
        currentAd = splash;
    }

    private void loadInterstitial() {
        APAdInterstitial interstitial = new APAdInterstitial(adInfo.placementId, new InterstitialListener(this));
        interstitial.load();
        currentAd = interstitial;
    }

    private void loadBanner() {
        // The view is built with the 728x90 size, an accepted image size of 380 by 90 and a
        // refresh timer of 20, then added to the container straight after load is called, so there
        // is no separate show step.
        APAdBannerView bannerView = new APAdBannerView(adInfo.placementId, APAdBannerSize.APAdBannerSize728x90, new BannerViewListener(this));
        bannerView.setImageAcceptedSize(380, 90);
        bannerView.setRefreshTimer(20);
        bannerView.load();
        bannerContainer.addView(bannerView);
        currentAd = bannerView;
    }

    private void loadNative() {
        APAdNative nativeAd = new APAdNative(adInfo.placementId, new NativeListener(this));
        nativeAd.load();
        currentAd = nativeAd;
    }

    final void enableLoadButton() {
        loadButton.setEnabled(true);
    }

    /**
     * Reads the field chosedAdName declared on the direct superclass of currentAd's class through
     * reflection. Returns "" when no ad is held, and also when the field is missing or not a
     * String; such exceptions are caught, logged and passed to CoreUtils.handleExceptions.
     */
    private String getChosenAdName() {
        if (currentAd == null) return "";
        try {
            Field field = currentAd.getClass().getSuperclass().getDeclaredField("chosedAdName");
            field.setAccessible(true);
            return (String) field.get(currentAd);
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
            CoreUtils.handleExceptions(e);
        }
        return "";
    }

    final void enableShowButton() {
        showButton.setEnabled(true);
    }

    final void disableLoadButton() {
        loadButton.setEnabled(false);
    }

    final void disableShowButton() {
        showButton.setEnabled(false);
    }

    private void showVideoController() {
        videoController.setVisibility(View.VISIBLE);
    }

    private void hideVideoController() {
        videoController.setVisibility(View.GONE);
    }

    /**
     * When isReady is false, only "not ready" is logged. Either way the show button is enabled
     * again so the user can retry.
     */
    private void showRewardVideo() {
        if (((APAdRewardVideo) currentAd).isReady()) {
            ((APAdRewardVideo) currentAd).presentWithViewContainer(this);
        } else {
            appendLog("not ready");
        }
        enableShowButton();
    }

    // 展示广告
    // @return void
    private void showAd() {
        // show ad
        disableShowButton();
        enableLoadButton();
        switch (adInfo.type) {
            case "interstitial":
                ((APAdInterstitial) currentAd).presentWithActivity(this);
                break;
            case "banner":
                disableLoadButton();
                disableShowButton();
                break;
            case "native":
                // in case of nativeAd, App should manage container view by itself.
                final APAdNativeAdContainer rootView = new APAdNativeAdContainer(this);
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // A native ad that supplies a video view is shown as that view alone; otherwise
                // the title, description, icon and screenshot are laid out one under another.
                nativeVideoView = ((APAdNative) currentAd).getAPAdVideo();
                if (nativeVideoView != null) {
                    showVideoController();
                    nativeVideoView.setApAdNativeVideoViewListener(new NativeVideoViewListener(this));
                    layout.addView(nativeVideoView);
                } else {
                    ImageView screenshotView = new ImageView(this);
                    // LayoutParams sizes are pixels: 300 by 300 for the screenshot and 150 by 150
                    // for the icon.
                    screenshotView.setLayoutParams(new LinearLayout.LayoutParams(300, 300));
                    // Each image is fetched through BitmapLoader and set by its callback; a null
                    // URL leaves its ImageView empty.
                    if (((APAdNative) currentAd).getAPAdScreenshotUrl() != null) {
                        BitmapLoader.load(((APAdNative) currentAd).getAPAdScreenshotUrl(), new ScreenshotLoadListener(this, screenshotView));
                    }
                    ImageView iconView = new ImageView(this);
                    iconView.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
                    if (((APAdNative) currentAd).getAPAdIconUrl() != null) {
                        BitmapLoader.load(((APAdNative) currentAd).getAPAdIconUrl(), new IconLoadListener(this, iconView));
                    }
                    TextView titleView = new TextView(this);
                    titleView.setText(((APAdNative) currentAd).getAPAdTitle());

                    TextView descView = new TextView(this);
                    descView.setText(((APAdNative) currentAd).getAPAdDescription());
                    layout.addView(titleView);
                    layout.addView(descView);
                    layout.addView(iconView);
                    layout.addView(screenshotView);
                }
                // The whole layout is the one clickable view passed to bindAdToView.
                List<View> clickViews = new ArrayList<>();
                clickViews.add(layout);
                rootView.addView(layout);
                ((APAdNative) currentAd).bindAdToView(rootView, clickViews);

                // The native container goes into bannerContainer, which the next load empties.
                bannerContainer.addView(rootView);
                break;
            case "incentivized":
                showRewardVideo();
        }
    }

    /**
     * Splash and banner present as part of loading, so their show button is hidden and the load
     * button is relabelled "load & show". Other types keep the layout's labels.
     */
    private void updateUiForType() {
        titleView.setText("AD-" + adInfo.type + "-" + adInfo.placementId);
        loadButton.setBackgroundDrawable(ButtonBackgroundUtils.createBackground());
        showButton.setBackgroundDrawable(ButtonBackgroundUtils.createBackground());
        switch (adInfo.type) {
            case "splash":
                showButton.setVisibility(View.GONE);
                loadButton.setText("加载&展示");
                break;
            case "banner":
                showButton.setVisibility(View.GONE);
                loadButton.setText("加载&展示");
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        CoreUtils.setFullScreenUseStatus(this);
        super.onCreate(savedInstanceState);
        setContentView(IdentifierGetter.getLayoutIdentifier(this, "ap_ad_debug_run"));

        // Order matters: adInfo must be read before updateUiForType uses it, and findViews must
        // fill the fields before updateUiForType and setListeners touch them.
        getRunInfoFromIntent();
        findViews();
        updateUiForType();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a banner is destroyed when the screen closes; other ad objects are simply dropped
        // with the activity.
        if (currentAd instanceof APAdBannerView) {
            ((APAdBannerView) currentAd).destroy();
        }
    }
}
