/*
 * Shows a web page in a main web view, which sits under an optional toolbar in a vertical
 * container, in front of a white back web view, and overlays native ad containers at rectangles
 * the page reports through a native ad interface. The page sends coordinates in its own width
 * units. These are scaled to device pixels and kept in adRect or dialogAdRect, and layoutAdViews
 * positions the containers relative to the main web view's top on each layout and scroll. Touches
 * are routed by hand: the container sees every event, then the ad container gets a shifted copy,
 * and an ACTION_UP is turned into a cancel unless the page announced a press first. Reward results
 * posted by the ad view to messageHandler are passed to a JS callback named earlier by the page,
 * while toolbar clicks go to an OnlineCoverListener.
 */
package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.NestedScrollWebView;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.titlebar.ImageMenu;

import org.json.JSONObject;

import app.voice.AudioPlayEntryUtils;

/**
 * A frame that stacks the back web view, the toolbar-plus-main-web-view container, and ad
 * containers added on demand. It also receives title events from the main web view through
 * onWebViewEvent.
 */
public class OnlineCoverView extends FrameLayout implements OnWebViewEventListener {
    /**
     * Event codes passed to OnlineCoverListener.onEvent. The values are distinct powers of two,
     * and EVENT_TITLE_CHANGED has the same value as the web view event handled in onWebViewEvent.
     */
    public static final int EVENT_BACK = 1;
    public static final int EVENT_MENU_HOME = 2;
    public static final int EVENT_TITLE_CHANGED = 4;
    public static final int EVENT_FLAG_8 = 8;
    public static final int EVENT_FLAG_16 = 16;
    public static final int EVENT_FLAG_32 = 32;

    private ImageMenu idp;


    /**
     * Receives back and menu clicks from the toolbar. While it is null those clicks are dropped.
     */
    private OnlineCoverListener listener;

    // 是否显示阴影
    private boolean showShadow = false;

    /**
     * remainingCount 为 1 时为 true
     */
    private boolean lastPageReward;
    /**
     * JS回调方法名
     */
    private String jsCallback;
    /**
     * 是否需要响应webview中点击
     */
    private boolean jsClickPending;

    /**
     * Set by every constructor and used to build views in initContent. destroy() clears it.
     */
    private Context context;

    /**
     * A vertical layout holding the toolbar at index 0, when one is built, and then the main web
     * view. Ad containers are added to this frame after it, so they draw above it.
     */
    private LinearLayout container;

    private ZYToolbar toolbar;
    private NestedScrollWebView backWebView;
    private NestedScrollWebView mainWebView;

    private PlayTrendsView trendsView;

    /**
     * The welfare ad holder. It is created on the first initNativeAdRect call and is null before
     * then, which turns off ad touch routing and ad layout.
     */
    private FrameLayout adContainer;
    private IAdView adView;
    /**
     * The ad area in device pixels, measured from the top of mainWebView. Scrolls and page reports
     * move it, and the page's first report creates it.
     */
    private Rect adRect;
    /**
     * A copy of adRect taken in onPause. layoutAdViews uses it once to restore the vertical
     * position and then nulls it.
     */
    private Rect cachedAdRect;

    /**
     * 弹窗底部信息流广告
     */
    private FrameLayout dialogAdContainer;
    private IAdView dialogAdView;
    /**
     * The pixel area of the dialog ad. While it and a non-empty dialogAdContainer exist, touches
     * take the normal dispatch path.
     */
    private Rect dialogAdRect;

    /**
     * A green 1dp outline drawn around the ad areas in debuggable builds only.
     */
    private Paint debugPaint;

    private MenuItem homeMenuItem;
    /**
     * A value of 0 shows the home menu item, and any other value hides it.
     */
    private int homeMenuState = 0;
    /**
     * Placed just under the toolbar in onLayout and drawn in dispatchDraw only while showShadow is
     * true.
     */
    private Drawable shadowDrawable;
    private int shadowHeight;
    /**
     * Reused across scroll callbacks and passed to onWebInit with on_page_init set to true.
     */
    private Bundle initBundle;

    /**
     * The Message.what code the ad view uses for reward results. Its string form is also the
     * bundle key that carries the reward flag.
     */
    public static final int REWARD_MESSAGE_WHAT = 32514;

    /**
     * Bound to the main looper, so ad views can post reward results from any thread and handling
     * still runs on the UI thread. Both ad views receive this handler.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case REWARD_MESSAGE_WHAT:
                    Bundle data = msg.getData();
                    if (data != null) {
                        // Reads the reward fields from the message bundle. A missing flag counts
                        // as not rewarded.
                        String videoTacticsId = data.getString("param_video_setting_id");
                        float rewardEcpm = data.getFloat("param_video_reward_ecpm");
                        String eventInfo = data.getString("param_event_info");
                        boolean rewarded = data.getBoolean(String.valueOf(REWARD_MESSAGE_WHAT),
                                false);

                        if (mainWebView != null) {
                            CustomWebView webView = mainWebView.getCustomWebView();
                            if (webView != null && webView.getJavascriptAction() != null) {
                                // eventInfo is parsed only when it is non-empty. Any parse or put
                                // failure is caught, so no JS callback is made for that message.
                                JSONObject eventInfoJson = null;
                                try {
                                    if (!TextUtils.isEmpty(eventInfo))
                                        eventInfoJson = new JSONObject(eventInfo);
                                    // Builds the payload, for example
                                    // {"canReward":true,"tacticsId":"a","rewardEcpm":1.5}, adding
                                    // eventInfo as a nested object when it is present.
                                    JSONObject json = new JSONObject();
                                    json.put("canReward", rewarded);
                                    json.put("tacticsId", videoTacticsId);
                                    json.put("rewardEcpm", rewardEcpm);
                                    if (eventInfoJson != null) {
                                        json.put("eventInfo", eventInfoJson);
                                    }

                                    if (PluginRely.isDebuggable()) {
                                        LOG.I("[福利页点击任务]",
                                                " js_callback " + jsCallback + " param " + json.toString());
                                    }

                                    // jsCallback is the name delivered by the most recent
                                    // onAdMotionEvent.
                                    JavascriptAction.callJS(webView, jsCallback, json.toString());
                                    // Only a granted reward while remainingCount was 1 counts as
                                    // the final one. Non-final reports are sent from
                                    // initNativeAdRect with false.
                                    if (lastPageReward && rewarded) {
                                        // 通知广告最后一次奖励
                                        reportReward(true);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds the toolbar only when the flag is true. Otherwise toolbar, trendsView and
     * shadowDrawable stay null and getToolbar returns null.
     */
    private void initToolbar(boolean landscape, boolean closeDrawable) {
        if (landscape) {
            toolbar = new ZYToolbar(getContext());
            toolbar.setNavigationIcon(
                    closeDrawable ? R.drawable.off : R.drawable.titlebar_navi_back_icon);
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme_bottom_bar_light));
            toolbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources()
                            .getDimensionPixelOffset(R.dimen.general_titlebar_height)));
            // The inflated menu supplies the home item that updateHomeMenu looks up by id.
            toolbar.inflateMenu(R.menu.menu_online_coverview);

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public boolean onMenuItemClick(MenuItem item) {
                    if (listener != null) {
                        listener.onEvent(OnlineCoverView.this, EVENT_MENU_HOME, null);
                    }
                    SensorsDataAutoTrackHelper.trackMenuItem(item);
                    return false;
                }
            });

            // Any menu item click reports EVENT_MENU_HOME, whichever item it was. Returning false
            // leaves the click marked as not handled, and the tracking helper records the item.
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public boolean onMenuItemClick(MenuItem item) {
                    if (listener != null) {
                        listener.onEvent(OnlineCoverView.this, EVENT_MENU_HOME, null);
                    }
                    SensorsDataAutoTrackHelper.trackMenuItem(item);
                    return false;
                }
            });
            // The trends view sits at the toolbar's end. removeTrendsView takes it out and nulls
            // it.
            trendsView = new PlayTrendsView(getContext());
            trendsView.setDefaultPadding();
            toolbar.addEndView(trendsView);
            // The navigation icon reports EVENT_BACK. The icon is the close drawable or the back
            // arrow, depending on closeDrawable.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEvent(OnlineCoverView.this, EVENT_BACK, null);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Index 0 keeps the toolbar above the main web view, which initContent adds to the
            // container after this call.
            container.addView(toolbar, 0);

            // 阴影绘制Drawable
            shadowDrawable = ThemeManager.getInstance()
                    .getDrawable(R.drawable.cloud_slid_bar_layer);
            shadowHeight = ThemeManager.getInstance()
                    .getDimensionPixelSize(R.dimen.theme_shadow_up_height);
        }
    }

    /**
     * Places the ad containers by hand after the frame's own layout, which would otherwise leave
     * them at the top-left. Rect tops are relative to the main web view, so its top is added: with
     * a 144px toolbar and adRect.top 300, the container starts at 444.
     */
    private void layoutAdViews() {
        if (adContainer != null && adRect != null && mainWebView != null) {
            // A pause snapshot wins over a top changed since the pause. Only top and bottom are
            // restored, and the snapshot is then dropped so later layouts use adRect as it is.
            if (cachedAdRect != null && cachedAdRect.top != adRect.top) {
                adRect.top = cachedAdRect.top;
                adRect.bottom = cachedAdRect.bottom;
            }
            cachedAdRect = null;
            adContainer.layout(adRect.left, mainWebView.getTop() + adRect.top, adRect.right,
                    mainWebView.getTop() + adRect.bottom);
            adContainer.invalidate();
        }

        if (dialogAdContainer != null && dialogAdRect != null && mainWebView != null) {
            // The dialog container is widened by 20dp on each side. This matches its layout width
            // of rect plus 40dp and the 20dp horizontal padding on the dialog ad view, so the ad
            // content still spans the reported rect.
            dialogAdContainer.layout(dialogAdRect.left - Util.dipToPixel2(20),
                    mainWebView.getTop() + dialogAdRect.top,
                    dialogAdRect.right + Util.dipToPixel2(20),
                    mainWebView.getTop() + dialogAdRect.bottom);
            dialogAdContainer.invalidate();
        }
    }

    // 上报奖励状态
    private void reportReward(boolean lastPage) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("on_page_last_reward", lastPage);
        AdUtil.onWebLastReward(adView, bundle);
    }

    /**
     * Through setup this becomes initContent(landscape, false, true): the flag decides whether a
     * toolbar is built, the back arrow is used, and both web views get true for their hook
     * argument.
     */
    public OnlineCoverView(Context context, boolean landscape) {
        super(context);
        this.context = context;
        setup(landscape, true);
    }

    /**
     * Passes all three flags straight to initContent without the setup remapping.
     */
    public OnlineCoverView(Context context, boolean withToolbar, boolean closeDrawable,
            boolean needHook) {
        super(context);
        this.context = context;
        initContent(withToolbar, closeDrawable, needHook);
    }

    /**
     * The XML path always builds a toolbar with the back arrow and passes true for the hook
     * argument.
     */
    public OnlineCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setup(true, true);
    }

    public OnlineCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setup(true, true);
    }

    public ProgressWebView getMainWebView() {
        return mainWebView;
    }

    public NestedScrollWebView getBackWebView() {
        return backWebView;
    }

    public ZYToolbar getToolbar() {
        return toolbar;
    }

    /**
     * Maps its second argument onto initContent's needHook and always passes false for
     * closeDrawable.
     */
    public void setup(boolean portrait, boolean closeDrawable) {
        initContent(portrait, false, closeDrawable);
    }

    /**
     * @param closeDrawable: true close, false back
     */
    public void initContent(boolean withToolbar, boolean closeDrawable, boolean needHook) {

        // A white web view that fills the frame behind the container.
        backWebView = new NestedScrollWebView(context, needHook);
        backWebView.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        backWebView.setLayoutParams(params);
        addView(backWebView);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        initToolbar(withToolbar, closeDrawable);

        mainWebView = new NestedScrollWebView(context, needHook);
        mainWebView.setBackgroundColor(Color.WHITE);
        // Title changes from the main web view reach onWebViewEvent through this listener.
        mainWebView.setWebViewEventListener(this);
        // The page drives the ad overlays through these callbacks. Those that build or move views
        // post to the UI thread, while onAdMotionEvent and onPause set fields on the calling
        // thread.
        mainWebView.setNativeAdInterface(new CustomWebView.IH5NativeAdInterface() {

            private void hideAdContainer() {
                if (adContainer != null) {
                    adContainer.setVisibility(GONE);
                }
            }

            private void showAdContainer() {
                if (adContainer != null) {
                    adContainer.setVisibility(VISIBLE);
                }
            }

            // Dropping both the dialog container and dialogAdRect sends touches back to manual
            // routing and removes the dialog outline.
            private void removeDialogAd() {
                if (dialogAdContainer != null) {
                    dialogAdContainer.setVisibility(GONE);
                    removeView(dialogAdContainer);
                    dialogAdContainer = null;
                }
                dialogAdRect = null;
                invalidate();
            }

            @Override
            public void changeFlingState(boolean flinging) {
                if (PluginRely.isDebuggable()) {
                    LOG.I("[福利页点击任务]", " changeFlingState ");
                }
            }

            @Override
            public void initNativeAdRect(final JSONObject configJson) {

                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A missing remainingCount counts as 0, the finished state, so no
                        // non-final reward is reported.
                        int remainingCount = configJson.optInt("remainingCount", 0);

                        if (PluginRely.isDebuggable()) {
                            LOG.I("[福利页点击任务]", " 任务已完成? " + (remainingCount == 0));
                        }
                        int w = configJson.optInt("screenWidth");
                        int h = configJson.optInt("screenHeight");
                        int left = configJson.optInt("left");
                        int top = configJson.optInt("top");
                        int right = configJson.optInt("right");
                        int bottom = configJson.optInt("bottom");

                        float ratio = w * 1.0F / PluginRely.getDisplayWidth();
                        if (adRect == null) {
                            adRect = new Rect();
                        }
                        adRect.left = (int) (left / ratio);
                        adRect.top = (int) (top / ratio);
                        adRect.right = (int) (right / ratio);
                        adRect.bottom = (int) (bottom / ratio);
                        // Only the top edge is tested: the area counts as on screen when its top
                        // lies between 0 and the display height.
                        boolean inScreen =
                                (adRect.top >= 0 && adRect.top <= PluginRely.getDisplayHeight());
                        if (PluginRely.isDebuggable()) {
                            LOG.I("[福利页点击任务]", "initNativeAdRect: left " + adRect.left + " top " + adRect.top + " right " + adRect.right + " bottom " + adRect.bottom + " width " + w + " height " + h + " screen_width " + PluginRely.getDisplayWidth() + " screen_height " + PluginRely.getDisplayHeight() + " 在屏幕可视区域 " + inScreen);
                        }
                        // On the first report, builds the container sized to the rect and asks the
                        // proxy for a WELFARE_AD view wired to messageHandler. Adding the view
                        // triggers a layout, which positions it through onLayout.
                        if (adContainer == null) {

                            if (PluginRely.isDebuggable()) {
                                LOG.I("[福利页点击任务]", " First Add Task to View Tree ");
                            }

                            adContainer = new FrameLayout(getContext()) {

                                @Override
                                protected void onMeasure(int widthMeasureSpec,
                                        int heightMeasureSpec) {
                                    super.onMeasure(widthMeasureSpec,
                                            heightMeasureSpec);
                                    if (PluginRely.isDebuggable()) {
                                        LOG.I("[福利页点击任务]",
                                                "[WELFARE_AD]0: measureWidth " + getMeasuredWidth() + " measureHeight " + getMeasuredHeight() + " adRectW: " + adRect.width() + " adRectH: " + adRect.height());
                                    }
                                }
                            };
                            adContainer.setLayoutParams(
                                    new FrameLayout.LayoutParams(adRect.width(),
                                            adRect.height()));
                            addView(adContainer);

                            AdProxy adProxy = ProxyFactory.createProxy(
                                    AdProxy.class);
                            if (adProxy != null) {
                                adView = adProxy.getAdView(getContext(), messageHandler,
                                        "WELFARE_AD");
                                if (adView != null) {
                                    ((View) adView).setLayoutParams(
                                            new FrameLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.MATCH_PARENT));
                                    adContainer.addView((View) adView);
                                }
                            }
                            // On the first report, the ad only starts when its area is on screen.
                            // Otherwise a later scroll or report starts it.
                            if (inScreen) {
                                AdUtil.onWebInit(adView, null);
                            }
                        } else {

                            // On later reports, polling stops when the area is off screen and the
                            // ad starts when it is on screen, after which the container is moved
                            // to the new rect.
                            if (!inScreen) {
                                AdUtil.onWebDestroyPoll(adView, null);
                            } else {
                                AdUtil.onWebInit(adView, null);
                            }

                            layoutAdViews();
                        }
                        invalidate();

                        // 非最后一次奖励时上报
                        if (remainingCount != 0) {
                            reportReward(false);
                        }
                    }
                });
            }

            /**
             * @return  true - 有广告(需要监听事件);    false - 无广告(不需要监听事件)
             */
            @Override
            public boolean initNativeDialogAdRect(JSONObject configJson) {
                boolean open = configJson.optBoolean("open");
                if (open) {
                    // While the dialog is open, the welfare ad container is hidden.
                    PluginRely.runOnUiThread(() -> {
                        hideAdContainer();
                    });

                    AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
                    if (adProxy != null) {
                        dialogAdView = adProxy.getAdView(getContext(), messageHandler,
                                "FLOWGIFTBAG");
                        // With no ad view the page is told to skip listening for ad events.
                        if (null == dialogAdView) {
                            // 广告位请求为空
                            return false;
                        }

                        int w = configJson.optInt("screenWidth");
                        int h = configJson.optInt("screenHeight");
                        int left = configJson.optInt("left");
                        int top = configJson.optInt("top");
                        int right = configJson.optInt("right");
                        int bottom = configJson.optInt("bottom");

                        float ratio = w * 1.0F / PluginRely.getDisplayWidth();
                        final Rect rect = new Rect();
                        rect.left = (int) (left / ratio);
                        rect.top = (int) (top / ratio);
                        rect.right = (int) (right / ratio);
                        rect.bottom = (int) (bottom / ratio);
                        boolean inScreen = (rect.top >= 0
                                && rect.top <= PluginRely.getDisplayHeight());
                        if (PluginRely.isDebuggable()) {
                            LOG.I("[弹窗底部信息流]", "initNativeAdRect: left " + rect.left + " top " + rect.top + " right " + rect.right + " bottom " + rect.bottom + " width " + w + " height " + h + " screen_width " + PluginRely.getDisplayWidth() + " screen_height " + PluginRely.getDisplayHeight() + " 在屏幕可视区域 " + inScreen);
                        }
                        // A final copy so the posted runnable can read the on-screen result.
                        final boolean adInScreen = inScreen;

                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // dialogAdRect must be set before the container is built, because
                                // its onMeasure override, layoutAdViews and touch dispatch all
                                // read it.
                                dialogAdRect = rect;
                                if (PluginRely.isDebuggable()) {
                                    LOG.I("[弹窗底部信息流]", " First Add Task to View Tree ");
                                }

                                dialogAdContainer = new FrameLayout(getContext()) {

                                    @Override
                                    protected void onMeasure(int widthMeasureSpec,
                                            int heightMeasureSpec) {
                                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                                        if (PluginRely.isDebuggable()) {
                                            LOG.I("[弹窗底部信息流]", "[DIALOG_BOTTOM_NATIVE_AD]0: measureWidth " + getMeasuredWidth() + " measureHeight " + getMeasuredHeight() + " adRectW: " + dialogAdRect.width() + " adRectH: " + dialogAdRect.height());
                                        }
                                    }
                                };
                                dialogAdContainer.setLayoutParams(
                                        new FrameLayout.LayoutParams(
                                                dialogAdRect.width() + Util.dipToPixel2(40),
                                                dialogAdRect.height()));
                                addView(dialogAdContainer);

                                if (dialogAdView != null) {
                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT);
                                    ((View) dialogAdView).setPadding(Util.dipToPixel2(20), 0,
                                            Util.dipToPixel2(20), 0);
                                    ((View) dialogAdView).setLayoutParams(layoutParams);
                                    // The ad is loaded before it is attached, and it starts only
                                    // if its top is on screen.
                                    dialogAdView.loadAd();
                                    dialogAdContainer.addView((View) dialogAdView);
                                }

                                if (adInScreen) {
                                    AdUtil.onWebInit(dialogAdView, null);
                                }

                                // The container is positioned at once instead of waiting for the
                                // next frame layout.
                                layoutAdViews();
                                invalidate();
                            }
                        });
                        return true;
                    }
                } else {
                    // Closing the dialog shows the welfare ad again. The dialog ad is removed only
                    // if its container existed when the close arrived.
                    PluginRely.runOnUiThread(() -> {
                        showAdContainer();
                    });

                    if (dialogAdContainer != null) {
                        PluginRely.runOnUiThread(() -> {
                            removeDialogAd();
                        });
                    }
                }
                return false;
            }

            // 下发广告响应位置
            @Override
            public void onAdMotionEvent(JSONObject configJson) {
                if (configJson != null) {
                    String type = configJson.optString("type");
                    if (PluginRely.isDebuggable()) {
                        LOG.I("[福利页点击任务]", "onAdMotionEvent: type " + type);
                    }
                    if ("down".equals(type)) {
                        // jsClickPending=true, 是用来辅助拦截JS点击之用
                        jsClickPending = true;
                        int w = configJson.optInt("screenWidth");
                        int left = configJson.optInt("left");
                        int top = configJson.optInt("top");
                        int right = configJson.optInt("right");
                        int bottom = configJson.optInt("bottom");
                        float ratio = w * 1.0F / PluginRely.getDisplayWidth();
                        left = (int) (left / ratio);
                        top = (int) (top / ratio);
                        right = (int) (right / ratio);
                        bottom = (int) (bottom / ratio);

                        if (adRect != null && adRect.top != top) {
                            if (PluginRely.isDebuggable()) {
                                LOG.I("[福利页点击任务]", "当前位置不正确，需要修正 ");
                            }
                            adRect.top = top;
                            adRect.left = left;
                            adRect.right = right;
                            adRect.bottom = bottom;
                        }
                    }

                    // Every event, of any type, replaces the JS callback name. A remainingCount of
                    // exactly 1 marks the next granted reward as the final one, and a missing
                    // count means false.
                    jsCallback = configJson.optString("callback");
                    lastPageReward = configJson.optInt("remainingCount", 0) == 1;
                }
            }

            @Override
            public void onPause() {
                if (PluginRely.isDebuggable()) {
                    LOG.I("[福利页点击任务]", " onPause ");
                }
                if (adRect != null) {
                    if (cachedAdRect == null) {
                        cachedAdRect = new Rect();
                    }
                    cachedAdRect.left = adRect.left;
                    cachedAdRect.top = adRect.top;
                    cachedAdRect.right = adRect.right;
                    cachedAdRect.bottom = adRect.bottom;
                }
                AdUtil.onWebPause(adView, null);
            }

            @Override
            public void onResumed() {
                if (PluginRely.isDebuggable()) {
                    LOG.I("[福利页点击任务]", " onResumed ");
                }
                AdUtil.onWebResume(adView, null);
            }

            @Override
            public void onScrollAfterFling(final int l, final int t, final int oldL,
                    final int oldT) {
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adRect != null) {
                            adRect.top -= (t - oldT);
                            adRect.bottom -= (t - oldT);
                            if (adContainer != null) {

                                boolean inScreen =
                                        (adRect.top >= 0
                                                && adRect.top <= PluginRely.getDisplayHeight());

                                // After a scroll, an on-screen area starts the ad with
                                // on_page_init set, and an off-screen area stops polling.
                                if (inScreen) {
                                    if (initBundle == null) {
                                        initBundle = new Bundle();
                                    }
                                    initBundle.putBoolean("on_page_init", true);
                                    AdUtil.onWebInit(adView, initBundle);

                                } else {
                                    AdUtil.onWebDestroyPoll(adView, null);
                                }

                                layoutAdViews();
                            }
                            invalidate();
                        }
                    }
                });
            }

        });
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mainWebView.setLayoutParams(params);
        container.addView(mainWebView);

        debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        debugPaint.setColor(Color.GREEN);
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setStrokeWidth(Util.dipToPixel2(1f));

        addView(container);
    }

    /**
     * Needs a toolbar. It caches the home item so that later setHomeMenuState calls can show or
     * hide it directly.
     */
    public void updateHomeMenu() {
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setVisible(true, true);
        }
        homeMenuItem = toolbar.getMenu().findItem(R.id.menu_online_coverview_home_id);
        homeMenuItem.setVisible(homeMenuState == 0);
    }

    /**
     * Destroys the welfare ad view and drops the context reference.
     */
    public void destroy() {
        if (adView != null) {
            adView.onDestroy();
            adView = null;
        }
        context = null;
    }

    /**
     * Stops the animation, resets the view through the audio helper and removes it from the
     * toolbar. A second call does nothing because the field is nulled.
     */
    public void removeTrendsView() {
        if (trendsView != null) {
            trendsView.endAnim();
            trendsView.setVisibility(GONE);
            AudioPlayEntryUtils.resetTrendsView(trendsView);
            toolbar.removeView(trendsView);
            trendsView = null;
        }
    }

    /**
     * Needs a toolbar. A value of 0, which equals View.VISIBLE, shows the navigation icon, and any
     * other value hides it.
     */
    public void setNavigationIconVisible(int visible) {
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setVisible(visible == 0, true);
        }
    }

    public void setListener(OnlineCoverListener listener) {
        this.listener = listener;
    }

    /**
     * Before updateHomeMenu has run, the state is only stored and takes effect on that call.
     */
    public void setHomeMenuState(int state) {
        homeMenuState = state;
        if (homeMenuItem != null) {
            homeMenuItem.setVisible(state == 0);
        }
    }

    /**
     * URL interception goes only to the main web view, not the back one.
     */
    public void setWebViewCallback(ProgressWebView.UrlInterceptor callback) {
        mainWebView.setUrlInterceptor(callback);
    }

    public void setMainWebEnabled(boolean enabled) {
        mainWebView.setWebEnabled(enabled);
    }

    public void setShadowVisible(boolean visible) {
        showShadow = visible;
        invalidate();
    }

    public void setCacheMode(int cacheMode) {
        mainWebView.setCacheMode(cacheMode);
    }

    /**
     * Drawing after the children puts the shadow and the debug outlines on top of the web views
     * and ads.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // 第二屏阴影绘制
        if (toolbar != null && toolbar.getVisibility() == View.VISIBLE && showShadow) {
            if (shadowDrawable != null) {
                shadowDrawable.draw(canvas);
            }
        }

        if (PluginRely.isDebuggable()) {
            // Outlines use the same mainWebView offset as layoutAdViews, so in debug builds they
            // should frame the containers.
            if (adRect != null && adRect.width() != 0 && adRect.height() != 0) {
                canvas.drawRect(adRect.left,
                        mainWebView.getTop() + adRect.top,
                        adRect.right, mainWebView.getTop() + adRect.bottom,
                        debugPaint);
            }
            if (dialogAdContainer != null && dialogAdRect != null && dialogAdRect.width() != 0
                    && dialogAdRect.height() != 0) {
                canvas.drawRect(dialogAdRect.left,
                        mainWebView.getTop() + dialogAdRect.top,
                        dialogAdRect.right, mainWebView.getTop() + dialogAdRect.bottom,
                        debugPaint);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (PluginRely.isDebuggable()) {
            LOG.I("[福利页点击任务]", " MotionEvent Action: " + ev.getAction());
        }
        boolean needInterruptPreDown =
                dialogAdContainer != null && dialogAdRect != null && mainWebView != null
                        && dialogAdContainer.getChildCount() > 0 && dialogAdRect.width() > 0;
        if (needInterruptPreDown) {
            // 弹窗消息流拦截，不向下传递，toolbar + webview
            return super.dispatchTouchEvent(ev);
        }
        // 此处要调用，否则toolbar点击事件无法分发
        if (container != null) {
            // The container receives the unchanged event first, so the toolbar and web view see
            // the real action and coordinates before the event is changed below.
            container.dispatchTouchEvent(ev);
        }
        // Routing to the ad container needs the container, the rect and the main web view all to
        // be present.
        boolean needDown =
                adContainer != null && adRect != null && mainWebView != null ? true : false;
        // An ACTION_UP with no page "down" before it becomes a cancel, so the ad view treats the
        // press as aborted. The flag is cleared after each allowed click.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (jsClickPending) {
                if (PluginRely.isDebuggable()) {
                    LOG.I("[福利页点击任务]", " 可以响应点击跳转>>> " + needDown);
                }
                jsClickPending = false;
            } else {
                if (PluginRely.isDebuggable()) {
                    LOG.I("[福利页点击任务]", " JS点击协议未调用不需要响应点击<<< ");
                }
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        if (needDown) {
            // Converts to container coordinates. With adRect left 57, top 1152 and a web view top
            // of 144, a touch at (100, 1300) becomes (43, 4).
            ev.setLocation(ev.getX() - adRect.left, ev.getY() - (adRect.top + mainWebView.getTop()));
            adContainer.dispatchTouchEvent(ev);
        }
        return true;
    }

    /**
     * Pages load only into the main web view. Nothing in this class loads the back web view.
     */
    public void loadUrl(String url) {
        mainWebView.loadUrl(url);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (toolbar != null && shadowDrawable != null) {
            shadowDrawable.setBounds(0, toolbar.getMeasuredHeight(), getMeasuredWidth(),
                    toolbar.getMeasuredHeight() + shadowHeight);
        }
        layoutAdViews();
    }

    @Override
    public void onWebViewEvent(CustomWebView view, int what, Object arg) {
        switch (what) {
            case 4:
                String title = (String) arg;
                if (!TextUtils.isEmpty(title)) {
                    if (!title.contains("books.example") && toolbar != null) {
                        toolbar.setTitle(title);
                    }
                }
                break;
        }
    }

    public PlayTrendsView getTrendsView() {
        return trendsView;
    }

    /**
     * Implemented by the host to receive EVENT_BACK and EVENT_MENU_HOME. The arg value is null for
     * both.
     */
    public interface OnlineCoverListener {

        public void onEvent(OnlineCoverView view, int event, Object arg);
    }

}
