/*
 * Adapts a JD native ad to the splash adapter contract. loadAd stores the config and listener,
 * builds a portrait slot sized from the screen, and requests the ad. On success it prices the ad
 * against the configured floor, reports the result and calls onADLoaded or onADError. show
 * inflates a layout, loads the first material image, binds skip and click views through
 * registerNativeView and puts the result in the container. JD exposure, click, countdown and close
 * events are forwarded to the splash listener and AdReporter, and close is delayed through a
 * main-looper handler.
 */
package com.galtedor.adsdk.ext.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jd.ad.sdk.dl.addata.JADMaterialData;
import com.jd.ad.sdk.dl.model.JADSlot;
import com.jd.ad.sdk.nativead.JADNative;
import com.jd.ad.sdk.nativead.JADNativeLoadListener;
import com.jd.ad.sdk.nativead.JADNativeSplashInteractionListener;
import com.galtedor.adsdk.R;
import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.callback.ImageLoadListener;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdInfo;
import com.galtedor.adsdk.ext.model.AdPriceInfo;
import com.galtedor.adsdk.ext.init.AdRecorder;
import com.galtedor.adsdk.ext.debug.ActivityFinder;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.comm.DensityUtils;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;
import com.galtedor.adsdk.view.ClickAreaLayout;
import com.galtedor.adsdk.view.imageview.ShakeImageView;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class JdNativeSplashAd implements SplashAdapter {
    /**
     * Set by loadAd and nulled by destroy; every callback checks it for null before use, so events
     * arriving after destroy are dropped.
     */
    private SplashAdListener listener;
    private AdConfig adConfig;
    private Context context;
    /**
     * Holds config.getSequence() and is passed as the second argument of every AdReporter call.
     */
    private int adType = 0;
    private String dspId;
    private String sourceId;
    private String placementId;
    /**
     * Assigned only in onLoadSuccess, so reports sent before a successful load (onStart,
     * onFailure, load-failure paths) carry null here.
     */
    private String requestId;
    /**
     * Created in loadAd; show treats null as an error, and the price helpers return 0 while it is
     * null.
     */
    private JADNative nativeAd;
    /**
     * Bound to the main looper so listener.onClose runs on the UI thread even if JD calls onClose
     * elsewhere; the listener field is read when the message is handled, not when it is posted.
     */
    private final android.os.Handler handler =
            new android.os.Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Message 1 is the only type handled, posted by the JD onClose callback.
                    if (msg.what == 1) {
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                }
            };
    /**
     * Chooses between the shake icon and the animated click-area guide as the single clickable
     * view.
     */
    private boolean shakeMode;

    public JdNativeSplashAd(boolean shakeMode) {
        this.shakeMode = shakeMode;
    }

    /**
     * Prefers the Activity found from the view; the fallback cast throws ClassCastException when
     * context is not an Activity, which show catches and turns into onADError.
     */
    private Activity getActivity(View v) {
        Activity activity = ActivityFinder.findActivity(v);
        if (activity != null) {
            return activity;
        }
        return (Activity) context;
    }

    /**
     * Inflated with a null parent, so the root gets its layout parameters only when show adds it
     * to the container.
     */
    private View createSplashView(JADNative jadNativeAd, ViewGroup container, View mhSkipView) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.mh_ext_jd_splash_view, null);
        ImageView jdImageView = root.findViewById(R.id.mh_jd_splash_iv);
        if (jadNativeAd != null) {
            // Only the first material item and its first image URL are used; an empty URL list
            // throws inside the try, the stack trace is printed and the view is still shown
            // without an image.
            if (jadNativeAd.getDataList() != null && !jadNativeAd.getDataList().isEmpty()) {
                if (jadNativeAd.getDataList().get(0) != null) {
                    //处理自渲染图片
                    JADMaterialData materialData = jadNativeAd.getDataList().get(0);
                    try {
                        MhExtSdk.executeImageLoadAutoFitTask(materialData.getImageUrls().get(0), jdImageView, new ImageLoadListener() {
                            @Override
                            public void onLoaded() {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // When the caller supplies its own skip view, the layout's skip text is hidden and only
        // the caller's view is bound; otherwise the layout's text view is bound and later updated
        // by onCountdown.
        List<View> bindSkipViews = new ArrayList<View>();
        TextView skipView = root.findViewById(R.id.mh_jd_skip_view);
        if (mhSkipView == null) {
            bindSkipViews.add(skipView);
        } else {
            try {
                mhSkipView.setVisibility(View.VISIBLE);
                skipView.setVisibility(View.GONE);
                bindSkipViews.add(mhSkipView);
            } catch (Exception e) {

            }
        }
        // Exactly one click view is registered, taken from the shake circle or from the click-area
        // layout depending on shakeMode.
        View clickView;
        List<View> clickViews = new ArrayList<View>();
        if (shakeMode) {
            root.findViewById(R.id.mh_shake_center_root).setVisibility(View.VISIBLE);
            ((ShakeImageView) root.findViewById(R.id.mh_shake_center_icon)).startShake(null);
            clickView = root.findViewById(R.id.mh_shake_center_circle_area);
        } else {
            ClickAreaLayout clickAreaLayout = root.findViewById(R.id.mh_jd_click_area_view);
            clickAreaLayout.setVisibility(View.VISIBLE);
            clickAreaLayout.startGuideAnimation();
            clickView = clickAreaLayout.getClickView();
        }
        clickViews.add(clickView);
        // Registration happens before the root is attached, so getActivity relies on the container
        // to locate the Activity.
        if (jadNativeAd != null) {
            jadNativeAd.registerNativeView(getActivity(container),
                    root,
                    clickViews,
                    bindSkipViews,
                    new JADNativeSplashInteractionListener() {
                        @Override
                        public void onExposure() {
                            LogUtil.log("sdk_SPI", "JD onExposure");
                            // Unlike onLoadSuccess, the second price here is the type-based floor
                            // from getFloorPrice rather than the discounted price.
                            int price1 = getEcpm();
                            int price2 = getFloorPrice();
                            int price3 = getLowPrice();
                            int price4 = getJdPrice();
                            int price5 = getDiscountPrice();
                            AdPriceInfo adPriceInfo = buildReportInfo(price1, price2, price3, price4, price5);
                            if (listener != null) {
                                listener.onADExposure(adPriceInfo, buildAdInfo());
                            }
                            // The literals 1 and 3 are the same values buildAdInfo sets as adType
                            // and platform.
                            AdReporter.reportExposure(context, adType, dspId, 1, 3, placementId, sourceId, requestId, adPriceInfo);
                        }

                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            LogUtil.log("sdk_SPI", "JD onClick");
                            if (listener != null) {
                                listener.onADClicked(buildAdInfo());
                            }
                            // Pricing and reporting sit in their own try so a failure there does
                            // not skip the click-tracking call below.
                            try {
                                int price1 = getEcpm();
                                int price2 = getFloorPrice();
                                int price3 = getLowPrice();
                                int price4 = getJdPrice();
                                int price5 = getDiscountPrice();
                                AdPriceInfo adPriceInfo = buildReportInfo(price1, price2, price3, price4, price5);
                                AdReporter.reportClick(context, adType, dspId, 1, 3, placementId, sourceId, requestId, adPriceInfo);
                            } catch (Exception e) {

                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }

                        @Override
                        public void onCountdown(int i) {
                            LogUtil.log("sdk_SPI", "JD onCountdown");
                            if (listener != null) {
                                // JD reports whole seconds and the splash listener takes
                                // milliseconds: a countdown of 5 becomes 5000.
                                listener.onADTick(i * 1000);
                            }
                            try {
                                // The visibility test means the text is updated only when the
                                // layout's own skip view is in use, not when the caller's view
                                // replaced it.
                                if (skipView != null && skipView.getVisibility() == View.VISIBLE) {
                                    skipView.setText(context.getResources().getString(R.string.mh_skip_time1, i));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onClose(@Nullable View view) {
                            LogUtil.log("sdk_SPI", "JD onClose");
                            // The close is not forwarded directly but posted with a 200 ms delay;
                            // if destroy clears the listener first, no onClose reaches the caller.
                            handler.sendEmptyMessageDelayed(1, 200);
                        }
                    });
        }
        return root;
    }

    /**
     * Config fields are copied only when adConfig is set; p1 to p5 take whatever order the caller
     * passes, which differs between load and exposure.
     */
    private AdPriceInfo buildReportInfo(int price1, int price2, int price3, int price4, int price5) {
        AdPriceInfo reportInfo = new AdPriceInfo();
        if (adConfig != null) {
            reportInfo.floorPrice = adConfig.getFloorPrice();
            reportInfo.defaultPrice = adConfig.getDefaultPrice();
            reportInfo.fixedPrice = adConfig.getFixedPrice();
            reportInfo.priceType = adConfig.getPriceType();
            reportInfo.discountRate = adConfig.getDiscountRate();
        }
        reportInfo.p1 = price1;
        reportInfo.p2 = price2;
        reportInfo.p3 = price3;
        reportInfo.p4 = price4;
        reportInfo.p5 = price5;
        return reportInfo;
    }

    /**
     * Raw JD price without the default-price fallback that getEcpm applies; 0 when there is no ad
     * or the lookup throws.
     */
    private int getJdPrice() {
        try {
            if (nativeAd != null) {
                return nativeAd.getJADExtra().getPrice();
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Floor by price type: 0 gives -1, 1 gives the discounted price, 2 gives the configured bid
     * floor. Any other type, or a null adConfig, gives 0. getBidPrice returns this value.
     */
    private int getFloorPrice() {
        try {
            if (adConfig.getPriceType() == 0) {
                return -1;
            } else if (adConfig.getPriceType() == 1) {
                return getDiscountPrice();
            } else if (adConfig.getPriceType() == 2) {
                return adConfig.getFixedPrice();
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * A raw price below 1 is replaced by the configured default: raw 0 with a default of 50 yields
     * 50. With a null adConfig that replacement throws and the catch returns 0.
     */
    private int getEcpm() {
        try {
            if (nativeAd != null) {
                int price = nativeAd.getJADExtra().getPrice();
                if (price < 1) {
                    price = adConfig.getDefaultPrice();
                }
                return price;
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Scales the eCPM by one minus the normalized discount rate, truncates toward zero and clamps
     * negatives to 0: with a normalized rate of 0.25, an eCPM of 200 gives 150.
     */
    private int getDiscountPrice() {
        try {
            int ecpmPrice = getEcpm();
            float discountRatio = 1.0f - PriceUtil.normalizeRatio(adConfig.getDiscountRate());
            return Math.max((int) (ecpmPrice * discountRatio), 0);
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * appId receives the placementId (from config.getAppId) and posId the sourceId (from
     * config.getPosId); requestId is null until a load has succeeded.
     */
    private AdInfo buildAdInfo() {
        AdInfo adInfo = new AdInfo();
        adInfo.platform = 3;
        adInfo.adType = 1;
        adInfo.requestId = getRequestId();
        adInfo.appId = placementId;
        adInfo.posId = sourceId;
        adInfo.adId = dspId;
        return adInfo;
    }

    /**
     * Price types 0 and 2 both give the fixed price, type 1 gives the discounted price, and any
     * other type or a null adConfig gives 0.
     */
    private int getLowPrice() {
        try {
            if (adConfig.getPriceType() == 0) {
                return adConfig.getFixedPrice();
            } else if (adConfig.getPriceType() == 1) {
                return getDiscountPrice();
            } else if (adConfig.getPriceType() == 2) {
                return adConfig.getFixedPrice();
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * True only for price type 1 with an eCPM below 1; because getEcpm already falls back to the
     * default price, this holds when both the raw and default prices are below 1, or when getEcpm
     * hit an exception.
     */
    private boolean isPriceInvalid() {
        try {
            if (adConfig.getPriceType() == 1 && getEcpm() < 1) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Clearing the listener also stops a pending delayed close from reaching the caller; the
     * config's context is cleared before the config reference itself.
     */
    @Override
    public void destroy() {
        try {
            if (nativeAd != null) {
                LogUtil.log("sdk_SPI", "jd destroy()");
                nativeAd.destroy();
            }
            listener = null;
            context = null;
            if (adConfig != null) {
                adConfig.setContext(null);
            }
            adConfig = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both null checks report error 100166 only when a listener exists, but return either way. The
     * view is built before removeAllViews, so a failure while building leaves the container's
     * current children in place.
     */
    @Override
    public void show(ViewGroup mContainer, View mhSkipView) {
        String msgStr = "";
        int plat = 100166;
        if (nativeAd == null) {
            if (listener != null) {
                listener.onADError(plat);
                msgStr = "showAd mJdNativeAd == null";
                LogUtil.log("sdk_SPI", msgStr);
            }
            return;
        }
        if (mContainer == null) {
            if (listener != null) {
                listener.onADError(plat);
                msgStr = "showAd container == null";
                LogUtil.log("sdk_SPI", msgStr);
            }
            return;
        }
        try {
            View view = createSplashView(nativeAd, mContainer, mhSkipView);
            mContainer.removeAllViews();
            mContainer.addView(view);
        } catch (Throwable e) {
            LogUtil.e("sdk_SPI", "showAd jd", e);
            e.printStackTrace();
            if (listener != null) {
                listener.onADError(plat);
            }
        }
    }

    /**
     * config must be non-null because getContext is called before any check; context, listener and
     * config are stored first so the availability error path can report through the listener.
     */
    @Override
    public void loadAd(final AdConfig config, SplashAdListener listener) {
        context = config.getContext();
        this.listener = listener;
        adConfig = config;
        String logStr = "";
        if (!SdkSwitch.isJdAvailable()) {
            logStr = "getAd, jd native aar failed";
            LogUtil.log("sdk_SPI", logStr);
            if (this.listener != null) {
                this.listener.onADError(100162);
            }
            return;
        }
        logStr = "jd native";
        LogUtil.log("sdk_SPI", logStr);
        try {
            adType = config.getSequence();
            dspId = adConfig.getAdId();
            placementId = config.getAppId();
            sourceId = config.getPosId();
            // The JD SDK is initialized from the config before the slot and ad object are created.
            AdRecorder.getInstance().initJdSdk(config);
            // Width is the screen width in dp and height follows a 1080:1920 portrait ratio: a 360
            // dp wide screen gives 360 × 1920 / 1080 = 640.
            int width = DensityUtils.px2dp(context, DensityUtils.getScreenWidth(context));
            int height = (int) (width * 1920f / 1080f);
            logStr = "jdWidth=" + width + "  jdHeight=" + height;
            LogUtil.log("sdk_SPI", logStr);

            JADSlot jadSlot = new JADSlot.Builder()
                    .setSlotID(config.getSlotId()) //广告位ID
                    .setImageSize(width, height)
                    .setSize(width, height)
                    .setSkipTime(5)
                    .setAdType(1) //开屏
                    .setInteractionType(0)
                    .build();
            // Floor and price type are captured now, so the load callback compares against the
            // values present when the request was made.
            int filP = config.getFloorPrice();
            int reportPriceLevel = config.getPriceType();
            nativeAd = new JADNative(jadSlot);
            nativeAd.loadAd(new JADNativeLoadListener() {
                @Override
                public void onLoadSuccess() {
                    String loadLog = "jd onLoadSuccess";
                    LogUtil.log("sdk_SPI", loadLog);
                    try {
                        int p1 = getEcpm();
                        int p2 = getDiscountPrice();
                        int p3 = getLowPrice();
                        int p4 = getJdPrice();
                        int p5 = getDiscountPrice();
                        AdPriceInfo adPriceInfo = buildReportInfo(p1, p2, p3, p4, p5);
                        loadLog = "filP=" + config.getFloorPrice();
                        MhExtSdk.logi("sdk_SPI", loadLog);
                        loadLog = "jd p1=" + p1 + " p2=" + p2 + " p3=" + p3;
                        MhExtSdk.logi("sdk_SPI", loadLog);
                        // Generated before any branch so the load report and every later report
                        // for this ad share one id.
                        requestId = IdGenerator.generate();
                        // The floor branch runs only for a positive floor. It first rejects a
                        // type-1 ad without a usable price (reason 5), then one whose eCPM is
                        // below the floor (reason 1), and otherwise reports success with 2;
                        // without a floor, success is reported with 1.
                        if (filP > 0) {
                            //需要判断是否 >filP
                            if (isPriceInvalid()) {
                                loadLog = "gdt invalid fail";
                                LogUtil.log("sdk_SPI", loadLog);
                                AdReporter.reportLoadFail(context, adType, dspId, 1, 3, placementId, sourceId, requestId, 5, reportPriceLevel, adPriceInfo);
                                if (JdNativeSplashAd.this.listener == null) {
                                    return;
                                }
                                JdNativeSplashAd.this.listener.onADError(100176);
                                return;
                            }
                            if (p1 < filP) {
                                loadLog = "jd  no bid  final price load bidding fail";
                                LogUtil.log("sdk_SPI", loadLog);
                                AdReporter.reportLoadFail(context, adType, dspId, 1, 3, placementId, sourceId, requestId, 1, reportPriceLevel, adPriceInfo);
                                if (JdNativeSplashAd.this.listener == null) {
                                    return;
                                }
                                JdNativeSplashAd.this.listener.onADError(100176);

                                return;
                            }
                            loadLog = "jd  no bid final price bidding success";
                            LogUtil.log("sdk_SPI", loadLog);
                            AdReporter.reportLoadSuccess(context, adType, dspId, 1, 3, placementId, sourceId, requestId, 2, reportPriceLevel, adPriceInfo);
                            if (JdNativeSplashAd.this.listener == null) {
                                return;
                            }
                            // The loaded ad is given an expiry 30 × 60 × 1000 = 1,800,000 ms (30
                            // minutes) after the current elapsed realtime.
                            JdNativeSplashAd.this.listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);


                            return;
                        }
                        loadLog = "jd  no bid no final price load success";
                        LogUtil.log("sdk_SPI", loadLog);
                        AdReporter.reportLoadSuccess(context, adType, dspId, 1, 3, placementId, sourceId, requestId, 1, reportPriceLevel, adPriceInfo);
                        if (JdNativeSplashAd.this.listener == null) {
                            return;
                        }
                        JdNativeSplashAd.this.listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
                    } catch (Exception e) {
                        // Any exception while pricing or reporting becomes error 100168 and a
                        // load-fail report with reason 6 and no price info.
                        LogUtil.e("sdk_SPI", "jd load success error", e);

                        if (JdNativeSplashAd.this.listener != null) {
                            JdNativeSplashAd.this.listener.onADError(100168);
                        }
                        AdReporter.reportLoadFail(context, adType, dspId, 1, 3, placementId, sourceId, requestId, 6, reportPriceLevel, null);
                    }
                }

                @Override
                public void onLoadFailure(int plat, String msg) {

                    String logStr = "jd error code: " + plat + ", error: " + msg;
                    LogUtil.log("sdk_SPI", logStr);
                    if (JdNativeSplashAd.this.listener != null) {
                        // JD codes 3000 and 3101 map to 100177 and every other code maps to
                        // 100167; nothing is sent to AdReporter on this path.
                        if (plat == 3000 || plat == 3101) {
                            JdNativeSplashAd.this.listener.onADError(100177);
                        } else {
                            JdNativeSplashAd.this.listener.onADError(100167);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            // A throw while initializing, building the slot or starting the request is reported as
            // 100167, the same code as a generic JD load failure.
            if (this.listener != null) {
                this.listener.onADError(100167);
            }
        }
    }

    /**
     * The price exposed to callers is the discounted eCPM, while getBidPrice below returns the
     * type-based floor.
     */
    @Override
    public int getPrice() {
        return getDiscountPrice();
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public void onStart() {
        // Start and success reports carry no price info, unlike exposure, click and failure.
        AdReporter.reportStart(context, adType, dspId, 1, 3, placementId, sourceId, requestId);
    }

    @Override
    public int getBidPrice() {
        return getFloorPrice();
    }

    @Override
    public void onSuccess() {
        AdReporter.reportSuccess(context, adType, dspId, 1, 3, placementId, sourceId, requestId);
    }

    /**
     * Price info is attached only when an ad object exists; any exception during pricing or
     * reporting is swallowed so onFailure never throws.
     */
    @Override
    public void onFailure() {
        try {
            if (nativeAd != null) {
                int price1 = getEcpm();
                int price2 = getFloorPrice();
                int price3 = getLowPrice();
                int price4 = getJdPrice();
                int price5 = getDiscountPrice();
                AdPriceInfo adPriceInfo = buildReportInfo(price1, price2, price3, price4, price5);
                AdReporter.reportFailure(context, adType, dspId, 1, 3, placementId, sourceId, requestId, adPriceInfo);
            } else {
                AdReporter.reportFailure(context, adType, dspId, 1, 3, placementId, sourceId, requestId);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void reportBidFail() {
        LogUtil.log("sdk_SPI", "jd " + "bidFail");
    }

    @Override
    public void sendLossNotification(int price, int reason) {
        LogUtil.log("sdk_SPI", "jd " + "sendLossNotification price=" + price + " reason=" + reason);
    }

    @Override
    public void sendWinNotification(int price) {
        LogUtil.log("sdk_SPI", "jd sendWinNotification price=" + price);
    }
}
