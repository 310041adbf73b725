package com.torbedor.iReader.account;

/**
 * 实现该接口，有利于及时中断流程
 */
public interface LoginStateCallback {

    /**
     * 请求之前，调用本方法。
     * 如果返回true，则继续执行。
     * 如果返回false，则不再执行。
     *
     * @return true表示有效，false表示无效。
     */
    boolean isValid();

    /**
     * 无效化自身
     */
    void invalidate();
}
