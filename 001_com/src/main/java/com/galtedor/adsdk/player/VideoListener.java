package com.galtedor.adsdk.player;

/** What the reward video's player tells its screen; times are in milliseconds. */
public interface VideoListener {
    void onPrepared();

    void onVideoStart();

    /**
     * position is how far playback is within duration.
     */
    void onVideoProgress(long duration, long position);

    void onVideoEnd();

    void onVideoError(String errorCode, Exception e);
}
