package cn.evvitra.ad.inland.base.init;

/**
 * 媒体（广告平台）初始化结果回调
 */
public interface EvvitraMediaInitCallback {
    void onSuccess();

    /**
     * The failure comes only as a message string, with no code.
     */
    void onFail(String error);
}
