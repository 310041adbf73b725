// Stand-in for the UBiX (ubixnow) ad SDK public API (not served by a registry): the request settings of a native ad.
package com.ubixnow.adtype.nativead.api;

import com.ubixnow.core.common.BaseDevConfig;

public class UMNNativeParams extends BaseDevConfig {
    public int adStyle;
}
