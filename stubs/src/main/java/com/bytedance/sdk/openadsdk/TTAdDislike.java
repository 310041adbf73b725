// Stand-in for the Pangle (CSJ) ad SDK (not served by a registry): the dislike dialog of an ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
    }
}
