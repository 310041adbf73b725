// Stand-in for the Pangle (CSJ) ad SDK (not served by a registry): the reasons a user may give for disliking an ad.
package com.bytedance.sdk.openadsdk;

public interface DislikeInfo {
}
