package cn.evvitra.ad.inland.ku;

import android.content.Context;

import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionListener;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;

/**
 * KU 信息流（模板）广告加载
 */
public class FeedAdLoader extends KuAdLoader {
    public FeedAdLoader(Context context, EvvitraAdapterADConfig adConfig, EvvitraBiddingActionListener listener) {
        super(context, adConfig, listener);
    }
}
