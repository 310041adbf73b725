/*
 * Routes one ad network's init, load, bidding, show and teardown calls from the shared base
 * adapter to one loader object per ad format. Each load method builds a new loader from the
 * context, config and the listener the base class holds at that moment, stores it in a public
 * field, and starts loading. Later win, loss and show calls act on whatever loaders those fields
 * still hold. Win, loss and bidding-listener calls reach only the first non-null loader in a fixed
 * order, so one instance that has loaded several formats sends them to just one of those loaders.
 * Most calls report any Throwable to EvvitraSDkManager instead of rethrowing it.
 */
package cn.evvitra.ad.inland.ku;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import cn.evvitra.ad.inland.base.adapter.BaseAdAdapter;
import cn.evvitra.ad.inland.base.adapter.EvvitraLossBiddingReason;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionListener;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionRewardListener;
import cn.evvitra.ad.inland.base.bid.EvvitraNativeActionListener;
import cn.evvitra.ad.inland.base.init.EvvitraMediaInitCallback;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterInitConfig;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;

/**
 * @Description: KU 广告聚合适配器类
 */
public class EvvitraKuAdapter extends BaseAdAdapter {
    /**
     * Each field holds the loader from the latest load of its format, is overwritten by the next
     * load of that format, and is set back to null by destroy().
     */
    public SplashAdLoader splashLoader;
    public InterstitialAdLoader interstitialLoader;
    public RewardVideoAdLoader rewardVideoLoader;
    public FeedAdLoader feedLoader;
    public NativeAdLoader nativeLoader;
    public DrawAdLoader drawLoader;

    @Override
    public final void initialize(Application app,
                                 EvvitraAdapterInitConfig sdkConfig,
                                 EvvitraMediaInitCallback initCallback) {
        // A Throwable thrown during init is uploaded to EvvitraSDkManager and does not reach the
        // caller of initialize.
        try {
            // 调用 KuSdkInitializer 来初始化SDK
            KuSdkInitializer.getInstance().init(app, sdkConfig, initCallback);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final String getNetworkName() {
        // Fixed network name for this adapter.
        return "KU";
    }

    @Override
    public final void loadSplashAD(Context ctx, EvvitraAdapterADConfig adConfig) {
        try {
            // The loader captures the bidding listener held when the load starts. A listener set
            // later reaches it only through setEvvitraBiddingActionListener.
            splashLoader = new SplashAdLoader(ctx, adConfig, evvitraBiddingListener);
            splashLoader.loadAd();
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * The body is empty, so a banner request creates no loader, and later win, loss or show calls
     * never find a banner loader here.
     */
    @Override
    public final void loadBannerAD(Activity activity, EvvitraAdapterADConfig adConfig) {

    }

    @Override
    public final void loadInterstitialAD(Activity activity, EvvitraAdapterADConfig adConfig) {
        try {
            // Built with an Activity rather than a plain Context, unlike the other formats.
            interstitialLoader = new InterstitialAdLoader(activity, adConfig, evvitraBiddingListener);
            interstitialLoader.loadAd();
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void loadRewardVideoAD(Context context, EvvitraAdapterADConfig adConfig) {
        try {
            rewardVideoLoader = new RewardVideoAdLoader(context, adConfig, evvitraBiddingListener);
            // The reward loader uses its own load and render methods, loadRewardVideoAd and
            // renderRewardVideoAD, rather than loadAd and renderAD.
            rewardVideoLoader.loadRewardVideoAd();
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void loadNativeAD(Context context, EvvitraAdapterADConfig adConfig) {
        try {
            nativeLoader = new NativeAdLoader(context, adConfig, evvitraBiddingListener);
            nativeLoader.loadAd();
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void loadFeedAD(Context ctx, EvvitraAdapterADConfig adConfig) {
        try {
            feedLoader = new FeedAdLoader(ctx, adConfig, evvitraBiddingListener);
            feedLoader.loadAd();
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void loadDrawAD(Context ctx, EvvitraAdapterADConfig adConfig) {
        try {
            // The draw loader also takes the base class's native video listener, captured at load
            // time just as the bidding listener is.
            drawLoader = new DrawAdLoader(ctx, adConfig, evvitraBiddingListener, evvitraNativesAdVideoListener);
            drawLoader.loadAd();
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void setEvvitraBiddingActionListener(final EvvitraBiddingActionListener l) {
        // super runs first so loaders created later pick up l from the base class field, while the
        // branches below update one loader that already exists.
        super.setEvvitraBiddingActionListener(l);
        // Checked in the order splash, feed, interstitial, draw, and only the first non-null
        // loader gets l. If splash and feed are both loaded, only splash receives it. Reward and
        // native loaders are left to their own setters.
        try {
            if (splashLoader != null) {
                splashLoader.setEvvitraBiddingActionListener(l);
            } else if (feedLoader != null) {
                feedLoader.setEvvitraBiddingActionListener(l);
            } else if (interstitialLoader != null) {
                interstitialLoader.setEvvitraBiddingActionListener(l);
            } else if (drawLoader != null) {
                drawLoader.setEvvitraBiddingActionListener(l);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void setEvvitraNativeActionListener(final EvvitraNativeActionListener l) {
        super.setEvvitraNativeActionListener(l);
        // Only an existing native loader is updated. This setter has no catch block, so a
        // Throwable from the loader reaches the caller.
        if (nativeLoader != null) {
            nativeLoader.setEvvitraNativeActionListener(l);
        }
    }

    @Override
    public final void setEvvitraBiddingActionRewardListener(final EvvitraBiddingActionRewardListener l) {
        super.setEvvitraBiddingActionRewardListener(l);
        // Only an existing reward loader is updated. As with the native setter, a Throwable from
        // the loader is not caught here.
        if (rewardVideoLoader != null) {
            rewardVideoLoader.setEvvitraBiddingActionRewardListener(l);
        }
    }

    @Override
    public final void notifyWinPrice(final boolean isSkipRender) {
        // A won bid renders the first non-null loader in the order feed, interstitial, reward,
        // splash, draw. This order differs from the listener setter's. If splash and reward are
        // both loaded, only reward renders.
        try {
            if (feedLoader != null) {
                feedLoader.renderAD();
            } else if (interstitialLoader != null) {
                interstitialLoader.renderAD();
            } else if (rewardVideoLoader != null) {
                rewardVideoLoader.renderRewardVideoAD();
            } else if (splashLoader != null) {
                splashLoader.renderAD();
            } else if (drawLoader != null) {
                drawLoader.renderAD();
            }
        } catch (Throwable t) {
            EvvitraSDkManager.getInstance().upLoadCatchException(t);
        }
    }

    @Override
    public final void notifyFailPrice(EvvitraLossBiddingReason reason) {
        try {
            // Uses the same order as notifyWinPrice, so the loader told of a loss is the one that
            // would have rendered on a win.
            if (feedLoader != null) {
                feedLoader.notifyFailPrice(reason);
            } else if (interstitialLoader != null) {
                interstitialLoader.notifyFailPrice(reason);
            } else if (rewardVideoLoader != null) {
                rewardVideoLoader.notifyFailPrice(reason);
            } else if (splashLoader != null) {
                splashLoader.notifyFailPrice(reason);
            } else if (drawLoader != null) {
                drawLoader.notifyFailPrice(reason);
            }
        } catch (Throwable t) {
            EvvitraSDkManager.getInstance().upLoadCatchException(t);
        }
    }

    @Override
    public final void showSplashAD(ViewGroup vg) {
        try {
            // Does nothing if no splash loader exists, for example before loadSplashAD or after
            // destroy().
            if (splashLoader != null) {
                splashLoader.showAd(vg);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void showInterstitialAD(Activity ctx) {
        try {
            // Shows only when an interstitial has been loaded and an Activity is given.
            if (interstitialLoader != null && ctx != null) {
                 interstitialLoader.showAd(ctx);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void showRewardVideoAD(Activity context) {
        try {
            // Unlike the interstitial path, only the loader is checked here, and context is passed
            // on as given.
            if (rewardVideoLoader != null) {
                rewardVideoLoader.showRewardVideoAd(context);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void destroy() {
        // Each loader is destroyed and its field cleared, so later win, loss and show calls find
        // nothing to act on. All of this runs inside one try, so a Throwable from one loader skips
        // the loaders after it.
        try {
             if (splashLoader != null) {
                 splashLoader.destroy();
                 splashLoader = null;
             }

             if (interstitialLoader != null) {
                 interstitialLoader.destroy();
                 interstitialLoader = null;
             }

             if (rewardVideoLoader != null) {
                 rewardVideoLoader.destroy();
                 rewardVideoLoader = null;
             }

             if (feedLoader != null) {
                 feedLoader.destroy();
                 feedLoader = null;
             }

             if (nativeLoader != null) {
                 nativeLoader.destroy();
                 nativeLoader = null;
             }

             if (drawLoader != null) {
                 drawLoader.destroy();
                 drawLoader = null;
             }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
