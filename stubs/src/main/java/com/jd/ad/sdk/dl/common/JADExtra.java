// Stand-in for the JD (JADYun) ad SDK (not served by a registry): the bidding facts of a loaded ad.
package com.jd.ad.sdk.dl.common;

public class JADExtra {
    private final int price;

    public JADExtra(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }
}
