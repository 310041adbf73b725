package com.galtedor.adsdk.video;

import android.app.Activity;
import android.view.ViewGroup;

import com.galtedor.adsdk.player.VideoListener;

/**
 * Plays a reward ad's video in a container of the reward screen, with the SDK's VideoPlayer and
 * its control view, and passes the playback events on to a {@link VideoListener}.
 */
public class RewardVideoPlayer {
    private final VideoListener listener;
    private VideoPlayer videoPlayer;
    private VideoControlView controlView;
    private boolean muted;

    public RewardVideoPlayer(VideoListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when any argument is null or the ad has no video, so no player is built and
     * stop or release stay no-ops.
     */
    public void setup(RewardVideoAdData adData, Activity activity, ViewGroup container) {
        if (adData == null || activity == null || container == null || !adData.isVideo()) {
            return;
        }
        VideoInfo info = VideoInfo.builder().setUrl(adData.video_url).setPlayable(true).build();
        info.setCoverUrl(adData.cover_url);
        // A mute set before setup reaches the player through the video info; after setup, setMute
        // passes it to the control view.
        info.setMuted(muted);
        controlView = new VideoControlView(activity);
        controlView.init(activity);
        videoPlayer = new VideoPlayer(activity);
        videoPlayer.setVideoContent(controlView);
        videoPlayer.setOnMediaPlayerListener(new MediaPlayListener() {
            @Override
            public void onVideoPrepared() {
                if (listener != null) {
                    listener.onPrepared();
                }
            }

            @Override
            public void onVideoStart() {
                if (listener != null) {
                    listener.onVideoStart();
                }
            }

            @Override
            public void onVideoEnd() {
                if (listener != null) {
                    listener.onVideoEnd();
                }
            }

            @Override
            public void onProgress(long current, long total) {
                if (listener != null) {
                    listener.onVideoProgress(total, current);
                }
            }
        });
        // Whatever the container held before is dropped, so the player is its only child.
        container.removeAllViews();
        container.addView(videoPlayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Passes the container's size as it is at this moment; before the container is laid out,
        // both are 0.
        controlView.bindVideoInfo(info, container.getWidth(), container.getHeight());
        videoPlayer.setAutoPlay(true);
        videoPlayer.attachToControl();
    }

    /**
     * Remembered for the next setup, and passed on at once when a control view exists.
     */
    public void setMute(boolean mute) {
        muted = mute;
        if (controlView != null) {
            controlView.setMute(mute);
        }
    }

    public void stop() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    /**
     * Nulls the player, so later stop and release calls do nothing until setup runs again.
     */
    public void release() {
        if (videoPlayer != null) {
            videoPlayer.release(true);
            videoPlayer = null;
        }
    }
}
