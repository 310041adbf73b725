/*
 * Plays one video with MediaPlayer onto a TextureView inside a FrameLayout and reports an integer
 * play state to an attached BaseVideoControl. Setup runs in order: setVideoSize builds the cover
 * image and containers, then setVideoContent adds the control and calls attachToControl.
 * attachToControl stops the player VideoPlayerManager held, registers this view there, and creates
 * the audio manager, MediaPlayer and texture view. When the texture becomes available,
 * prepareSource loads the URL from the control's VideoInfo. The MediaPlayer callbacks then move
 * currStatus, which pauseIfPlaying, resumePlayback and window-focus changes read and update.
 * Replays after completion, an error or a restart request reset the player in a background
 * AsyncTask and re-prepare it on the main thread afterwards.
 */
package com.galtedor.adsdk.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.R;
import com.galtedor.adsdk.comm.AdDialogPolicy;
import com.galtedor.adsdk.comm.AudioFocusHelper;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.comm.DisplayConfig;
import com.galtedor.adsdk.video.view.BaseVideoControl;
import com.galtedor.adsdk.video.view.CenterCropTextureView;

public class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener
        , MediaPlayer.OnPreparedListener
        , MediaPlayer.OnVideoSizeChangedListener
        , MediaPlayer.OnCompletionListener
        , MediaPlayer.OnErrorListener
        , MediaPlayer.OnInfoListener
        , MediaPlayer.OnBufferingUpdateListener {
    private static final String logTag = GaltedorSDK.TAG + "MhVideo";
    private CenterCropTextureView textureView;
    private AudioManager mhAudioManager;
    private BaseVideoControl videoControl;
    private SurfaceTexture surfaceTexture;
    private MediaPlayer mhMediaPlayer;
    private ConstraintLayout videoContainer;
    private FrameLayout mhContainerVideo;
    private ImageView coverImage;
    private Surface surface;
    private AudioFocusHelper mhAudioFocusHelper;
    /**
     * When true, audio focus is requested and abandoned through the helper; setAutoPlay is its
     * only setter.
     */
    private boolean autoFoucus = true;
    /**
     * Latest percent from onBufferingUpdate, returned as is by getBufferPercentage.
     */
    private int bufferPercentage;
    // 0 空闲, 1 准备中, 2 已准备, 3 播放中, 4 暂停, 5 缓冲(播放), 6 缓冲(暂停), 7 完成, -1 错误, 10/11 重新准备
    private int currStatus = 0;
    /**
     * Set to 8 at start and in release, and only read back through getCurrModeStatus.
     */
    private int currMode = 8;
    /**
     * Size given to setVideoSize, which getMyLayoutParams uses to pick a ratio-bound or full-size
     * layout; onVideoSizeChanged reads the player's size into locals and leaves these fields
     * unchanged.
     */
    private int videoW;
    private int videoH;
    private Context context;
    private MediaPlayListener mhMediaPlayListener;
    /**
     * Registered in initMediaPlayer; a completed seek changes no state.
     */
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
        }
    };

    public VideoPlayer(Context context) {
        this(context, null, 0);
    }

    /**
     * Kept for building child views later in setVideoSize and initTextureView.
     */
    public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The helper is released only when autoFoucus is set, while the direct AudioManager call runs
     * either way; any exception, including one from a null manager, is only logged.
     */
    private void abandonAudioFocus() {
        try {
            if (autoFoucus && mhAudioFocusHelper != null) {
                LogUtil.info(logTag, "abandonAudioFocus");
                mhAudioFocusHelper.abandonFocus();
            }
            mhAudioManager.abandonAudioFocus(null);
        } catch (Exception e) {
            LogUtil.error(logTag, "abandonAudioFocus Exception", e);
        }
    }

    /**
     * Gains run from 0 to 1 for each channel; the call does nothing before the player exists, and
     * a failure is only printed.
     */
    private void setVolumeLevel(float leftVolume, float rightVolume) {
        try {
            if (this.mhMediaPlayer != null)
                this.mhMediaPlayer.setVolume(leftVolume, rightVolume);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handed to AudioFocusHelper in initAudioManager. Focus changes only set the volume and never
     * pause: a gain restores 1.0 unless the control is muted, any loss sets 0, and a duckable loss
     * lowers an unmuted video to 0.1. Without a control the volume is left as it was.
     */
    private AudioManager.OnAudioFocusChangeListener audioListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            try {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        LogUtil.info(logTag, "获得焦点");
                        if (videoControl == null) {
                            return;
                        }
                        if (!videoControl.isMuted()) {
                            LogUtil.info(logTag, "get focus setVolume open");
                            setVolumeLevel(1.0F, 1.0F);
                        } else {
                            LogUtil.warn(logTag, "get focus setVolume close ,mute=" + videoControl.isMuted() + " not need volume");
                            // A muted control stays silent even when focus returns.
                            setVolumeLevel(0, 0);
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        LogUtil.info(logTag, "焦点丢失");
                        if (videoControl == null) {
                            return;
                        }
                        if (!videoControl.isMuted()) {
                            LogUtil.info(logTag, "loss focus setVolume close ,mute=" + videoControl.isMuted());
                            setVolumeLevel(0, 0);
                        } else {
                            LogUtil.warn(logTag, "loss focus setVolume close ,mute=" + videoControl.isMuted() + " not need volume");
                            setVolumeLevel(0, 0);
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        LogUtil.info(logTag, "此时需降低音量");
                        if (videoControl == null) {
                            return;
                        }
                        // A muted control is left at its current volume.
                        if (!videoControl.isMuted()) {
                            //AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK为短暂丢失，此时需要降低音量
                            setVolumeLevel(0.1f, 0.1f);
                        }
                        break;
                }
            } catch (Exception e) {
            }

        }
    };

    /**
     * Loads the control's URL into a player that must be idle (new or just reset), renders it to a
     * new Surface over the texture and starts an async prepare that ends in onPrepared. Status 1
     * is set only if every step succeeds; on any exception the stack trace is printed and the
     * status stays as it was. Callers that restart playback overwrite the 1 with 10 or 11 right
     * after this returns.
     */
    private void prepareSource(SurfaceTexture texture) {
        try {
            mhMediaPlayer.setDataSource(videoControl.getInfo().getUrl());
            surface = new Surface(texture);
            mhMediaPlayer.setSurface(surface);
            mhMediaPlayer.prepareAsync();
            // Passes the control's own mute flag back to it once the source is set.
            videoControl.setMute(videoControl.isMuted());
            currStatus = 1;
            videoControl.onPlayStateChanged(currStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * videoContainer exists only after setVideoSize, so that method must run first.
     */
    private void addVideoControl() {
        videoContainer.addView(videoControl, getMyLayoutParams());
    }

    private void addPlayerContainer() {
        videoContainer.addView(mhContainerVideo, getMyLayoutParams());
    }

    /**
     * Removing first lets a repeat call re-add the texture view instead of failing in addView
     * because the view already has this parent.
     */
    private void attachTextureView() {
        try {
            mhContainerVideo.removeView(textureView);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
            mhContainerVideo.addView(textureView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once per AudioManager and requests focus right away; release(true) clears the manager,
     * so the next attachToControl requests focus again.
     */
    private void initAudioManager() {
        if (mhAudioManager == null) {
            try {
                mhAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                mhAudioFocusHelper = new AudioFocusHelper(audioListener, mhAudioManager);
                requestAudioFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the player once; release nulls it, so the next attachToControl builds a fresh one.
     * This view listens for the prepare, size, completion, error, info and buffering events that
     * drive currStatus.
     */
    private void initMediaPlayer() {
        if (mhMediaPlayer == null) {
            try {
                mhMediaPlayer = new MediaPlayer();
                mhMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mhMediaPlayer.setScreenOnWhilePlaying(true);
                mhMediaPlayer.setOnPreparedListener(this);
                //视频大小监听
                mhMediaPlayer.setOnVideoSizeChangedListener(this);
                //播放完成监听
                mhMediaPlayer.setOnCompletionListener(this);
                //错误监听
                mhMediaPlayer.setOnErrorListener(this);
                //缓冲监听
                mhMediaPlayer.setOnInfoListener(this);
                //监听缓冲进度
                mhMediaPlayer.setOnBufferingUpdateListener(this);
                //监听播放seek是否完成
                mhMediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A landscape video (both sides known and width greater) gets full width, with its height
     * taken from dimensionRatio. It is pinned to all four parent edges (0 is the parent id), so it
     * is centred vertically. For example, 1920 by 1080 in a 1080-pixel-wide container gives about
     * 607 pixels of height. A portrait, square or unknown size fills the parent.
     */
    private ConstraintLayout.LayoutParams getMyLayoutParams() {
        ConstraintLayout.LayoutParams params;
        if (this.videoW != 0 && this.videoH != 0 && this.videoW > this.videoH) {
            params = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
            params.topToTop = 0;
            params.bottomToBottom = 0;
            params.leftToLeft = 0;
            params.rightToRight = 0;
            params.dimensionRatio = this.videoW + ":" + this.videoH;
        } else {
            params = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.topToTop = 0;
            params.bottomToBottom = 0;
            params.leftToLeft = 0;
            params.rightToRight = 0;
        }
        return params;
    }

    /**
     * Made once; its listener callbacks below start preparation when the surface appears.
     */
    private void initTextureView() {
        if (textureView == null) {
            textureView = new CenterCropTextureView(context);
            textureView.setSurfaceTextureListener(this);
        }
    }

    /**
     * Skipped entirely when autoFoucus is false; a missing helper is only logged.
     */
    private void requestAudioFocus() {
        try {
            if (autoFoucus) {
                if (mhAudioFocusHelper != null) {
                    LogUtil.info(logTag, "requestAudioFocus");
                    mhAudioFocusHelper.requestFocus();
                } else {
                    LogUtil.warn(logTag, "mhAudioFocusHelper = null");
                }
            }
        } catch (Exception e) {
            LogUtil.error(logTag, "requestAudioFocus Exception", e);
        }
    }

    /**
     * Used when focus returns after completion: the control is asked to seek to its end rather
     * than replay, and failures are ignored.
     */
    private void resumeAfterFocus() {
        try {
            if (videoControl != null) {
                videoControl.seekToEnd();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置播放view大小
     */
    public void setVideoSize(int width, int height) {
        // Must precede setVideoContent and setCoverBackground, which use the containers made here.
        // The cover image is added first so the video container draws over it, and the player
        // frame goes inside that container.
        this.videoW = width;
        this.videoH = height;
        videoContainer = new ConstraintLayout(context);
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams imgLaParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(coverImage, imgLaParams);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(videoContainer, layoutParams);

        mhContainerVideo = new FrameLayout(context);
        addPlayerContainer();
    }

    /**
     * 设置背景
     */
    public void setCoverBackground(String url, int width, int height) {
        // Chooses from the size passed in, not the video's. Height not above width, or either side
        // 0, gives the blurred drawable (1280 by 720, for example), while 720 by 1280 gives black.
        // Before setVideoSize the container is null and the call does nothing.
        try {
            if (width == 0 || height == 0 || height <= width) {
                videoContainer.setBackgroundResource(R.drawable.mh_blur_img_bg);
            } else {
                videoContainer.setBackgroundColor(Color.BLACK);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only switches audio-focus handling; whether onPrepared starts playback does not depend on
     * it.
     */
    public void setAutoPlay(boolean autoPlay) {
        autoFoucus = autoPlay;
    }

    /**
     * 设置音频播放
     *
     * @param isMute
     * @param isRepeat
     */
    public void setMuted(boolean isMute, boolean isRepeat) {
        // Sets the player volume directly to 0 or 1 and does not update the control's mute flag;
        // before the player exists nothing happens.
        try {
            if (mhMediaPlayer != null) {
                if (isMute) {
                    mhMediaPlayer.setVolume(0, 0);
                } else {
                    mhMediaPlayer.setVolume(1, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 快进滚动条
     *
     * @param position 进度
     */
    public void seekTo(int position) {
        // Position is in milliseconds, as MediaPlayer takes it; with no player, or in a state
        // where seeking throws, the call does nothing.
        try {
            if (mhMediaPlayer != null) {
                mhMediaPlayer.seekTo(position);
            }
        } catch (Exception e) {
        }
    }

    /**
     * @param isAll 是否同时放弃音频焦点
     */
    public void release(boolean isAll) {
        // The player is released before its Surface and SurfaceTexture, so the surface is no
        // longer in use when freed. Clearing surfaceTexture makes the next
        // onSurfaceTextureAvailable prepare again, and status 0 lets attachToControl rebuild the
        // player. With isAll false, audio focus and the audio manager are kept.
        if (isAll && mhAudioManager != null) {
            abandonAudioFocus();
            mhAudioManager = null;
        }

        if (mhMediaPlayer != null) {
            try {
                mhMediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mhMediaPlayer = null;
        }

        try {
            // mhContainerVideo is null if setVideoSize never ran, and the catch covers that case.
            mhContainerVideo.removeView(textureView);
        } catch (Exception e) {
        }
        if (surface != null) {
            try {
                surface.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            surface = null;
        }
        if (surfaceTexture != null) {
            try {
                surfaceTexture.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            surfaceTexture = null;
        }

        currMode = 8;
        currStatus = 0;
        try {
            if (videoControl != null) {
                videoControl.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public int getCurrModeStatus() {
        return currMode;
    }

    /**
     * Codes are as listed at currStatus.
     */
    public int getCurrStatus() {
        return currStatus;
    }

    /**
     * Returns 0 with no player, or when the player's state makes the call throw.
     */
    public int getCurrentPosition() {
        try {
            if (mhMediaPlayer != null) {
                return mhMediaPlayer.getCurrentPosition();
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Milliseconds; 0 with no player or when the call throws, and MediaPlayer can report -1 while
     * the length is unknown.
     */
    public int getDuration() {
        try {
            if (mhMediaPlayer != null) {
                return mhMediaPlayer.getDuration();
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Music stream maximum; 0 before attachToControl creates the audio manager or after
     * release(true).
     */
    public int getMaxVolume() {
        return mhAudioManager != null ? mhAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    public BaseVideoControl getVideoControl() {
        return videoControl;
    }

    public int getVolume() {
        try {
            return this.mhAudioManager != null ? this.mhAudioManager.getStreamVolume(3) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    // *********视频播放器生命周期控制代码--start**************

    public void pauseIfPlaying() {
        // Prepared (2), playing (3) or completed (7) become paused (4), and buffering while
        // playing (5) becomes buffering while paused (6); other states are untouched. The status
        // changes even if pause throws. The second check cannot fire after the first, since the
        // first leaves 4.
        if (currStatus == 3 || currStatus == 2 || currStatus == 7) {
            try {
                mhMediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
            currStatus = 4;

            try {
                videoControl.onPlayStateChanged(currStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (currStatus == 5) {
            try {
                mhMediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
            currStatus = 6;

            try {
                videoControl.onPlayStateChanged(currStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the player and leaves currStatus and the control as they are.
     */
    public void startPlayback() {
        try {
            mhMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full release, audio focus included.
     */
    public void stop() {
        release(true);
    }

    // *********** 视频播放器生命周期控制代码--END ************

    public void resumePlayback() {
        // Chooses by status. 2 or 4 start and become 3, and 6 starts and becomes 5. 7 and -1 reset
        // the player in the background, re-prepare and mark 10. 1, 5, 10 and 11 are left alone as
        // already loading or buffering. Every other status, 0 and 3 included, also resets and
        // re-prepares but marks 11. A failed start in the first group ends the call.
        if (mhMediaPlayer == null) {
            return;
        }
        try {
            if (currStatus == 2) {
                mhMediaPlayer.start();
                currStatus = 3;
                videoControl.onPlayStateChanged(currStatus);
                return;
            }
            if (currStatus == 4) {
                mhMediaPlayer.start();
                currStatus = 3;
                videoControl.onPlayStateChanged(currStatus);
                return;
            }
            if (currStatus == 6) {
                mhMediaPlayer.start();
                currStatus = 5;
                videoControl.onPlayStateChanged(currStatus);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            //播放完成后重新prepare，先reset播放器
            if (currStatus == 7) {
                // reset() runs off the main thread and the runnable runs on the main thread
                // afterwards. There prepareSource sets 1 and this overwrites it with 10 before
                // onPrepared can run, so onPrepared sees 10 as a replay request.
                new VideoResetAsyncTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (surfaceTexture != null) {
                                prepareSource(surfaceTexture);
                            }
                            currStatus = 10;
                            videoControl.onPlayStateChanged(currStatus);
                        } catch (Exception e) {
                        }
                    }
                }).execute(mhMediaPlayer);
                return;
            }
            //播放错误后重新prepare
            if (currStatus == -1) {
                new VideoResetAsyncTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            prepareSource(surfaceTexture);
                            currStatus = 10;
                            videoControl.onPlayStateChanged(currStatus);
                        } catch (Exception e) {
                        }
                    }
                }).execute(mhMediaPlayer);
                return;
            }
        } catch (Exception e) {
            return;
        }
        if (currStatus == 1 || currStatus == 5 || currStatus == 10 || currStatus == 11) {
            return;
        }
        try {
            // Status 11 makes onError ignore failures of this prepare and keep the status at 11,
            // which later calls to this method also skip.
            new VideoResetAsyncTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        prepareSource(surfaceTexture);
                        currStatus = 11;
                        videoControl.onPlayStateChanged(currStatus);
                    } catch (Exception e) {
                    }
                }
            }).execute(mhMediaPlayer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only at status 0, so a player in the middle of playback is not rebuilt. It stops
     * whatever player VideoPlayerManager holds, possibly this one, then registers this view so
     * only one is current. It creates the player before the texture view because the texture
     * callbacks use the player.
     */
    public void attachToControl() {
        try {
            if (currStatus == 0) {
                if (VideoPlayerManager.getInstance().getVideoPlayer() != null) {
                    VideoPlayerManager.getInstance().getVideoPlayer().pauseIfPlaying();
                    VideoPlayerManager.getInstance().getVideoPlayer().stop();
                }
                VideoPlayerManager.getInstance().setVideoPlayer(this);
                initAudioManager();
                initMediaPlayer();
                initTextureView();
                attachTextureView();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        this.bufferPercentage = percent;
    }

    /**
     * Status 7 lets resumePlayback replay and makes a returning window focus call
     * resumeAfterFocus; keep-screen-on is cleared since nothing is playing. A control must be
     * attached.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtil.info("MHRV", "mhvideo onCompletion");
        currStatus = 7;
        if (mhMediaPlayListener != null) {
            mhMediaPlayListener.onVideoEnd();
            LogUtil.info("MHRV", "mhvideo onVideoEnd");
        }
        videoControl.onPlayStateChanged(currStatus);
        videoContainer.setKeepScreenOn(false);
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion. Errors during a status-11 re-prepare are ignored; otherwise status -1 lets
     * resumePlayback retry.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (currStatus == 11) {
            return true;
        } else {
            currStatus = -1;
            videoControl.onPlayStateChanged(currStatus);
            return true;
        }
    }

    /**
     * Buffering keeps track of whether playback had been paused: 4 or 6 go to 6 and anything else
     * to 5, and when buffering ends 5 returns to 3 and 6 to 4. For example, paused at 4, buffering
     * starts (6) and then ends (4). The first rendered frame marks 3.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            currStatus = 3;
            videoControl.onPlayStateChanged(currStatus);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (currStatus == 4 || currStatus == 6) {
                currStatus = 6;
            } else {
                currStatus = 5;
            }
            videoControl.onPlayStateChanged(currStatus);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (currStatus == 5) {
                currStatus = 3;
                videoControl.onPlayStateChanged(currStatus);
            }

            // Checked after the 5 branch, which leaves 3, so only one step happens per event.
            if (currStatus == 6) {
                currStatus = 4;
                videoControl.onPlayStateChanged(currStatus);
            }
        }

        return true;
    }

    /**
     * The earlier status is saved before setting 2 because 10 marks a replay request, which may
     * start without Wi-Fi. Without window focus the video stays prepared, and a later focus gain
     * starts it through resumePlayback. With focus, it starts on Wi-Fi. Off Wi-Fi, a full-screen
     * video or a replay starts only if AdDialogPolicy.canAutoPlay allows; otherwise the control
     * shows its play button. The status stays 2 after start until onInfo reports rendering.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onPrepared(final MediaPlayer MediaPlayer) {
        LogUtil.info(logTag, "onPrepared =" + hasWindowFocus());
        if (MediaPlayer != null) {
            try {
                int status = currStatus;
                currStatus = 2;
                if (mhMediaPlayListener != null) {
                    mhMediaPlayListener.onVideoPrepared();
                }
                if (hasWindowFocus()) {
                    if (videoControl != null) {
                        videoControl.onPlayStateChanged(currStatus);
                        if (AdDialogPolicy.isWifiConnected(context)) {
                            MediaPlayer.start();
                            if (mhMediaPlayListener != null) {
                                mhMediaPlayListener.onVideoStart();
                                LogUtil.info("MHRV", "mhvideo onVideoStart");
                            }
                        } else {
                            if (videoControl.getInfo().isFullScreen() || status == 10) {
                                if (AdDialogPolicy.canAutoPlay(getContext())) {
                                    MediaPlayer.start();

                                    if (mhMediaPlayListener != null) {
                                        mhMediaPlayListener.onVideoStart();
                                        LogUtil.info("MHRV", "mhvideo onVideoStart");
                                    }
                                } else {
                                    videoControl.setReadPlay(View.VISIBLE);
                                }
                            } else {
                                LogUtil.info(logTag, "mhvideo No Wifi Auto Play=" + status);
                                videoControl.setReadPlay(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    LogUtil.warn(logTag, "hasWindowFocus false ho not need play");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first texture is kept and prepared. A later one, as after the view is re-added, is
     * replaced by the kept texture so the existing Surface keeps receiving frames.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {
        if (this.surfaceTexture == null) {
            this.surfaceTexture = arg0;
            prepareSource(arg0);
        } else {
            textureView.setSurfaceTexture(this.surfaceTexture);
        }
    }

    /**
     * Returning false keeps the texture alive for this class, which frees it in release.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1, int arg2) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
    }

    /**
     * Center-crops when height over width exceeds DisplayConfig.centerCropRatio, that is, for
     * videos taller than that ratio; a 720 by 1280 video gives 1.78. Zero sizes, reported while
     * the size is unknown, are skipped.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        try {
            int videoW = mp.getVideoWidth();
            int videoH = mp.getVideoHeight();
            float videoRatio = DisplayConfig.centerCropRatio;
            if (videoW != 0 && videoH != 0 && (float) videoH / videoW > videoRatio) {
                textureView.applyCenterCrop(width, height);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Status 0 means nothing is set up, so focus changes are ignored. Regaining focus calls
     * resumePlayback unless playback completed, in which case resumeAfterFocus runs instead.
     * Losing focus pauses only playing (3) or buffering while playing (5).
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (this.currStatus != 0) {
            if (hasWindowFocus) {
                if (this.currStatus != 7) {
                    resumePlayback();
                } else {
                    resumeAfterFocus();
                }
            } else if (this.currStatus == 3 || this.currStatus == 5) {
                pauseIfPlaying();
            }
        }
    }

    /**
     * 设置视频播放监听
     *
     * @param mhMediaPlayListener
     */
    public void setOnMediaPlayerListener(MediaPlayListener mhMediaPlayListener) {
        // Forwarded only to a control that is already attached; setVideoContent does not forward
        // it, so a control added later does not get it from here.
        this.mhMediaPlayListener = mhMediaPlayListener;
        if (videoControl != null) {
            videoControl.setMediaPlayListener(mhMediaPlayListener);
        }
    }

    /**
     * Requires setVideoSize first. The old control is removed before the new one is stored, reset,
     * bound and added. It is added after the player frame, so it draws above the video.
     * attachToControl runs even if these steps fail.
     */
    public void setVideoContent(BaseVideoControl videoControl) {
        try {
            if (videoControl != null) {
                videoControl.setPlayButtonListener(new PlayButtonListener() {
                    @Override
                    public void onRestart() {
                        try {
                            LogUtil.info(logTag, "--restart");
                            // Uses the player present when the button is pressed; status 10
                            // afterwards lets onPrepared start without Wi-Fi if canAutoPlay
                            // allows.
                            new VideoResetAsyncTask(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (surfaceTexture != null) {
                                            prepareSource(surfaceTexture);
                                        }
                                        currStatus = 10;
                                        VideoPlayer.this.videoControl.onPlayStateChanged(currStatus);
                                    } catch (Exception e) {
                                        LogUtil.error(logTag, "VideoResetAsyncTask", e);
                                    }
                                }
                            }).execute(mhMediaPlayer);
                        } catch (Exception e) {
                            LogUtil.error(logTag, "mMediaPlayer VideoResetAsyncTask", e);
                        }
                    }
                });
            }
            videoContainer.removeView(this.videoControl);
            this.videoControl = videoControl;
            this.videoControl.reset();
            this.videoControl.setVideoPlayer(this);
            addVideoControl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        attachToControl();

    }


    /**
     * Static, so it holds no reference to the VideoPlayer. The reset runs on a background thread,
     * and the runnable runs afterwards on the main thread even if the reset failed or no player
     * was given.
     */
    static class VideoResetAsyncTask extends AsyncTask<MediaPlayer, Void, Void> {
        public Runnable pendingTask;


        public VideoResetAsyncTask(Runnable runnable) {
            this.pendingTask = runnable;
        }

        @Override
        protected Void doInBackground(MediaPlayer... players) {
            try {
                MediaPlayer mMediaPlayer = players[0];
                if (mMediaPlayer != null) {
                    mMediaPlayer.reset();
                    LogUtil.info(logTag, "Task MediaPlayer reset success");
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (pendingTask != null) {
                    pendingTask.run();
                    // Cleared so the runnable runs at most once and is not kept alive by the task.
                    pendingTask = null;
                }
            } catch (Exception e) {
            }
        }
    }

}
