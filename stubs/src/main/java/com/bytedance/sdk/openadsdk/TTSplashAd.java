// Stand-in for the Pangle (CSJ) ad SDK (not served by a registry): an older-style splash ad. None is ever loaded here.
package com.bytedance.sdk.openadsdk;

public interface TTSplashAd {
}
