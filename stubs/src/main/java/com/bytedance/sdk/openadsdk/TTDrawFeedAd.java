// Stand-in for the Pangle (CSJ) ad SDK (not served by a registry): a full-screen feed ad. None is ever loaded here.
package com.bytedance.sdk.openadsdk;

public interface TTDrawFeedAd extends TTFeedAd {
}
