// Stand-in for the UBiX (ubixnow) ad SDK public API (not served by a registry): the request settings of a paster (in-stream) ad.
package com.ubixnow.adtype.paster.api;

import com.ubixnow.core.common.BaseDevConfig;

public class UMNPasterParams extends BaseDevConfig {
    public int adStyle;
}
