/*
 * Shows an ad landing page in a full-screen WebView, opened through the static start method, which
 * stores the ad listener in a static field and passes the url, title, slot id and deeplink tips as
 * intent extras. onCreate reads those extras, builds the loading animations and views, schedules
 * the close button and loads the url. The WebView client plays a loading animation while pages
 * load and appends each started page url to a shared static list. It sends links that are not web
 * links to other apps, optionally after a confirmation dialog. Closing or backing out reports
 * onLandingDismiss with the url and that list, and onDestroy tears down the WebView and clears the
 * listener.
 */
package com.ap.android.trunk.sdk.ad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.APAdUIHelper;
import com.ap.android.trunk.sdk.ad.AdConfig;
import com.ap.android.trunk.sdk.ad.api.AdListener;
import com.ap.android.trunk.sdk.ad.service.DownloadService;
import com.ap.android.trunk.sdk.ad.utils.AdConfigHelper;
import com.ap.android.trunk.sdk.ad.utils.DialogHelper;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.ThreadChecker;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class APADViewActivity extends Activity {

    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SLOT = "slot";
    private static final String KEY_DEEPLINK_TIPS = "deeplinktips";
    private static final String KEY_LPID = "lpid";
    private static final String TAG = "APADViewActivity";

    private TextView titleView;
    ImageView closeButton;

    String url;
    String deeplinkTips = "";
    private String title;
    private String extraText;
    private String slotId;

    private WebView webView;
    private ProgressBar progressBar;
    ImageView loadingView;
    AnimationSet loadingAnimation;
    Animation fadeOutAnimation;
    /**
     * Static, so it holds whichever listener the latest start call passed; onDestroy sets it to
     * null, and every use inside the activity checks for null first.
     */
    static AdListener listener;
    /**
     * Shared by all instances; this class only appends to it, so urls from earlier landing pages
     * stay in the list passed to the listener.
     */
    static List<String> loadedUrls = new ArrayList<String>();
    /**
     * Set in onDestroy and checked before any confirmation dialog is shown, so no dialog is
     * attached to a destroyed activity.
     */
    boolean destroyed;
    boolean downloadStarted = false;

    /**
     * Static cache of the loading image, filled by the first instance and reused by later ones.
     */
    private static Bitmap loadingBitmap;

    /**
     * 启动广告落地页
     *
     * @param context     上下文
     * @param url         落地页地址
     * @param title       标题
     * @param slotId      广告位Id
     * @param deeplinkTips 提示信息
     * @param listener    广告监听
     */
    public static void start(Context context, String url, String title, String slotId, String deeplinkTips,
            AdListener listener) {
        // The listener must not be null, because onLandingPresent is called on it directly before
        // the activity starts.
        Intent starter = new Intent(context, APADViewActivity.class);
        APADViewActivity.listener = listener;
        listener.onLandingPresent(url, loadedUrls);
        starter.putExtra(APADViewActivity.KEY_URL, url);
        starter.putExtra(APADViewActivity.KEY_TITLE, title);
        starter.putExtra(APADViewActivity.KEY_SLOT, slotId);
        starter.putExtra(APADViewActivity.KEY_DEEPLINK_TIPS, deeplinkTips);
        // NEW_TASK is needed because the context may not be an Activity, and Android rejects
        // starting an activity from a non-Activity context without it.
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    /**
     * Reads the close delay from the slot's ad config, so slotId must already be read from the
     * intent.
     */
    private void scheduleCloseButton() {
        AdConfigHelper.init();
        AdConfig adConfig = new AdConfig(AdConfigHelper.getConfigMap(slotId));
        AdConfig.CloseDelay closeDelay = adConfig.closeDelay;

        // The button shows at once when the config has no ad id, no close delay, or a delay of
        // zero or less; for example, a delay of 3000 instead posts a task that shows it after that
        // delay.
        if (!CoreUtils.isNotEmpty(adConfig.adId) || closeDelay == null || closeDelay.getDelay() <= 0) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            final int timerDelay = closeDelay.getDelay();
            LogUtils.i(TAG, "close delay timer :" + String.valueOf(timerDelay));
            ThreadChecker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }, timerDelay);
        }
    }

    /**
     * Installs the same dismiss-and-finish handler that initViews sets on the close button.
     */
    private void bindCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLandingDismiss(url, loadedUrls);
                }
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Back first walks the WebView history; only when there is no page to go back to does it
     * report the dismissal and let the activity finish.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (listener != null) {
                listener.onLandingDismiss(url, loadedUrls);
            }
            super.onBackPressed();
        }
    }

    /**
     * Order matters: extras are read before scheduleCloseButton needs slotId and before loadUrl
     * needs url.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        CoreUtils.setFullScreenUseStatus(APADViewActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(IdentifierGetter.getLayoutIdentifier(this, "ap_ad_webview"));
        readIntentExtras();
        initAnimations();
        initViews();
        scheduleCloseButton();
        // finish only schedules the close, so the rest of onCreate still runs even when the url is
        // null or blank.
        finishIfUrlEmpty();
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        titleView.setText(title);
    }

    /**
     * getStringExtra returns null for a missing extra, so deeplinkTips loses its "" default when
     * no tips were passed.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        url = intent.getStringExtra(KEY_URL);
        title = intent.getStringExtra(KEY_TITLE);
        slotId = intent.getStringExtra(KEY_SLOT);
        deeplinkTips = intent.getStringExtra(KEY_DEEPLINK_TIPS);
    }

    /**
     * loadingAnimation spins the loading view endlessly about its own centre while fading it in.
     * fadeOutAnimation fades it out over 500, and fillAfter keeps the view hidden once that ends.
     */
    private void initAnimations() {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(2500);
        rotate.setFillAfter(true);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        AlphaAnimation alphaShow = new AlphaAnimation(0, 1);
        rotate.setDuration(1000);
        rotate.setFillAfter(true);
        AlphaAnimation alphaHide = new AlphaAnimation(1, 0);
        alphaHide.setDuration(500);
        alphaHide.setFillAfter(true);
        // Passing false lets each child animation keep its own interpolator instead of sharing
        // one.
        loadingAnimation = new AnimationSet(false);
        loadingAnimation.addAnimation(rotate);
        loadingAnimation.addAnimation(alphaShow);
        fadeOutAnimation = alphaHide;
    }

    /**
     * Views are looked up by resource name at runtime through IdentifierGetter rather than by
     * compiled R ids.
     */
    private void initViews() {
        titleView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_ad_webview_titleView"));

        closeButton = (ImageView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_ad_webview_closeBtn"));
        closeButton.setImageBitmap(APAdUIHelper.getCloseBitmap());
        webView = (WebView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_ad_webview_webview"));
        progressBar = (ProgressBar) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_ad_webview_progressView"));
        loadingView = (ImageView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_ad_webview_loading"));
        loadingView.setImageResource(IdentifierGetter.getDrawableIdentifier(this, "ap_ad_loading"));

        // The first instance only fills the cache and keeps the drawable set above; later
        // instances show the cached bitmap instead.
        if (loadingBitmap == null) {
            loadingBitmap = APAdUIHelper.getLoadingBitmap();
        } else {
            loadingView.setImageBitmap(loadingBitmap);
        }

        // JavaScript and DOM storage are enabled for ad pages, while file access from the page and
        // from file urls is turned off.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode blocks http scripts and frames in an https page, but still loads its
            // http images and media.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setSavePassword(false);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setSupportZoom(false);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.setWebViewClient(new WebViewClient() {
            // Cancels whatever animation the loading view runs. Exceptions go to the core handler
            // so an animation failure does not escape into the WebView callback.
            private void stopLoadingAnimation() {
                try {
                    Animation animation = loadingView.getAnimation();
                    if (animation != null) {
                        animation.cancel();
                    }
                } catch (Exception e) {
                    CoreUtils.handleExceptions(e);
                }
            }

            // Stops the loading animation before fading out, so the two never run together.
            private void playFadeOutAnimation() {
                stopLoadingAnimation();
                try {
                    fadeOutAnimation.reset();
                    loadingView.startAnimation(fadeOutAnimation);
                } catch (Exception e) {
                    CoreUtils.handleExceptions(e);
                }
            }

            private void playLoadingAnimation() {
                stopLoadingAnimation();
                try {
                    loadingAnimation.reset();
                    loadingView.startAnimation(loadingAnimation);
                } catch (Exception e) {
                    CoreUtils.handleExceptions(e);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                playFadeOutAnimation();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                playLoadingAnimation();
                loadedUrls.add(url);
            }

            // This overload, taking a WebResourceRequest, is only called by WebView on API 23 and
            // later.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                playFadeOutAnimation();
                super.onReceivedError(view, request, error);
            }

            // Null, empty, http, https and about:blank urls go to the default handling, which lets
            // the WebView load them itself. Every other scheme returns true, so the WebView never
            // tries to load it. A mailto: link, for example, gets only its data set, is launched
            // if some activity resolves it, and is otherwise dropped, because it has no fallback
            // url.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null || url.equals("") || url.startsWith("http") || url.startsWith("https")
                        || url.toLowerCase().startsWith("about:blank")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // getStringExtra can leave this null; the TextUtils.isEmpty check below treats
                // null and empty alike.
                String fallbackUrl = "";
                Intent intent = new Intent();
                if (url.startsWith("intent://")) {
                    try {
                        intent = restrictToBrowsable(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
                        fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("android-app://") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    try {
                        intent = restrictToBrowsable(Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    intent.setData(Uri.parse(url));
                }
                PackageManager packageManager = getPackageManager();
                boolean isResolved = intent.resolveActivity(packageManager) != null;
                if (isResolved) {
                    launchIntent(intent, url.startsWith("intent://"));
                } else if (!TextUtils.isEmpty(fallbackUrl)) {
                    // A fallback that is not a web link is parsed and launched only if it
                    // resolves; a web fallback is loaded in this WebView instead.
                    if (!fallbackUrl.startsWith("http") && !fallbackUrl.startsWith("https")) {
                        try {
                            Intent fallbackIntent = restrictToBrowsable(Intent.parseUri(fallbackUrl, 0));
                            if (fallbackIntent.resolveActivity(packageManager) != null) {
                                launchIntent(fallbackIntent, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        view.loadUrl(fallbackUrl);
                    }
                }
                return true;
            }

            // Adds the BROWSABLE category and clears any explicit component and selector, so the
            // parsed intent can only reach activities whose intent filters accept browsable links,
            // never a named component.
            private Intent restrictToBrowsable(Intent intent) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                return intent;
            }

            // With non-empty tips, the intent is launched only after the user confirms the dialog,
            // and cancelling just logs. With null or empty tips, it is launched at once. In both
            // paths, a failed startActivity is logged and passed to the core handler instead of
            // crashing.
            private void launchIntent(final Intent intent, final boolean finishAfter) {
                if (deeplinkTips != null && deeplinkTips != "" && deeplinkTips.length() > 0) {
                    LogUtils.i(TAG, "需要提示是否跳转deeplink");
                    // If the activity is already destroyed, nothing is shown and the intent is not
                    // launched.
                    if (!destroyed) {
                        try {
                            DialogHelper.showConfirmDialog(APADViewActivity.this, deeplinkTips,
                                    new View.OnClickListener() {
                                        @Override
                                        @SensorsDataInstrumented
                                        public void onClick(View v) {
                                            LogUtils.i(TAG, "开始进行跳转");
                                            try {
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                LogUtils.w(TAG, e.toString());
                                                CoreUtils.handleExceptions(e);
                                            }
                                            if (finishAfter) {
                                                finishAfterDelay();
                                            }
                                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                        }
                                    }, new View.OnClickListener() {

                                        @Override
                                        @SensorsDataInstrumented
                                        public void onClick(View v) {
                                            LogUtils.i(TAG, "取消跳转...");
                                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                        }
                                    });
                        } catch (Exception e) {
                            LogUtils.w(TAG, e.toString());
                            CoreUtils.handleExceptions(e);
                        }
                    }
                } else {
                    LogUtils.i(TAG, "不需要提示，直接进行deeplink跳转");
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.w(TAG, e.toString());
                        CoreUtils.handleExceptions(e);
                    }
                    if (finishAfter) {
                        finishAfterDelay();
                    }
                }
            }

            // Finishes the activity through ThreadChecker.postDelayed with a delay of 1000 rather
            // than right away.
            final void finishAfterDelay() {
                ThreadChecker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000L);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        // Inside this listener, url is the download link, while APADViewActivity.this.url is the
        // landing page; both are passed to DownloadService on confirmation.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                if (!destroyed) {
                    try {
                        // The download is handed to DownloadService only after the user confirms;
                        // cancelling only records the click.
                        DialogHelper.showConfirmDialog(APADViewActivity.this,
                                CoreUtils.getResString(APCore.getContext(), "ap_tips_confirm_to_download_the_file"),
                                new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        try {
                                            APADViewActivity.this.downloadStarted = true;
                                            DownloadService.sendResumeInWebview(APCore.getContext(), APADViewActivity.this.url, url);
                                        } catch (Exception e) {
                                            LogUtils.w(TAG, e.toString());
                                            // The click is still tracked when the hand-off throws,
                                            // before returning early.
                                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                            return;
                                        }
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                }, new View.OnClickListener() {

                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                    } catch (Exception e) {
                        LogUtils.w(TAG, e.toString());
                    }
                }
            }
        });

        // This replaces any handler set before: it reports the dismissal if a listener is still
        // set, then finishes.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLandingDismiss(url, loadedUrls);
                }
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Treats null and whitespace-only urls such as "  " as empty.
     */
    private void finishIfUrlEmpty() {
        if (url == null || url.trim().equals("")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Set first so that dialog requests arriving during teardown are skipped.
        destroyed = true;
        // The WebView is detached from its parent before destroy, since a WebView should not be
        // destroyed while still attached to the view tree.
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeView(webView);
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearView();
        webView.removeAllViews();
        webView.destroy();
        // Because listener is static, this also clears the listener for any other instance still
        // showing.
        listener = null;
        super.onDestroy();
    }
}
