/*
 * The bid price read and the auction win/loss reports that a network adapter offers its bidding
 * flow.
 */
package com.galtedor.adsdk.ext.base;

public interface AdapterBaseInterface {
    // 获取bid的price
    int getBidPrice();

    // 上报竞败
    void sendLossNotification(int p, int r);

    // 上报竞胜
    void sendWinNotification(int p);

    // 上报竞败
    void reportBidFail();
}
