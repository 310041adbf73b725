// Stand-in for the UBiX (ubixnow) ad SDK public API (not served by a registry): the base of a native network adapter.
package com.ubixnow.adtype.nativead.custom;

public abstract class UMNCustomNativeAdapter {
    public abstract boolean isValid();
}
