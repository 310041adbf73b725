package cn.evvitra.ad.inland.ku;

import android.content.Context;

import cn.evvitra.ad.inland.base.adapter.EvvitraLossBiddingReason;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionListener;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;
import cn.evvitra.ad.inland.base.util.EvvitraHandlerUtils;
import cn.evvitra.ad.inland.base.util.config.EvvitraAdBaseError;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;

/**
 * One KU ad load. Without the KU platform (see {@link KuSdkInitializer}) no ad is ever loaded:
 * the load ends with {@link #NO_FILL} on the bidding listener, and render and show have nothing
 * to do.
 */
public abstract class KuAdLoader {
    public static final EvvitraAdBaseError NO_FILL = new EvvitraAdBaseError(20001, "KU no fill");

    protected final Context context;
    protected final EvvitraAdapterADConfig adConfig;
    /**
     * volatile: the posted failure reads it on the main thread while
     * setEvvitraBiddingActionListener or destroy may change it on another.
     */
    protected volatile EvvitraBiddingActionListener listener;
    /** Whether the platform has delivered an ad for this load. */
    protected boolean loaded;
    protected EvvitraLossBiddingReason lossReason;

    protected KuAdLoader(Context context, EvvitraAdapterADConfig adConfig, EvvitraBiddingActionListener listener) {
        this.context = context;
        this.adConfig = adConfig;
        this.listener = listener;
    }

    public void setEvvitraBiddingActionListener(EvvitraBiddingActionListener l) {
        this.listener = l;
    }

    public void loadAd() {
        if (!KuSdkInitializer.getInstance().isInitialized()) {
            // Posted, not called directly, so the failure always reaches the listener on the main
            // thread after loadAd has returned.
            EvvitraHandlerUtils.instant().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Read once into a local, because destroy() may null the field between the
                        // check and the call.
                        EvvitraBiddingActionListener l = listener;
                        if (l != null) {
                            l.onAdFailed(NO_FILL);
                        }
                    } catch (Throwable e) {
                        // A listener exception is caught here so it cannot crash the main thread.
                        EvvitraSDkManager.getInstance().upLoadCatchException(e);
                    }
                }
            });
        }
    }

    /** Renders the loaded ad after a won bidding; nothing to render before an ad is loaded. */
    public void renderAD() {
        if (loaded && listener != null) {
            listener.onAdShow();
        }
    }

    public void notifyFailPrice(EvvitraLossBiddingReason reason) {
        this.lossReason = reason;
    }

    public void destroy() {
        // After destroy, render and show report nothing, and a NO_FILL still pending is dropped.
        loaded = false;
        listener = null;
    }
}
