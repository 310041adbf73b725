// Stand-in for the UBiX (ubixnow) ad SDK public API (not served by a registry): the result of a paster ad load.
package com.ubixnow.adtype.paster.api;

import com.ubixnow.core.api.UMNError;

import java.util.List;

public interface UMNPasterListener {
    void onLoaded(List<UMNPasterAdBean> ads);

    void onError(UMNError error);
}
