// Stand-in for the Pangle (CSJ) ad SDK (not served by a registry): what a load is for.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    UNKNOWN, PRELOAD, LOAD
}
