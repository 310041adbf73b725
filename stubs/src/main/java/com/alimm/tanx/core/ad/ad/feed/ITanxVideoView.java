// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): the video player view of a feed ad.
package com.alimm.tanx.core.ad.ad.feed;

import android.view.View;

public interface ITanxVideoView {
    View getVideoAdView(ITanxFeedVideoAdListener listener);

    void play();

    void mute();

    void resumeVolume();

    boolean isMute();
}
