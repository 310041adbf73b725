package cn.evvitra.ad.inland.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.evvitra.ad.inland.base.network.ImageCallback;
import cn.evvitra.ad.inland.base.util.config.EvvitraAdBaseError;
import cn.evvitra.ad.inland.base.util.data.EvvitraImageSuccessData;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

/**
 * Base of the SDK's ad video views: a {@link MediaPlayer} drawn on a {@link TextureView}, the
 * video's cover image until it plays, and the spinners of {@link ProgressIconView}. Subclasses load
 * the cover and listen to the player's info events ({@link #setInfoListener}).
 */
public abstract class BaseVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    /**
     * Kept for subclasses, which load the cover with it.
     */
    protected final Context context;
    protected MediaPlayer mediaPlayer;
    /** Set by {@link #release}; events that arrive later are ignored. */
    protected volatile boolean released;
    /** Whether the video is waiting for data. */
    protected boolean buffering;
    /** The spinners over the video (a {@link ProgressIconView}). */
    protected View progressIconListener;
    protected final ImageView coverView;
    private final TextureView textureView;
    /**
     * Null until the TextureView has a SurfaceTexture, and again after it is destroyed or the view
     * released.
     */
    private Surface surface;
    private String videoPath;

    public BaseVideoView(Context context) {
        super(context);
        this.context = context;
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        // Children stack bottom to top as texture, cover, spinners. The cover hides the video
        // until setLoadingVisible(false).
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ProgressIconView progressIconView = new ProgressIconView(context);
        progressIconListener = progressIconView;
        addView(progressIconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /** Creates the player for the video and prepares it; it plays once prepared. */
    public void prepare() {
        // After release, or without a path, no player is created.
        if (released || TextUtils.isEmpty(videoPath)) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Preparation is asynchronous, so the view may have been released in the
                    // meantime.
                    if (!released) {
                        mp.start();
                    }
                }
            });
            // Called after mediaPlayer is assigned, so subclasses can attach their listeners to
            // it.
            setInfoListener();
            mediaPlayer.setDataSource(videoPath);
            // Without a texture yet, onSurfaceTextureAvailable attaches the surface later,
            // whichever of the two comes first.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            // Set before prepareAsync so the cover and spinner show for the whole load.
            buffering = true;
            setLoadingVisible(true);
            mediaPlayer.prepareAsync();
        } catch (Throwable e) {
            // Failures are reported rather than thrown to the caller.
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /** Shows the cover while the video loads; subclasses load the cover image from url. */
    public void loadImage(String id, String url) {
        LogEvvitra.e("BaseVideoView loadImage id=" + id + " url=" + url);
        coverView.setVisibility(View.VISIBLE);
    }

    /** Listens to the player's info events; called when the player is created. */
    public void setInfoListener() {
    }

    /** Shows the cover and the loading spinner while the video loads, hides them once it plays. */
    public void setLoadingVisible(boolean visible) {
        coverView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // progressIconListener is a plain View field; the spinner is toggled only while it holds a
        // ProgressIconView.
        if (progressIconListener instanceof ProgressIconView) {
            ((ProgressIconView) progressIconListener).setLoadingShown(visible);
        }
    }

    public void release() {
        // Set first so prepared and image callbacks arriving during or after teardown do nothing.
        released = true;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Throwable e) {
                EvvitraSDkManager.getInstance().upLoadCatchException(e);
            }
            // Nulled so later surface callbacks skip the player.
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The surface is detached before it is released below, so the player never draws into a
        // released surface.
        if (mediaPlayer != null && !released) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /** Shows the downloaded cover image. */
    public class BitmapDownloadCallback implements ImageCallback {
        @Override
        public void onSuccess(EvvitraImageSuccessData data) {
            // A download can finish after release; its bitmap is then dropped. Null data or bitmap
            // keeps the current cover.
            if (!released && data != null && data.bitmap != null) {
                coverView.setImageBitmap(data.bitmap);
            }
        }

        @Override
        public void onFail(EvvitraAdBaseError error) {
            // A failed download leaves the current cover; playback is not affected.
            LogEvvitra.e("BaseVideoView cover failed: " + error);
        }
    }
}
