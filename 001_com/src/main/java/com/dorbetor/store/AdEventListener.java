package com.dorbetor.store;

import com.ubixnow.core.utils.error.ErrorInfo;

/**
 * 广告事件监听器
 */
public interface AdEventListener extends InitMarker {

    /**
     * 广告显示回调
     */
    void onAdShow(AdData ad);

    /**
     * 广告点击回调
     */
    void onAdClick(AdData ad);

    /**
     * 广告关闭回调
     */
    void onAdDismiss(AdData ad);

    /**
     * 广告展示失败回调
     */
    void onShowError(ErrorInfo errorInfo);
}
