// Stand-in for the UBiX (ubixnow) ad SDK public API (not served by a registry): events of a shown paster ad.
package com.ubixnow.adtype.paster.api;

public interface UMNPasterEventListener {
    void onAdExposure();

    void onAdClicked();

    void onAdClose();

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoCompleted();

    void onVideoError();

    void onVideoProgressUpdate(int totalDuration, int position);
}
