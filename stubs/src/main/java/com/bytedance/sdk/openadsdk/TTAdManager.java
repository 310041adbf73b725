// Stand-in for the Pangle (CSJ) ad SDK (not served by a registry): the SDK's manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
