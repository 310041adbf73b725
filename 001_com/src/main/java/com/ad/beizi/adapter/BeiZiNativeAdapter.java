/*
 * Connects a BeiZi native ad slot to the AnyThink custom native adapter. It supports two forms of
 * ad: a template ("express") ad that arrives as a ready View, and a self-rendered unified ad that
 * arrives as a response object. loadCustomNetworkAd reads the slot, render mode and size from the
 * extras, initializes AdSdkManager and sends the request down one of two paths, each of which
 * posts loadAd to the main thread. Results and failures go to biddingListener when
 * startBiddingRequest ran first, otherwise to mLoadListener. The UBiXNativeAd wrapper is kept in a
 * field so later shown, click and close callbacks can forward events to it.
 */
package com.ad.beizi.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;
import com.beizi.fusion.NativeAd;
import com.beizi.fusion.NativeAdListener;
import com.beizi.fusion.NativeUnifiedAd;
import com.beizi.fusion.NativeUnifiedAdListener;
import com.beizi.fusion.NativeUnifiedAdResponse;
import com.tapsdk.tapad.core.a_2;

import java.util.Map;
import java.util.UUID;

import ad.AdSdkManager;

import app.ads2.UBiXNativeAd;

public class BeiZiNativeAdapter extends CustomNativeAdapter {
    /**
     * Main-looper handler, so the BeiZi loadAd calls run on the UI thread even when a load is
     * started from another thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final String TAG = "BeiZiNativeAdapter";

    private String placementId;
    private int adType; // 1 默认自渲染，3 模版渲染

    /**
     * Only the request matching isExpress is created on each load; destory releases whichever of
     * the two is non-null.
     */
    private NativeUnifiedAd nativeResponse;
    private NativeAd expressResponse;
    private ATBiddingListener biddingListener;
    /**
     * Set only by startBiddingRequest and never cleared, so once true every later success and
     * failure of this instance goes to biddingListener instead of mLoadListener.
     */
    private boolean isC2SBidding;
    /**
     * Size passed to the express loadAd; it is 0 when key_width or key_height is absent from
     * localExtra.
     */
    private int width;
    private int height;
    private boolean isExpress;
    /**
     * Wrappers handed to the framework on load; the SDK's shown, click and close callbacks read
     * them here, and the null checks drop events that arrive before a wrapper exists.
     */
    private UBiXNativeAd nativeAd;
    private UBiXNativeAd expressAd;

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        // A missing slot_id ends the load at once with an empty error code; app_id is not checked
        // and may reach init as null.
        if (serverExtra.isEmpty() || !serverExtra.containsKey("slot_id")) {
            loadFailed("", "placementId or appId is null");
            return;
        }

        placementId = (String) serverExtra.get("slot_id");
        String render = (String) serverExtra.get("render");
        // Template rendering is the default: a null, empty or "0" render value selects the express
        // path, and any other value, for example "1", selects self-rendering.
        isExpress = TextUtils.isEmpty(render) || TextUtils.equals(render, "0");
        String appId = (String) serverExtra.get("app_id");

        // adType, width and height are only updated when localExtra is present; otherwise they
        // keep their earlier values, which are 0 on a new adapter.
        if (localExtra != null) {
            Integer parseWidth = (Integer) localExtra.get("key_width");
            Integer parseHeight = (Integer) localExtra.get("key_height");
            if (isExpress) {
                adType = 3;
            } else {
                adType = 1;
            }
            width = parseWidth == null ? 0 : parseWidth;
            height = parseHeight == null ? 0 : parseHeight;
        }

        // Initialization runs on every load and comes before the request object is built with this
        // placement.
        AdSdkManager.getInstance().init(context, appId);
        requestNative(context);
    }

    private void requestNative(Context context) {
        if (isExpress) {
            requestExpressAd(context);
        } else {
            requestNativeAd(context);
        }
    }

    private void requestNativeAd(Context context) {
        nativeResponse = new NativeUnifiedAd(context, placementId, new NativeUnifiedAdListener() {
            @Override
            public void onAdLoaded(NativeUnifiedAdResponse nativeUnifiedAdResponse) {
                if (null == nativeUnifiedAdResponse) {
                    loadFailed("", "NativeUnifiedAdResponse == null");
                    return;
                }
                if (isC2SBidding) { // 竞价
                    if (biddingListener != null) {
                        // getECPM is divided by 100 and reported as RMB, for example 1250 becomes
                        // 12.5. As in the express, reward and splash paths, this price is then
                        // multiplied by a_2.b().c().
                        double price = nativeUnifiedAdResponse.getECPM() / 100.00d;
                        // A new random UUID is used as the bid request id, so each successful load
                        // reports a different id.
                        String requestId = UUID.randomUUID().toString();
                        ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB;
                        nativeAd = new UBiXNativeAd(nativeUnifiedAdResponse);
                        // The wrapper goes along as the cached ad, so the winning bid has an ad
                        // object to render.
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price
                                * a_2.b().c(), requestId, null, currency),nativeAd);
                    }
                } else {
                    // Outside bidding, if mLoadListener is null the wrapper is never created, and
                    // later shown or click callbacks are ignored.
                    if (mLoadListener != null) {
                        nativeAd = new UBiXNativeAd(nativeUnifiedAdResponse);
                        mLoadListener.onAdCacheLoaded(nativeAd);
                    }
                }
            }

            @Override
            public void onAdShown() {
                if (nativeAd != null) {
                    nativeAd.notifyAdImpression();
                }
            }

            @Override
            public void onAdClick() {
                if (nativeAd != null) {
                    nativeAd.notifyAdClicked();
                }
            }

            @Override
            public void onAdFailed(int i) {
                // The numeric SDK code is passed on as text; for example, 3 becomes "3".
                loadFailed(i + "", "load ad native failed");
            }
        }, mFetchAdTimeout, adType);
        // Because loadAd is posted rather than called directly, the listener callbacks arrive
        // after loadCustomNetworkAd has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                nativeResponse.loadAd();
            }
        });
    }

    private void requestExpressAd(Context context) {
        expressResponse = new NativeAd(context,
                placementId,
                new NativeAdListener() {
                    @Override
                    public void onAdLoaded(View view) {
                        if (view == null) {
                            loadFailed("", "Native Express View == null");
                            return;
                        }
                        if (isC2SBidding) { // 竞价
                            if (biddingListener != null) {
                                // Unlike the self-render path, the price here is read from the
                                // request object expressResponse rather than from the loaded
                                // result; the same /100 and a_2.b().c() scaling applies.
                                double price = expressResponse.getECPM() / 100.00d;
                                String requestId = UUID.randomUUID().toString();
                                ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB;
                                expressAd = new UBiXNativeAd(view);
                                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price
                                        * a_2.b().c(), requestId, null, currency),expressAd);
                            }
                        } else {
                            if (mLoadListener != null) {
                                expressAd = new UBiXNativeAd(view);
                                mLoadListener.onAdCacheLoaded(expressAd);
                            }
                        }
                    }

                    @Override
                    public void onAdShown() {
                        if (expressAd != null) {
                            expressAd.notifyAdImpression();
                        }
                    }

                    @Override
                    public void onAdFailed(int i) {
                        loadFailed(i + "", "load ad native failed");
                    }

                    @Override
                    public void onAdClick() {
                        if (expressAd != null) {
                            expressAd.notifyAdClicked();
                        }
                    }

                    // Both close overloads, with or without the view, are reported to the
                    // framework as a dislike click on the express wrapper.
                    @Override
                    public void onAdClosed(View view) {
                        if (expressAd != null) {
                            expressAd.notifyAdDislikeClick();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        if (expressAd != null) {
                            expressAd.notifyAdDislikeClick();
                        }
                    }
                }, mFetchAdTimeout, adType);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The express load uses the stored width and height, which are 0 or left over from
                // an earlier load when no localExtra was given.
                expressResponse.loadAd(width, height);
            }
        });
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener biddingListener) {
        // Bidding mode has to be set before the load, because the callbacks read isC2SBidding and
        // biddingListener to decide where to report. true is returned even if the load later
        // fails; such failures reach biddingListener through loadFailed.
        this.isC2SBidding = true;
        this.biddingListener = biddingListener;
        loadCustomNetworkAd(context, serverExtra, localExtra);
        return true;
    }


    private void loadFailed(String code, String msg) {
        // Every message is prefixed; for example, "load ad native failed" becomes "beizi load ad
        // native failed". In bidding mode the code is dropped and only the message is reported,
        // with no cached ad.
        msg = "beizi " + msg;
        if (isC2SBidding) {
            if (biddingListener != null) {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(msg), null);
            }
        } else {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(code, msg);
            }
        }
    }

    @Override
    public void destory() {
        // Each request object is destroyed and then nulled, so a second destory skips it;
        // a_2.b().a() is still called every time, even if nothing was created.
        if (nativeResponse != null) {
            nativeResponse.destroy();
            nativeResponse = null;
        }
        if (expressResponse != null) {
            expressResponse.destroy();
            expressResponse = null;
        }

        a_2.b().a();
    }

    @Override
    public String getNetworkName() {
        return "beizi";
    }

    @Override
    public String getNetworkSDKVersion() {
        return "1.1.0";
    }

}
