package cn.evvitra.ad.inland.base.bid;

/**
 * 原生（自渲染）广告回调
 */
public interface EvvitraNativeActionListener extends EvvitraBiddingActionListener {
}
