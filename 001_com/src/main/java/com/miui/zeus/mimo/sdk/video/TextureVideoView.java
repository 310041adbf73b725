package com.miui.zeus.mimo.sdk.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.miui.zeus.xiaomivideo.ZeusPlayer;

/**
 * Plays an ad video on a TextureView with the system MediaPlayer. The Xiaomi player is not part of this
 * SDK copy, so listeners get no ZeusPlayer (null) and setUseXiaomiVideoPlayer only records the wish.
 * At the end of the video a looping view tells its OnLooperListener (which replays), otherwise its
 * OnCompletionListener.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface OnPreparedListener {
        void onPrepared(ZeusPlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(ZeusPlayer player);
    }

    public interface OnLooperListener {
        void onLoop(ZeusPlayer player);
    }

    public interface OnRenderListener {
        void onRender(ZeusPlayer player);

        void onError(ZeusPlayer player, int what, int extra, Throwable error);
    }

    /**
     * mediaPlayer is non-null from openVideo until release. prepared is true only between its
     * onPrepared and the next release.
     */
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private Uri uri;
    private boolean prepared;
    private boolean looping;
    private boolean shouldRequestAudioFocus = true;
    private boolean useXiaomiVideoPlayer;
    private float volume = 1.0f;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnLooperListener onLooperListener;
    private OnRenderListener onRenderListener;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Playback can only open after onSurfaceTextureAvailable has supplied a surface.
        setSurfaceTextureListener(this);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnLooperListener(OnLooperListener listener) {
        this.onLooperListener = listener;
    }

    public void setOnRenderListener(OnRenderListener listener) {
        this.onRenderListener = listener;
    }

    public void setUseXiaomiVideoPlayer(boolean useXiaomiVideoPlayer) {
        this.useXiaomiVideoPlayer = useXiaomiVideoPlayer;
    }

    public void setShouldRequestAudioFocus(boolean shouldRequestAudioFocus) {
        this.shouldRequestAudioFocus = shouldRequestAudioFocus;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** Plays this video once the surface is there. */
    public void setData(Uri uri) {
        // The uri is kept. Without a surface yet, openVideo returns, and the surface callback
        // opens the video later.
        this.uri = uri;
        openVideo();
    }

    /** Plays this video again from the start. */
    public void replay(Uri uri) {
        // Builds a fresh player, so playback starts at position 0 and onPrepared fires again.
        setData(uri);
    }

    public void start() {
        // Calls made before onPrepared are ignored; start does not wait for preparation.
        if (mediaPlayer != null && prepared) {
            // Audio focus is requested only for audible playback, so a muted video (volume 0)
            // leaves other audio alone. The request is transient and has no focus listener.
            if (shouldRequestAudioFocus && volume > 0) {
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }
            }
            mediaPlayer.start();
        }
    }

    public void pause() {
        // The checks keep pause from reaching a player that is unprepared, released or already
        // stopped.
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        start();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // 0 before preparation or after release, otherwise milliseconds.
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    public void setVolume(float volume) {
        // Kept even without a player, so the next openVideo applies it.
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void release() {
        // The surface is kept; only onSurfaceTextureDestroyed releases it, so setData can reopen
        // on the same surface.
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void openVideo() {
        if (uri == null || surface == null) {
            return;
        }
        // Any earlier player is torn down first, so only one player ever holds the surface.
        release();
        try {
            MediaPlayer player = new MediaPlayer();
            // Assigned before setup so that the catch's release() also frees a half-built player.
            mediaPlayer = player;
            player.setSurface(surface);
            player.setVolume(volume, volume);
            player.setOnPreparedListener(mp -> {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(null);
                }
            });
            player.setOnCompletionListener(mp -> {
                // MediaPlayer's own looping is not used. With looping set but no loop listener,
                // the completion listener is told instead.
                if (looping && onLooperListener != null) {
                    onLooperListener.onLoop(null);
                } else if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(null);
                }
            });
            player.setOnInfoListener((mp, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && onRenderListener != null) {
                    onRenderListener.onRender(null);
                }
                return false;
            });
            player.setOnErrorListener((mp, what, extra) -> {
                if (onRenderListener != null) {
                    onRenderListener.onError(null, what, extra, null);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            player.setDataSource(getContext(), uri);
            // Preparation runs in the background; only after onPrepared sets prepared does start()
            // play.
            player.prepareAsync();
        } catch (Exception e) {
            // A setup failure reaches onError with MEDIA_ERROR_UNKNOWN, extra 0 and the exception.
            release();
            if (onRenderListener != null) {
                onRenderListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0, e);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface for each texture; onSurfaceTextureDestroyed releases it.
        surface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // true lets the SurfaceTexture be released after this returns, so nothing may draw to it
        // afterwards.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
