package cn.evvitra.ad.inland.ku;

import android.content.Context;

import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionListener;
import cn.evvitra.ad.inland.base.bid.EvvitraNativesAdVideoListener;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;

/**
 * KU Draw 视频广告加载；视频播放事件交给视频回调
 */
public class DrawAdLoader extends KuAdLoader {
    /**
     * destroy() sets it to null, so check it on every use.
     */
    public EvvitraNativesAdVideoListener videoListener;

    public DrawAdLoader(Context context, EvvitraAdapterADConfig adConfig, EvvitraBiddingActionListener listener,
                        EvvitraNativesAdVideoListener videoListener) {
        super(context, adConfig, listener);
        this.videoListener = videoListener;
    }

    @Override
    public void destroy() {
        // The base clears the bidding listener and the loaded flag first.
        super.destroy();
        videoListener = null;
    }
}
