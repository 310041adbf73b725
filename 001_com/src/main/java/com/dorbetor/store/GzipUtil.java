package com.dorbetor.store;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * Base of the SDK's ad video views: a {@link MediaPlayer} drawn on an {@link AspectTextureView},
 * with the play state the auto-play manager reads ({@link PlayState} codes), the hooks subclasses
 * extend, and the listeners that get exposure and clicks. The view is its own click and touch
 * listener.
 */
public abstract class GzipUtil extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    /** How the video fills the view, read by the texture and surface views (1 fit, 2 fill, 4 crop). */
    public static int scaleMode = 1;
    /** The view that played last. */
    public static WeakReference<GzipUtil> currentPlayer;

    private static final long PROGRESS_INTERVAL_MS = 500L;

    /** The {@link PlayState} code of this view. */
    public int state = PlayState.IDLE.code;
    /** The state asked for by the last start, pause or resume. */
    public int targetState = PlayState.IDLE.code;
    /** This view's key in the auto-play manager. */
    public int videoId;
    /** The view whose cover decides whether the video may play (this view unless set). */
    public View anchorView;
    public boolean autoPlay = true;
    /** A resume was asked for while the player was not ready. */
    public boolean pendingResume;
    /** Whether the cover (the first frame or image over the video) is shown. */
    public boolean coverShown;
    /** While set, visibility changes neither start auto play nor report exposure. */
    public boolean suppressVisibility;
    public AdInteractionListener adListener;
    public AdInteractionListener clickListener;
    public final PlayController playController = new PlayController();

    protected AspectTextureView textureView;
    protected MediaPlayer mediaPlayer;
    protected String videoUrl;
    protected int bufferProgress;
    private Surface surface;
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && state == PlayState.PLAYING.code) {
                try {
                    onProgressUpdate(0, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                } catch (IllegalStateException e) {
                    AdLog.info(e.toString());
                }
                progressHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public GzipUtil(Context context) {
        super(context);
        anchorView = this;
        init(context);
    }

    /** Builds the texture the video draws on and makes this view its own click and touch listener. */
    public void init(Context context) {
        textureView = new AspectTextureView(context);
        textureView.setSurfaceTextureListener(playController);
        addView(textureView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setOnClickListener(this);
        setOnTouchListener(this);
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getState() {
        return state;
    }

    /** Whether the view is shown and at least partly on screen. */
    public boolean isVisible() {
        return isShown() && getGlobalVisibleRect(new Rect());
    }

    /** The auto-play manager marks this view to play; it plays once its cover check passes. */
    public void setAutoPlay(Boolean isPlay) {
        if (Boolean.TRUE.equals(isPlay) && state != PlayState.PLAYING.code) {
            scheduleCoverCheck(isPlay);
        }
    }

    /** Posts one cover check; subclasses play, pause or resume by its result. */
    public void scheduleCoverCheck(Boolean flag) {
    }

    /** Whether the anchor view is not on screen or less than half of it shows. */
    public boolean isCovered(View anchor) {
        if (anchor == null || !anchor.isShown()) {
            return true;
        }
        Rect rect = new Rect();
        if (!anchor.getGlobalVisibleRect(rect)) {
            return true;
        }
        return rect.height() * 2 < anchor.getHeight() || rect.width() * 2 < anchor.getWidth();
    }

    public boolean isUncovered() {
        return !isCovered(anchorView);
    }

    /** Starts the video from its beginning; a view without a video url stays idle. */
    public void startPlayback() {
        targetState = PlayState.PLAYING.code;
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        releasePlayback();
        currentPlayer = new WeakReference<>(this);
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setState(PlayState.PREPARED);
                textureView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                if (targetState == PlayState.PLAYING.code || pendingResume) {
                    pendingResume = false;
                    mp.start();
                    setState(PlayState.PLAYING);
                    progressHandler.post(progressTask);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(PlayState.COMPLETED);
                onPlayCompleted();
                onPlayEnded();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setState(PlayState.ERROR);
                onPlayError();
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                onBufferUpdate(what, extra);
                return false;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                setBufferProgress(percent);
            }
        });
        try {
            player.setDataSource(videoUrl);
            if (surface != null) {
                player.setSurface(surface);
            }
            setState(PlayState.PREPARING);
            player.prepareAsync();
        } catch (Exception e) {
            AdLog.info(e.toString());
            setState(PlayState.ERROR);
            onPlayError();
        }
    }

    public void pausePlayback() {
        targetState = PlayState.PAUSED.code;
        pendingResume = false;
        if (mediaPlayer != null && state == PlayState.PLAYING.code) {
            mediaPlayer.pause();
            setState(PlayState.PAUSED);
        }
    }

    /** Resumes a paused video; one that is not ready yet plays once it is prepared. */
    public void resumePlayback() {
        targetState = PlayState.PLAYING.code;
        if (mediaPlayer != null && (state == PlayState.PAUSED.code || state == PlayState.PREPARED.code)) {
            mediaPlayer.start();
            setState(PlayState.PLAYING);
            progressHandler.post(progressTask);
            onPlayResumed();
        } else {
            pendingResume = true;
        }
    }

    /** Releases the media player; the view is idle and starts fresh next time. */
    public void releasePlayback() {
        progressHandler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                AdLog.info(e.toString());
            }
            mediaPlayer = null;
        }
        state = PlayState.IDLE.code;
    }

    protected void setState(PlayState playState) {
        state = playState.code;
        long position = 0;
        try {
            position = mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException ignored) {
            // not prepared yet
        }
        onStateChanged(playState, position);
    }

    public void onPlayStart() {
        currentPlayer = new WeakReference<>(this);
    }

    public void onPlayResumed() {
    }

    public void onPlayCompleted() {
        progressHandler.removeCallbacks(progressTask);
    }

    public void onPlayError() {
        progressHandler.removeCallbacks(progressTask);
    }

    /** Plays the video again from its beginning. */
    public void onPlayRestart() {
        if (mediaPlayer != null && (state == PlayState.PLAYING.code || state == PlayState.PAUSED.code || state == PlayState.COMPLETED.code)) {
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            setState(PlayState.PLAYING);
            progressHandler.post(progressTask);
        } else {
            startPlayback();
        }
    }

    public void onReplay() {
        onPlayRestart();
    }

    public void onPlayEnded() {
    }

    public void onStopAutoPlay() {
        pausePlayback();
    }

    public void onPauseAutoPlay() {
        pausePlayback();
    }

    /** what is the MediaPlayer info code (or the caller's), value its extra. */
    public void onBufferUpdate(int what, long value) {
    }

    public void setBufferProgress(int progress) {
        bufferProgress = progress;
    }

    public void onStateChanged(PlayState playState, long value) {
        AdLog.debug("video " + videoId + " state " + playState + " at " + value);
    }

    public void onProgressUpdate(int what, long position, long duration) {
    }

    public void onCoverStateChanged(boolean covered) {
        coverShown = covered;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayback();
    }

    /** Keeps the player drawing on the texture's current surface. */
    public class PlayController implements TextureView.SurfaceTextureListener {
        /** Hands the current surface to the player again, e.g. after the view was hidden. */
        public void refresh() {
            if (textureView != null && textureView.isAvailable()) {
                bindSurface(textureView.getSurfaceTexture());
            }
        }

        private void bindSurface(SurfaceTexture texture) {
            if (surface != null) {
                surface.release();
            }
            surface = new Surface(texture);
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            bindSurface(texture);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    }
}
