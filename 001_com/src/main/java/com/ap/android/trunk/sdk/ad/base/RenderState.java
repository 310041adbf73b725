package com.ap.android.trunk.sdk.ad.base;

/**
 * @描述: 渲染状态
 */
public enum RenderState {
    /** 未开始渲染 */
    NO,
    /** 正在渲染 */
    LOADING,
    /** 渲染结束 */
    DONE
}
