package com.ap.android.trunk.sdk.ad;

import android.os.Handler;
import android.os.Looper;

import com.ap.android.trunk.sdk.core.report.AdEvent;
import com.ap.android.trunk.sdk.core.report.ReportSender;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.MapUtils;
import com.ap.android.trunk.sdk.core.utils.SdkStateChecker;

/**
 * The base of the app-facing ads of one slot. {@link #startLoad()} reads the slot's config,
 * hands every placement to the subclass's {@link #loadAd(APAdPlacement)}, and waits up to the
 * slot's load interval for one to load: the first loaded placement becomes the current one and
 * {@link #onAdLoaded()} runs; otherwise {@link #onAdLoadFailed(int)} does. A slot without config
 * fails at once (51005), as does a disabled SDK (59805) or a load already running (51003).
 */
public abstract class APBaseAD {
    private static final String TAG = "APBaseAD";
    private static final long POLL_INTERVAL_MS = 10;

    public enum AdState {
        NONE, LOADING, LOADED, FAILED, SHOWED
    }

    /**
     * The placements of one load and the one that loaded first.
     */
    public static final class PlacementManager {
        private final AdConfig config;
        private APAdPlacement currentPlacement;

        PlacementManager(AdConfig config) {
            this.config = config;
        }

        public APAdPlacement getCurrentPlacement() {
            return currentPlacement;
        }

        public boolean isReady() {
            return currentPlacement != null && currentPlacement.isLoadSuccess();
        }
    }

    protected final String slotId;
    protected final APAdType adType;
    protected AdState adState = AdState.NONE;
    protected PlacementManager placementManager;
    /**
     * The network of the placement that loaded (integration-network), read by the debug screen.
     */
    private String chosedAdName;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected APBaseAD(String slotId, APAdType adType) {
        this.slotId = slotId;
        this.adType = adType;
    }

    /**
     * Starts the network ad of one placement; its outcome shows in the placement's load state.
     */
    protected abstract void loadAd(APAdPlacement adPlacement);

    protected abstract void onAdLoaded();

    protected abstract void onAdLoadFailed(int errorCode);

    /**
     * Called when the ad is released, before its state is cleared.
     */
    protected abstract void onAdReleased();

    protected void startLoad() {
        if (adState == AdState.LOADING) {
            onAdLoadFailed(51003);
            ReportSender.report(AdEvent.SDK_TERMINAL_STATUS_CODE_AD_DUPLICATE_REQUEST, MapUtils.toMap(new String[]{"slotId"}, new Object[]{slotId}));
            return;
        }
        if (SdkStateChecker.isSdkDisabled()) {
            onAdLoadFailed(59805);
            return;
        }
        final AdConfig config = AdConfig.fromSlotId(slotId);
        if (config == null || config.placements.isEmpty()) {
            onAdLoadFailed(51005);
            ReportSender.report(AdEvent.SDK_TERMINAL_STATUS_CODE_AD_MISSING_SLOT_CONFIG, MapUtils.toMap(new String[]{"slotId"}, new Object[]{slotId}));
            return;
        }
        adState = AdState.LOADING;
        final PlacementManager manager = new PlacementManager(config);
        placementManager = manager;
        for (APAdPlacement placement : config.placements) {
            try {
                loadAd(placement);
            } catch (Throwable e) {
                LogUtils.w(TAG, "load placement exception!", e);
                placement.reportRequestFail(String.valueOf(e.getMessage()));
            }
        }
        final long deadline = System.currentTimeMillis() + (long) config.getMaxLoadInterval();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A release or a newer load replaced this one: stop watching it.
                if (placementManager != manager) {
                    return;
                }
                APAdPlacement loaded = config.getLoadedPlacement();
                if (loaded != null) {
                    manager.currentPlacement = loaded;
                    chosedAdName = loaded.info.toKey();
                    adState = AdState.LOADED;
                    onAdLoaded();
                    return;
                }
                boolean timedOut = System.currentTimeMillis() >= deadline;
                if (timedOut || config.getPendingPlacements().isEmpty()) {
                    if (timedOut) {
                        for (APAdPlacement pending : config.getPendingPlacements()) {
                            pending.reportRequestTimeout();
                        }
                    }
                    adState = AdState.FAILED;
                    onAdLoadFailed(51002);
                    return;
                }
                handler.postDelayed(this, POLL_INTERVAL_MS);
            }
        });
    }

    protected boolean isLoaded() {
        return adState == AdState.LOADED && placementManager != null && placementManager.isReady();
    }

    /**
     * An ad already shown is not shown again; the attempt is reported.
     */
    protected boolean isPresentBlocked() {
        if (adState == AdState.SHOWED) {
            ReportSender.report(AdEvent.SDK_TERMINAL_STATUS_CODE_AD_DUPLICATE_PRESENT, MapUtils.toMap(new String[]{"slotId"}, new Object[]{slotId}));
            return true;
        }
        return false;
    }

    /**
     * Releases the ad: the subclass frees its network ads, then the load state is cleared.
     */
    public void destroy() {
        onAdReleased();
        placementManager = null;
        chosedAdName = null;
        adState = AdState.NONE;
    }
}
