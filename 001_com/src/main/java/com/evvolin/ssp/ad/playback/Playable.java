/*
 * Lets PlaybackManager ask whether an item should play, then resume or pause it.
 */
package com.evvolin.ssp.ad.playback;

public interface Playable {

    boolean playable();

    void playableResume();

    void playablePause();

}
