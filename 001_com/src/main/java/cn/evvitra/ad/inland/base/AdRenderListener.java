package cn.evvitra.ad.inland.base;

import android.view.View;

import cn.evvitra.ad.inland.base.util.config.EvvitraAdBaseError;

/**
 * 广告渲染回调。
 * */
public interface AdRenderListener {
    /**
     * 渲染成功
     */
    void onAdRenderSuccess(View view);

    /**
     * 渲染失败
     */
    void onAdRenderFail(EvvitraAdBaseError error);
}
