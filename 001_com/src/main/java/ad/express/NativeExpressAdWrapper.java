/*
 * Wraps a TTNativeExpressAd and forwards every call except the two setExpressInteractionListener
 * overloads straight to the wrapped ad. Express interaction events instead go through a nested
 * proxy, which is registered as the ad's listener once, at construction. Setting an interaction
 * listener later only changes where the proxy sends events, so the click and show hooks run
 * whatever listener the caller supplies, even when none is set. The proxy passes each event on
 * only when a listener is present, and dismiss reaches only a listener that is an
 * AdInteractionListener.
 */
package ad.express;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.vivo.mobilead.util.q0_2;

import java.util.Map;

public class NativeExpressAdWrapper extends AdWrapperBase<TTNativeExpressAd> implements TTNativeExpressAd {

    /**
     * This is the one listener registered with the wrapped ad, and it is kept for the wrapper's
     * whole life.
     */
    private final InteractionListenerProxy interactionProxy;

    /**
     * positionId and adType go both to the base class and to the proxy, which passes them to the
     * q0_2 calls on click and show.
     */
    public NativeExpressAdWrapper(TTNativeExpressAd base, String positionId, int adType) {
        super(base, positionId, adType);
        interactionProxy = new InteractionListenerProxy(positionId, adType);

        // The ad always reports to the proxy; listeners set later are forwarded through it.
        ad.setExpressInteractionListener(interactionProxy);
    }

    @Override
    public void destroy() {
        ad.destroy();
    }

    @Override
    public TTAdDislike getDislikeDialog(Activity activity) {
        return ad.getDislikeDialog(activity);
    }

    @Override
    public DislikeInfo getDislikeInfo() {
        return ad.getDislikeInfo();
    }

    @Override
    public View getExpressAdView() {
        return ad.getExpressAdView();
    }

    @Override
    public int getImageMode() {
        return ad.getImageMode();
    }

    @Override
    public int getInteractionType() {
        return ad.getInteractionType();
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return ad.getMediaExtraInfo();
    }

    @Override
    public void render() {
        ad.render();
    }

    @Override
    public void setCanInterruptVideoPlay(boolean canInterrupt) {
        ad.setCanInterruptVideoPlay(canInterrupt);
    }

    @Override
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        ad.setDislikeCallback(activity, callback);
    }

    @Override
    public void setDislikeDialog(TTDislikeDialogAbstract dislikeDialog) {
        ad.setDislikeDialog(dislikeDialog);
    }

    @Override
    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        ad.setDownloadListener(downloadListener);
    }

    /**
     * Nothing is registered again on the wrapped ad here; only the proxy's downstream target
     * changes.
     */
    @Override
    public void setExpressInteractionListener(ExpressAdInteractionListener expressListener) {
        interactionProxy.setListener(expressListener);
    }

    @Override
    public void setSlideIntervalTime(int intervalTime) {
        ad.setSlideIntervalTime(intervalTime);
    }

    @Override
    public void setVideoAdListener(ExpressVideoAdListener videoAdListener) {
        ad.setVideoAdListener(videoAdListener);
    }

    @Override
    public void showInteractionExpressAd(Activity activity) {
        ad.showInteractionExpressAd(activity);
    }

    /**
     * This sets the same target as the other overload; passing an AdInteractionListener is what
     * lets onAdDismiss reach it.
     */
    @Override
    public void setExpressInteractionListener(AdInteractionListener adInteractionListener) {
        interactionProxy.setListener(adInteractionListener);
    }

    /**
     * This is the listener the ad actually calls, and it holds the caller's listener through
     * ListenerHolder.
     */
    static class InteractionListenerProxy extends ListenerHolder<ExpressAdInteractionListener> implements AdInteractionListener {

        public InteractionListenerProxy(String positionId, int adType) {
            super(positionId, adType);
        }

        @Override
        public void onAdClicked(View view, int type) {
            // This runs before the null check, so it happens on every click even when no listener
            // is set.
            q0_2.a(positionId, adType);
            if (listener != null) {
                listener.onAdClicked(view, type);
            }
        }

        @Override
        public void onAdShow(View view, int type) {
            // Like the click hook, this runs before the null check, on every show.
            q0_2.b(positionId, adType);

            if (listener != null) {
                listener.onAdShow(view, type);
            }
        }

        /**
         * Render results are only forwarded, with no q0_2 call, unlike click and show.
         */
        @Override
        public void onRenderFail(View view, String s, int i) {
            if (listener != null) {
                listener.onRenderFail(view, s, i);
            }
        }

        @Override
        public void onRenderSuccess(View view, float v, float v1) {
            if (listener != null) {
                listener.onRenderSuccess(view, v, v1);
            }
        }

        @Override
        public void onAdDismiss() {
            // instanceof is false for null, so this single check also covers the case where no
            // listener is set.
            if (listener instanceof AdInteractionListener) {
                ((AdInteractionListener) listener).onAdDismiss();
            }
        }
    }
}
