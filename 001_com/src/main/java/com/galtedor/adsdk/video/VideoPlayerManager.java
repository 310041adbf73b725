package com.galtedor.adsdk.video;

/**
 * Tracks the single VideoPlayer that owns playback, created lazily on first use.
 */
public class VideoPlayerManager {
    private static VideoPlayerManager instance;
    private VideoPlayer videoPlayerView;

    public static VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }

        return instance;
    }

    public VideoPlayer getVideoPlayer() {
        return videoPlayerView;
    }

    public void setVideoPlayer(VideoPlayer playerView) {
        videoPlayerView = playerView;
    }

    /**
     * release(false) frees the player's resources but keeps it registered. release(true) also
     * drops its audio focus and unregisters it.
     */
    public void release(boolean isAll) {
        if (videoPlayerView != null) {
            try {
                VideoPlayer player = videoPlayerView;
                player.release(isAll);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isAll) {
                videoPlayerView = null;
            }
        }

    }

    public void releaseAll() {
        release(true);
    }
}
