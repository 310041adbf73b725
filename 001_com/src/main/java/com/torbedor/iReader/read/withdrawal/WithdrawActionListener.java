package com.torbedor.iReader.read.withdrawal;

/** Buttons of the withdraw layout: 1 WeChat, 2 Alipay, 3 confirm / close. */
public interface WithdrawActionListener {
    /**
     * action is one of WithdrawCashLayout.ACTION_WECHAT, ACTION_ALIPAY or ACTION_CONFIRM.
     */
    void onWithdrawClick(int action);
}
