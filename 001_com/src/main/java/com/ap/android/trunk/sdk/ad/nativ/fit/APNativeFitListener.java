/*
 * Receives ad-loading outcomes from APNativeBase. Fill, serve, load success and failure all pass
 * the ad, while a request failure passes only the reason.
 */
package com.ap.android.trunk.sdk.ad.nativ.fit;

import java.io.Serializable;

public interface APNativeFitListener extends Serializable {
    /**
     * 广告被填充回调
     */
    public void onFill(APNativeBase ad);

    /**
     * 广告下发回调
     */
    public void onAdServe(APNativeBase ad);

    /**
     * 广告加载失败
     */
    public void onFail(APNativeBase ad, String reason);

    /**
     * 广告请求失败
     */
    public void onRequestFail(String reason);

    /**
     * 广告素材加载成功
     */
    public void onLoadSuccess(APNativeBase ad);
}
