/*
 * Forwards paster ad load results and errors to a developer-supplied UMNPasterListener on the main
 * thread. A success converts each ad in the loaded group into a UMNPasterAdBean with its resolved
 * price and platform details. An error is reported and mapped to a UMNError. Recorded states 1 and
 * 5 make later success or error calls return early.
 */
package com.dorbetor.store;

import android.text.TextUtils;

import com.ubixnow.adtype.paster.api.UMNPasterAdBean;
import com.ubixnow.adtype.paster.api.UMNPasterListener;
import com.ubixnow.adtype.paster.custom.UMNCustomPasterAd;
import com.ubixnow.core.api.UMNError;
import com.ubixnow.core.utils.error.ErrorInfo;
import com.ubixnow.utils.BaseUtils;

import java.util.ArrayList;

public class PasterAdCallback extends AdLoadCallback{

    /**
     * When null, neither callback reports, records a state or calls back.
     */
    public UMNPasterListener listener;

    @Override
    public void onAdLoadSuccess(final AdRequestInfo2 requestInfo, final AdData adData) {
        try {
            // State 1 is added only inside the main-thread runnable, so this check blocks success
            // calls that arrive after an earlier delivery has run.
            if (hasState(1)) {
                return;
            }
            if (null != listener) {
                if (AdLog.enabled) AdLog.log("----ubixpaster_in","回调开发者：onAdLoadSuccess： "+(adData.getBaseAdConfig().source.adName +
                        " SlotId:"+adData.getBaseAdConfig().source.slotId
                        +" PlatformId:"+ adData.getBaseAdConfig().source.platformId));
                BaseUtils.runInMainThread(new Runnable() {

                    @Override
                    public void run() {
                        states.add(1);
                        reportLoaded(requestInfo,adData);
                        reportLoaded(requestInfo.adInfo,adData);
                        PasterAdGroup group = (PasterAdGroup) adData;
                        ArrayList <UMNPasterAdBean> adList = new ArrayList<>();
                        for (UMNCustomPasterAd ad : group.ads) {
                            // The price comes from resolveEcpm, given the ad's own bid price.
                            int price = resolveEcpm(requestInfo, adData, ad.getAdsBidPrice());
                            UMNPasterAdBean adItem = new UMNPasterAdBean(requestInfo, group, ad, price);
                            // Each item carries the group's platform name and slot id in its
                            // extraMap.
                            adItem.extraMap.put("platform_name",AdTypeNames.platforms.nameOf(group.getBaseAdConfig().source.platformId));
                            adItem.extraMap.put("platform_slot_id",group.getBaseAdConfig().source.slotId);
                            adList.add(adItem);
                        }
                        // A group with no ads still calls onLoaded, with an empty list.
                        listener.onLoaded(adList);
                    }
                });
            }
        } catch (Exception e ) {
            // failures while preparing the callback are ignored
        }
    }

        @Override
        public void onError(final AdRequestInfo2 requestInfo, final ErrorInfo error){

            // Same guard as on success, using state 5, which is added inside the runnable.
            if (hasState(5)) {
                return;
            }

            if (null != listener) {
                AdLog.log("----ubixpaster_in","回调开发者：onError："+error.toString());
                BaseUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        states.add(5);
                        reportError(requestInfo.adInfo, error);
                        UMNError err = new UMNError(error.code, error.msg);
                        // Platform code and message are copied only when non-empty, so otherwise
                        // the UMNError keeps its own values.
                        if (!TextUtils.isEmpty(error.platFormCode)) {
                            err.platFormCode = error.platFormCode;
                        }
                        if (!TextUtils.isEmpty(error.platFormMsg)) {
                            err.platFormMsg = error.platFormMsg;
                        }
                        listener.onError(err);
                    }
                });
            }

        }
}
