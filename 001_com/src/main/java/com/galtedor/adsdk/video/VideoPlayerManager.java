package com.galtedor.adsdk.video;

import android.media.MediaPlayer;
import android.view.Surface;

import com.galtedor.adsdk.base.BaseAdData;
import com.galtedor.adsdk.base.TrackEvent;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.comm.TrackManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the single VideoPlayer that owns playback, created lazily on first use. It also plays the
 * video of the full-screen video ad (MHFullVideoActivity): {@link #prepare} takes the ad and loads
 * its video, the activity hands over its surface, and the ad's tracking links are called at the
 * video's start, quartiles and end and on click, skip and close.
 */
public class VideoPlayerManager {
    private static final String TAG = "VideoPlayerManager";
    private static VideoPlayerManager instance;
    private VideoPlayer videoPlayerView;

    private BaseAdData adData;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private boolean muted;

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

    /** false pauses the registered player (the screen went to its end card), true resumes it. */
    public void setActive(boolean active) {
        VideoPlayer player = videoPlayerView;
        if (player == null) {
            return;
        }
        if (active) {
            player.resumePlayback();
        } else {
            player.pauseIfPlaying();
        }
    }

    /** The ad whose video plays in the full-screen video ad, or null before {@link #prepare}. */
    public BaseAdData getAdData() {
        return adData;
    }

    /** Takes the ad and starts loading its video; it plays once a surface is set and resume runs. */
    public synchronized void prepare(BaseAdData data) {
        stop();
        adData = data;
        if (data == null || data.video_url == null || data.video_url.isEmpty()) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(data.video_url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    synchronized (VideoPlayerManager.this) {
                        prepared = true;
                        applyVolume();
                        if (playWhenReady) {
                            mp.start();
                        }
                    }
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtil.e(TAG, "prepare", e);
            releasePlayer();
        }
    }

    public synchronized void setSurface(Surface surface) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setSurface(surface);
            } catch (Exception e) {
                LogUtil.e(TAG, "setSurface", e);
            }
        }
    }

    public synchronized void resume() {
        playWhenReady = true;
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public synchronized void pause() {
        playWhenReady = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Ends the video and frees the player; the ad data stays for the end card. */
    public synchronized void stop() {
        playWhenReady = false;
        releasePlayer();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
        prepared = false;
    }

    /** The video's length in milliseconds, 0 until it is loaded. */
    public synchronized int getDuration() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getDuration();
        }
        return adData != null ? adData.duration : 0;
    }

    public synchronized int getVideoWidth() {
        return mediaPlayer != null && prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    public synchronized int getVideoHeight() {
        return mediaPlayer != null && prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    public synchronized void mute() {
        muted = true;
        applyVolume();
    }

    public synchronized void unmute() {
        muted = false;
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer != null && prepared) {
            float v = muted ? 0f : 1f;
            mediaPlayer.setVolume(v, v);
        }
    }

    public void reportVideoStart() {
        track("video_start", null);
    }

    public void reportFirstQuartile() {
        track("video_first_quartile", null);
    }

    public void reportMidpoint() {
        track("video_midpoint", null);
    }

    public void reportThirdQuartile() {
        track("video_third_quartile", null);
    }

    public void reportVideoComplete() {
        track("video_complete", null);
    }

    public void reportSkip() {
        track("video_skip", null);
    }

    public void reportClose() {
        track("video_close", null);
    }

    /** The click, with where the finger went down and came up. */
    public void reportClick(int downX, int downY, int upX, int upY) {
        Map<String, String> macros = new HashMap<>();
        macros.put("__DOWN_X__", String.valueOf(downX));
        macros.put("__DOWN_Y__", String.valueOf(downY));
        macros.put("__UP_X__", String.valueOf(upX));
        macros.put("__UP_Y__", String.valueOf(upY));
        track("click", macros);
    }

    private void track(String event, Map<String, String> macros) {
        BaseAdData data = adData;
        if (data != null) {
            TrackManager.getInstance().report(new TrackEvent(event, data.getTrackUrls(event), macros));
        }
    }
}
