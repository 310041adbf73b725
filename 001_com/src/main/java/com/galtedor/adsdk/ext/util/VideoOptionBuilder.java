package com.galtedor.adsdk.ext.util;

import com.qq.e.ads.cfg.VideoOption;

/**
 * GDT video options for an interstitial: sound as muted says, playing by itself on any network
 * when autoPlay is set (policy 1), else only on Wi-Fi (policy 0).
 */
public class VideoOptionBuilder {

    public static VideoOption build(boolean muted, boolean autoPlay) {
        // muted applies both in the ad and on its detail page, so the sound state stays the same
        // when the page opens.
        return new VideoOption.Builder()
                .setAutoPlayPolicy(autoPlay ? 1 : 0)
                .setAutoPlayMuted(muted)
                .setDetailPageMuted(muted)
                .build();
    }
}
