/*
 * Relays paster video ad events from adapters to a developer-supplied UMNPasterEventListener,
 * posting each call to the main thread through BaseUtils.runInMainThread. Exposure, click and
 * dismiss are deduplicated through the inherited states set, with state 2 for exposure, 3 for
 * click and 4 for dismiss. The other video events are forwarded on every call. All event methods
 * are synchronized on the handler, but each state is recorded only when the posted task runs, and
 * nothing is recorded while no listener is set.
 */
package com.dorbetor.store;

import com.ubixnow.adtype.paster.api.UMNPasterEventListener;
import com.ubixnow.adtype.paster.custom.UMNCustomPasterAd;
import com.ubixnow.core.utils.error.ErrorInfo;
import com.ubixnow.utils.BaseUtils;

public class PasterAdHandler extends AdLoadCallback {
    /**
     * Set by onAdExposure and read when a click is handled; it stays null until the first
     * exposure.
     */
    private UMNCustomPasterAd customAd;
    /**
     * Public and assigned from outside; while it is null, first-time events are neither reported
     * nor recorded.
     */
    public UMNPasterEventListener eventListener;

    @Override
    public void onAdLoadSuccess(AdRequestInfo2 adSlot, AdData ad) {

    }

    @Override
    public void onError(AdRequestInfo2 adSlot, ErrorInfo error) {

    }

    /**
     * Forwards only the first close to onAdClose; once state 4 has been recorded, later dismiss
     * calls return before anything is posted.
     */
    public synchronized void onAdDismiss(final AdRequestInfo2 adSlot, final PasterAdGroup ad) {
        if (hasState(4)) {
            return;
        }
        if (eventListener != null) {
            BaseUtils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    AdLog.log("----ubixpaster_in", "回调开发者：onAdDismiss： " + ad.getBaseAdConfig().sourceTime);
                    states.add(4);
                    eventListener.onAdClose();
                }
            });
        }
    }

    /**
     * This method and the plain video callbacks after it keep no state: each posts one log line
     * and the matching listener call whenever a listener is set.
     */
    public synchronized void onVideoCompleted(AdRequestInfo2 adSlot, PasterAdGroup ad) {
        if (eventListener != null) {
            BaseUtils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    AdLog.log("----ubixpaster_in", "回调开发者：onVideoCompleted： " + ad.getBaseAdConfig().sourceTime);
                    eventListener.onVideoCompleted();
                }
            });
        }

    }

    public synchronized void onVideoError(AdRequestInfo2 adSlot, PasterAdGroup ad) {
        if (eventListener != null) {
            BaseUtils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    AdLog.log("----ubixpaster_in", "回调开发者：onVideoError： " + ad.getBaseAdConfig().sourceTime);
                    eventListener.onVideoError();
                }
            });
        }
    }

    public synchronized void onVideoResume(AdRequestInfo2 adSlot, PasterAdGroup ad) {
        if (eventListener != null) {
            BaseUtils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    AdLog.log("----ubixpaster_in", "回调开发者：onVideoResume： " + ad.getBaseAdConfig().sourceTime);
                    eventListener.onVideoResume();
                }
            });
        }
    }

    public synchronized void onVideoPause(AdRequestInfo2 adSlot, PasterAdGroup ad) {
        if (eventListener != null) {
            BaseUtils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    AdLog.log("----ubixpaster_in", "回调开发者：onVideoPause： " + ad.getBaseAdConfig().sourceTime);
                    eventListener.onVideoPause();
                }
            });
        }
    }

    public synchronized void onVideoStart(AdRequestInfo2 adSlot, PasterAdGroup ad) {
        if (eventListener != null) {
            BaseUtils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    AdLog.log("----ubixpaster_in", "回调开发者：onVideoStart： " + ad.getBaseAdConfig().sourceTime);
                    eventListener.onVideoStart();
                }
            });
        }
    }

    /**
     * Posts only a log line; no listener method is called for stop.
     */
    public synchronized void onVideoStop(AdRequestInfo2 adSlot, PasterAdGroup ad) {
        if (eventListener != null) {
            BaseUtils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    AdLog.log("----ubixpaster_in", "回调开发者：onVideoStop： " + ad.getBaseAdConfig().sourceTime);
                }
            });
        }
    }

    /**
     * Stores customAd before any check so a later click can read its bid price through
     * getCustomAd.
     */
    public synchronized void onAdExposure(AdRequestInfo2 adSlot, PasterAdGroup ad, UMNCustomPasterAd customAd) {
        AdLog.log("----ubixpaster_in", "回调开发者：onAdExposure： " + ad.getBaseAdConfig().sourceTime);
        this.customAd = customAd;
        // A repeat exposure is still reported, through reportExposure with true, but never reaches
        // the listener.
        if (hasState(2)) {
            reportExposure(adSlot.reportInfo, ad, true);
            return;
        }
        if (eventListener != null) {
            BaseUtils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    // 缓存曝光状态
                    states.add(2);

                    // The rank is computed from the stored ad's bid price; price and rank then go
                    // together in a BidInfo to reportResult.
                    int biddingRank = getBiddingRank(adSlot, ad, customAd.getAdsBidPrice());
                    BidInfo bidInfo = new BidInfo();
                    bidInfo.price = customAd.getAdsBidPrice();
                    bidInfo.rank = biddingRank;
                    reportResult(adSlot.reportInfo, bidInfo, ad, false);

                    // Saves the current time under two keys: exposureUrl plus slotId, and
                    // exposureDevUrl plus slotId plus devConfig.
                    CountdownTimeProvider.saveTime(UrlConfig.ReportUrls.exposureUrl + ad.getBaseAdConfig().slotId, System.currentTimeMillis());
                    CountdownTimeProvider.saveTime(UrlConfig.ReportUrls.exposureDevUrl + ad.getBaseAdConfig().slotId + ad.getBaseAdConfig().devConfig, System.currentTimeMillis());
                    eventListener.onAdExposure();
                }
            });
        }

    }

    /**
     * isClickBlocked is evaluated on the caller's thread before the state check, and the final
     * value is captured by the posted task.
     */
    public synchronized void onAdClicked(AdRequestInfo2 adSlot, PasterAdGroup ad) {
        AdLog.log("----ubixpaster_in", "回调开发者：onAdClicked： " + ad.getBaseAdConfig().sourceTime);
        final boolean isDoubleClick = isClickBlocked(ad);

        // On a repeat click the listener is called directly on the current thread, and only when
        // shouldNotifyClick allows it; the click is reported with code 1.
        if (hasState(3)) {
            if (eventListener != null && shouldNotifyClick(ad)) {
                eventListener.onAdClicked();
            }
            reportClick(adSlot.reportInfo, ad, 1);
            return;
        }
        if (eventListener != null) {
            BaseUtils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    states.add(3);
                    // customAd is null until onAdExposure has run, so a click before any exposure
                    // skips setBiddingEcpm, which otherwise receives the computed rank.
                    if (getCustomAd(PasterAdHandler.this) != null) {
                        int biddingRank = getBiddingRank(adSlot, ad, getCustomAd(PasterAdHandler.this).getAdsBidPrice());
                        ad.setBiddingEcpm(biddingRank);
                    }
                    ClickReporter.report(ad);
                    // A blocked first click is reported with code 2 and the listener is not
                    // called; any other first click reports code 0 and notifies the listener.
                    if (isDoubleClick) {
                        reportClick(adSlot.reportInfo, ad, 2);
                    } else {
                        reportClick(adSlot.reportInfo, ad, 0);
                        eventListener.onAdClicked();
                    }
                }
            });
        }
    }


    /**
     * totalDuration and position are captured and forwarded unchanged on the main thread.
     */
    public synchronized void onVideoProgressUpdate(AdRequestInfo2 adSlot, PasterAdGroup ad, int totalDuration, int position) {
        if (eventListener != null) {
            BaseUtils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    AdLog.log("----ubixpaster_in", "回调开发者：onVideoProgressUpdate： position:" + position + " platformId" + ad.getBaseAdConfig().sourceTime);
                    eventListener.onVideoProgressUpdate(totalDuration, position);

                }
            });
        }
    }



    /**
     * Static accessor that lets the anonymous Runnable in onAdClicked read the private customAd;
     * it returns null before the first exposure.
     */
    public static UMNCustomPasterAd getCustomAd(PasterAdHandler handler) {
        return handler.customAd;
    }
}
