// Stand-in for the UBiX (ubixnow) ad SDK public API (not served by a registry): a paster ad of a network.
package com.ubixnow.adtype.paster.custom;

public abstract class UMNCustomPasterAd {
    public abstract int getAdsBidPrice();
}
