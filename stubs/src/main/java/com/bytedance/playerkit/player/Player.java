// Stand-in for the Volcengine PlayerKit (not served by a registry): a player.
package com.bytedance.playerkit.player;

public interface Player {
    void start();

    void pause();

    boolean isPlaying();

    boolean isPaused();

    boolean isCompleted();

    boolean isLooping();

    boolean isInPlaybackState();

    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();
}
