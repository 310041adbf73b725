/*
 * Declares one setter through which an implementer receives an AdDispatchListener.
 */
package com.dorbetor.store;

/**
 * 广告分发监听设置接口
 */
public interface AdDispatchHost {
    void setDispatchListener(AdDispatchListener listener);
}
