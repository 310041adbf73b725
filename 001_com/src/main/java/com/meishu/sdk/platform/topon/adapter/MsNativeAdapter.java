/*
 * Loads one native ad from the Meishu SDK for a TopOn mediation slot. loadCustomNetworkAd
 * initializes the network SDK, then requestAd reads app_id and slot_id from the server extras,
 * builds a slot and starts a single load. The isC2SBidding flag picks how the result is delivered:
 * the bidding listener gets a price plus the wrapped ad, and the plain load listener gets only the
 * cached ad. startBiddingRequest sets that flag and the listener before loading, so callbacks take
 * the bidding path. Failures from every stage go through loadFailed.
 */
package com.meishu.sdk.platform.topon.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;
import com.meishu.sdk.core.AdSdk;
import com.meishu.sdk.core.ad.MsAdSlot;
import com.meishu.sdk.core.ad.recycler.RecyclerAdData;
import com.meishu.sdk.core.ad.recycler.RecyclerAdEventListener;
import com.meishu.sdk.core.ad.recycler.RecyclerMixAdLoader;
import com.meishu.sdk.core.utils.AdErrorInfo;
import com.meishu.sdk.platform.topon.TopOnInitManager;
import com.meishu.sdk.platform.topon.bean.MsRealNativeAd;
import com.tapsdk.tapad.core.a_2;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MsNativeAdapter extends CustomNativeAdapter {

    private static final String TAG = "MsNativeAdapter";

    // This is Slot unit id.
    private String  slotId;

    private RecyclerMixAdLoader recyclerMixAdLoader;

    /**
     * Set only by startBiddingRequest and stays null for plain loads.
     */
    private ATBiddingListener biddingListener;

    /**
     * Nothing in this class resets it, so any later load on the same instance also reports through
     * the bidding path.
     */
    private boolean isC2SBidding;

    /**
     * Prefixes the message, so ("", "app_id or slot_id is null") is reported as "ms app_id or
     * slot_id is null". In bidding mode the code is dropped and only the message reaches the
     * failed bidding result.
     */
    private void loadFailed(String code, String msg) {
        msg = "ms " + msg;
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

    /**
     * slotId is kept in a field so getNetworkPlacementId can return it later. If either id is
     * empty, no loader is built.
     */
    private void requestAd(final Context context, Map<String, Object> serverExtra) {
        String appId = (String) serverExtra.get("app_id");
        slotId = (String) serverExtra.get("slot_id");
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(slotId)) {
            loadFailed("", "app_id or slot_id is null");
            return;
        }

        MsAdSlot slot = new MsAdSlot.Builder()
                .setPid(slotId)
                .build();

        // The loader gets the application context, while MsRealNativeAd below gets the caller's
        // context.
        recyclerMixAdLoader = new RecyclerMixAdLoader(context.getApplicationContext(), slot, new RecyclerAdEventListener() {
            @Override
            public void onAdError(AdErrorInfo adErrorInfo) {
                loadFailed(adErrorInfo.getCode() + "", adErrorInfo.getMessage());
            }

            @Override
            public void onAdReady(List<RecyclerAdData> adLoader) {
                if (adLoader == null || adLoader.isEmpty()) {
                    loadFailed("", "ms native no fill");
                    return;
                }

                // Only the first ad in the list is used, and any others are ignored.
                RecyclerAdData adData = adLoader.get(0);
                if(adData == null || adData.getData() == null) {
                    loadFailed("", "ms native is null");
                    return;
                }
                MsRealNativeAd realNativeAd = new MsRealNativeAd(context, adData);
                if (isC2SBidding) {
                    if (biddingListener != null) {
                        double ecpm = 0;
                        // If parsing fails, ecpm stays 0 and the bid still succeeds at that price.
                        // For example, "350" becomes 3.5.
                        try {
                            // ecpm is reported in cents
                            ecpm = Double.parseDouble(adData.getData().getEcpm()) / 100;
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                        // A new random id is made for each successful bid result.
                        String requestId = UUID.randomUUID().toString();
                        // The parsed price is multiplied by a factor from a_2 before it is
                        // reported, with RMB as the currency.
                        ecpm = ecpm * a_2.b().c();
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(ecpm, requestId, null, ATAdConst.CURRENCY.RMB), realNativeAd);
                    }
                } else {
                    if (mLoadListener != null) {
                        mLoadListener.onAdCacheLoaded(realNativeAd);
                    }
                }
            }
        });
        recyclerMixAdLoader.loadAd();
    }

    /**
     * Setting the loader to null makes a second call skip its destroy. The a_2 call below still
     * runs each time.
     */
    @Override
    public void destory() {
        if (recyclerMixAdLoader != null) {
            recyclerMixAdLoader.destroy();
            recyclerMixAdLoader = null;
        }
        a_2.b().a();
    }

    @Override
    public String getNetworkName() {
        return TopOnInitManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkPlacementId() {
        return slotId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return AdSdk.getVersionName();
    }

    @Override
    public void loadCustomNetworkAd(final Context context, final Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        String appId = (String) serverExtra.get("app_id");
        // This runs before SDK init even when app_id is missing. requestAd validates the id later.
        a_2.b().a(context, appId);
        TopOnInitManager.getInstance().initSDK(context, serverExtra, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                requestAd(context, serverExtra);
            }

            @Override
            public void onFail(String message) {
                loadFailed("", message);
            }
        });
    }


    /**
     * Returning true accepts the bid request. The price comes later, through the listener, from
     * onAdReady or loadFailed.
     */
    @Override
    public boolean startBiddingRequest(final Context context, final Map<String, Object> serverExtra, Map<String, Object> localExtra,
                                       final ATBiddingListener biddingListener) {
        isC2SBidding = true;
        this.biddingListener = biddingListener;

        loadCustomNetworkAd(context, serverExtra, localExtra);
        return true;
    }

}
