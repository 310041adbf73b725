package cn.evvitra.ad.inland.ku;

import android.content.Context;

import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionListener;
import cn.evvitra.ad.inland.base.bid.EvvitraNativeActionListener;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;

/**
 * KU 原生（自渲染）广告加载；原生回调一旦设置，就取代竞价回调
 */
public class NativeAdLoader extends KuAdLoader {
    public NativeAdLoader(Context context, EvvitraAdapterADConfig adConfig, EvvitraBiddingActionListener listener) {
        super(context, adConfig, listener);
    }

    /**
     * Goes through the bidding-listener setter, so the native listener takes the place of the one
     * given to the constructor.
     */
    public void setEvvitraNativeActionListener(EvvitraNativeActionListener l) {
        setEvvitraBiddingActionListener(l);
    }
}
