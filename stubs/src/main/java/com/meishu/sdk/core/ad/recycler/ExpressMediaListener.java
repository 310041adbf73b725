// Stand-in for the Meishu ad SDK (not served by a registry): events of a template feed ad video.
package com.meishu.sdk.core.ad.recycler;

public interface ExpressMediaListener {
    void onVideoLoaded();

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoCompleted();

    void onVideoError(int error, String msg);
}
