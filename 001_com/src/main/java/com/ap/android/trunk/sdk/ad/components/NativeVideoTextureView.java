/*
 * Plays the video at uri through a MediaPlayer drawn onto a Surface built from this TextureView.
 * It reports start, progress, pause, completion and errors to a NativeAdListener and sends
 * tracking calls to an APIBaseAD. Each prepare call builds a fresh player, wires its listeners and
 * starts async preparation. onPrepared then starts playback only while isPaused is false, seeking
 * to savedPosition first. Destroying the surface saves the position and releases the player, and a
 * new surface calls prepare again unless paused. A one-second Timer polls progress, and the
 * scaling matrix is rebuilt whenever the view or video size changes.
 */
package com.ap.android.trunk.sdk.ad.components;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.ap.android.trunk.sdk.ad.api.APIBaseAD;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.nativ.fit.NativeAdListener;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class NativeVideoTextureView extends TextureView {

	private static final String TAG = "NativeVideoTextureView";
	public MediaPlayer mediaPlayer;
	public Uri uri;
	public boolean isRepeated = false;
	/**
	 * Starts true, so a surface that becomes available does not start playback until play or
	 * resumePlayback clears it.
	 */
	public boolean isPaused = true;
	public boolean isMuted = false;
	/**
	 * Position in milliseconds, written by pausePlayback and on surface destruction, and read back
	 * by resumePlayback and onPrepared.
	 */
	int savedPosition = 0;
	Surface surface;
	/**
	 * Intrinsic video size from onVideoSizeChanged; releasePlayer resets it to 0, and 0 makes
	 * updateVideoTransform do nothing.
	 */
	int videoWidth;
	int videoHeight;
	private Timer timer;
	/**
	 * Set once and never reset here, so onVideoCompleted fires at most once for this view.
	 */
	private boolean isCompleted = false;
	/**
	 * When true, pausePlayback skips trackVideoPause.
	 */
	private boolean skipStatus = false;
	boolean isNative;
	public APNativeBase nativeAd;
	public NativeAdListener nativeListener;

	private APIBaseAD apiAd;

	/**
	 * Only this constructor stores the ad, listener and apiAd and installs the surface listener.
	 */
	public NativeVideoTextureView(Context context, APNativeBase nativeAd, APIBaseAD apiAd,NativeAdListener nativeListener) {
		super(context);
		this.nativeAd = nativeAd;
		this.nativeListener = nativeListener;
		this.apiAd = apiAd;
		setupSurfaceListener();
	}

	public NativeVideoTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.e(TAG, "illegal constructor, no listener set");
	}

	public NativeVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Log.e(TAG, "illegal constructor, no listener set");
	}

	int[] progressSteps = {25, 50, 70, 100};

	/**
	 * Returns 0 when there is no player or the call throws.
	 */
	public int getCurrentPosition() {
		try {
			if (mediaPlayer != null) {
				return mediaPlayer.getCurrentPosition();
			}
		} catch (Exception e) {
			LogUtils.w(TAG, e.toString());
			CoreUtils.handleExceptions(e);
		}
		return 0;
	}

	/**
	 * Returns -1 when there is no player or the call throws, so callers can tell it apart from a
	 * real duration.
	 */
	public int getDuration() {
		try {
			if (mediaPlayer != null) {
				return mediaPlayer.getDuration();
			}
		} catch (Exception e) {
			LogUtils.w(TAG, e.toString());
			CoreUtils.handleExceptions(e);
		}
		return -1;
	}

	/**
	 * A true argument mutes. mute and unmute act only when a player exists, which is why prepare
	 * calls this right after creating one to reapply isMuted.
	 */
	public void setMutePlay(boolean sound) {
		LogUtils.v(TAG, "setMutePlay() : " + sound);
		if (sound) {
			mute();
		} else {
			unmute();
		}
	}

	public void setNative(boolean b) {
		isNative = b;
	}

	public void setSkipStatus(boolean status) {
		this.skipStatus = status;
	}

	private void setupSurfaceListener() {
		LogUtils.i(TAG, "setup...");
		this.setSurfaceTextureListener(new SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
				String s = "onSurfaceTextureAvailable: " + width + "," + height;
				// The new Surface is what prepare hands to setSurface.
				surface = new Surface(surfaceTexture);
				if (!isPaused) {
					prepare(isRepeated);
				}
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
				String s = "onSurfaceTextureSizeChanged: " + width + "," + height;
				updateVideoTransform();
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
				// The position is saved so the next prepare's onPrepared seeks back to it.
				if (mediaPlayer != null) {
					try {
						savedPosition = mediaPlayer.getCurrentPosition();
						LogUtils.i(TAG, "record current position: " + savedPosition);
						mediaPlayer.pause();
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
						stopTimer();
					} catch (Exception e) {
						LogUtils.w(TAG, e.toString());
					}
				}
				// Returning false means the view does not release the SurfaceTexture itself.
				return false;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

			}
		});
	}

	/**
	 * Runs on the timer thread once per second and converts milliseconds to whole seconds. For
	 * example, a position of 12,500 and a duration of 30,000 report 30 total and 30 - 12 = 18
	 * remaining. Durations under one second give 0 after division and are skipped.
	 */
	private void updateProgress() {
		try {
			if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
				return;
			}
			if (nativeListener == null) {
				return;
			}
			int total = mediaPlayer.getCurrentPosition() / 1000;
			int dur = mediaPlayer.getDuration() / 1000;
			if(dur <= 0) return;
			nativeListener.onPlayProgress(nativeAd, dur, dur - total);
			apiAd.logScheduleTrack(dur, dur - total);
		} catch (Throwable e) {
			LogUtils.e(TAG, "update videoStep exception!", e);
		}
	}

	/**
	 * The Timer is nulled after cancel because a cancelled Timer cannot be rescheduled, and
	 * startTimer builds a new one when the field is null.
	 */
	final void stopTimer() {
		if (timer != null) {
			try {
				timer.cancel();
				timer = null;
			} catch (Exception e) {
				LogUtils.w(TAG, e.toString());
				CoreUtils.handleExceptions(e);
			}
		}
	}

	private void initCompletionListener() {
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// Completions that arrive while paused or with no listener are dropped, and
				// isCompleted lets only the first one through.
				if (nativeListener == null || isPaused) {
					return;
				}
				LogUtils.i(TAG, "media play completed.");
				if (!isCompleted) {
					isCompleted = true;
					if (nativeListener != null) {
						nativeListener.onVideoCompleted(nativeAd);
					}
				}
			}
		});
	}

	/**
	 * There are two early exits: one for a view that has not been laid out, and one for a video
	 * size that is still unknown.
	 */
	private void updateVideoTransform() {
		int videoWidth = getWidth();
		int videoHeight = getHeight();
		if (videoWidth == 0 || videoHeight == 0) {
			return;
		}
		videoWidth = this.videoWidth;
		videoHeight = this.videoHeight;
		if (videoWidth == 0 || videoHeight == 0) {
			return;
		}
		// Example: a 1080x600 view showing a 1920x1080 video gives scaleX 0.5625 and scaleY
		// 0.5556. The native branch then uses 0.5556 for both axes, so the video is drawn at about
		// 1067x600.
		float scaleX = getWidth() / ((float) videoWidth); // 屏幕宽度 / 视频原宽度
		float scaleY = getHeight() / ((float) videoHeight); // 屏幕高度 / 视频原高度
		final Matrix matrix = new Matrix();
		// Center the video inside the view.
		matrix.preTranslate(getWidth() - videoWidth >> 1, getHeight() - videoHeight >> 1);
		// Scale the content back to the video's intrinsic size relative to the view.
		matrix.preScale(((float) videoWidth) / getWidth(), ((float) videoHeight) / getHeight());

		// Native ads keep the aspect ratio and fit inside the view; otherwise the video is
		// stretched, except for a portrait video in a landscape activity.
		if (isNative) {
			if (scaleX >= scaleY) {
				matrix.postScale(scaleY, scaleY, getWidth() >> 1, getHeight() >> 1);
			} else {
				matrix.postScale(scaleX, scaleX, getWidth() >> 1, getHeight() >> 1);
			}
		} else {
			if (CoreUtils.isActivityPortrait(APCore.getContext())) {
				matrix.postScale(scaleX, scaleY, getWidth() >> 1, getHeight() >> 1);
			} else {
				if (videoWidth >= videoHeight) {
					matrix.postScale(scaleX, scaleY, getWidth() >> 1, getHeight() >> 1);
				} else {
					if (scaleX >= scaleY) {
						matrix.postScale(scaleY, scaleY, getWidth() >> 1, getHeight() >> 1);
					} else {
						matrix.postScale(scaleX, scaleX, getWidth() >> 1, getHeight() >> 1);
					}
				}
			}
		}
		// Apply the matrix and refresh the view.
		setTransform(matrix);
		postInvalidate();
	}

	/**
	 * The failure text is "what,extra". Returning false makes MediaPlayer also call the completion
	 * listener, which the isPaused and isCompleted checks there then filter.
	 */
	private void initErrorListener() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						if (nativeListener != null) {
							nativeListener.onVideoLoadFailed(nativeAd, "" + what + "," + extra);
						}
						return false;
					}
				});
			}
		} catch (Exception e) {
			LogUtils.w(TAG, e.toString());
			CoreUtils.handleExceptions(e);
		}
	}

	private void attachCompletionListener() {
		try {
			if (mediaPlayer != null) {
				initCompletionListener();
			}
		} catch (Exception e) {
			LogUtils.w(TAG, e.toString());
			CoreUtils.handleExceptions(e);
		}
	}

	/**
	 * The player is nulled even if release throws. Zeroing the size stops transforms until the
	 * next onVideoSizeChanged.
	 */
	public final void releasePlayer() {
		try {
			videoWidth = 0;
			videoHeight = 0;
			stopTimer();
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
		} catch (Exception e) {
			LogUtils.w(TAG, e.toString());
			CoreUtils.handleExceptions(e);
		}
		mediaPlayer = null;
	}

	/**
	 * The stopped fraction is position over duration: 15,000 of 60,000 gives 0.25, and a duration
	 * of 0 or -1 gives 0. trackVideoPause runs even when there is no player.
	 */
	public final void pausePlayback() {
		try {
			if (mediaPlayer != null) {
				savedPosition = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				mediaPlayer.pause();
				String s = "pause: " + savedPosition;
				isPaused = true;
				if (nativeListener != null) {
					nativeListener.onPlayStopped(nativeAd, null, duration > 0 ? (double) savedPosition / duration : 0);
				}
			}
			stopTimer();
		} catch (Exception e) {
			LogUtils.w(TAG, e.toString());
			CoreUtils.handleExceptions(e);
		}
		if (!skipStatus) {
			apiAd.trackVideoPause();
		}
	}

	public final void resumePlayback() {
		try {
			if (mediaPlayer != null) {
				// SEEK_CLOSEST (API 26+) lands on the exact saved frame, while plain seekTo may
				// land on a nearby sync frame.
				if (Build.VERSION.SDK_INT >= 26) {
					mediaPlayer.seekTo(savedPosition, MediaPlayer.SEEK_CLOSEST);
				} else {
					mediaPlayer.seekTo(savedPosition);
				}
				mediaPlayer.start();
				isPaused = false;
			} else {
				// isPaused is cleared before prepare so that onPrepared will start the new player.
				isPaused = false;
				prepare(isRepeated);
			}
		} catch (Exception e) {
			LogUtils.w(TAG, e.toString());
			CoreUtils.handleExceptions(e);
		}
		apiAd.trackVideoResume();
	}

	public final void mute() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.setVolume(0, 0);
				isMuted = true;
			} catch (Exception e) {
				LogUtils.w(TAG, "", e);
				CoreUtils.handleExceptions(e);
			}
		}
	}

	public final void unmute() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.setVolume(1, 1);
				isMuted = false;
			} catch (Exception e) {
				LogUtils.w(TAG, "", e);
				CoreUtils.handleExceptions(e);
			}
		}
	}

	/**
	 * The old player is released first, so only one player exists. If setDataSource fails, the
	 * failure is reported but setup continues. surface is null until the texture is available, and
	 * onSurfaceTextureAvailable then calls prepare again.
	 */
	public final void prepare(final boolean isRepeated) {
		if (mediaPlayer != null) {
			releasePlayer();
		}
		mediaPlayer = new MediaPlayer();
		setMutePlay(isMuted);
		mediaPlayer.setLooping(isRepeated);
		initErrorListener();
		attachCompletionListener();
		try {
			mediaPlayer.setDataSource(getContext(), uri);
		} catch (IOException e) {
			LogUtils.w(TAG, e.toString());
			if (nativeListener != null) {
				nativeListener.onVideoLoadFailed(nativeAd, e.getMessage());
			}
		}
		mediaPlayer.setSurface(surface);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// The start callbacks fire only when this call actually starts playback;
				// trackVideoStart runs only when a listener is set.
				if (!mediaPlayer.isPlaying() && !isPaused) {
					if (savedPosition != 0) {
						String s = "onPrepared: seekTo: " + savedPosition;
						mediaPlayer.seekTo(savedPosition);
					}
					mediaPlayer.start();
					if (nativeListener != null) {
						nativeListener.onVideoStarted(nativeAd);
						apiAd.trackVideoStart();
					}
				}
			}
		});
		initCompletionListener();
		try {
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			LogUtils.w(TAG, "prepareAsync", e);
			CoreUtils.handleExceptions(e);
		}
		// The size reported here feeds updateVideoTransform, which is how the matrix first gets a
		// non-zero video size.
		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
				videoWidth = width;
				videoHeight = height;
				updateVideoTransform();
			}
		});
		startTimer();
	}

	/**
	 * With the same uri, a player that is not playing is resumed and onVideoPlay receives the
	 * current position in milliseconds. With a different uri, the player is rebuilt.
	 */
	private void play(Uri uri, boolean isRepeated) {
		LogUtils.i(TAG, "play: uri: " + uri + ", isRepeated: " + isRepeated);
		isPaused = false;
		if (mediaPlayer != null) {
			LogUtils.i(TAG, "already has a mediaplayer here, no need to recreate");
			// compare uri
			if (this.uri.equals(uri)) {
				LogUtils.i(TAG, "invoking play method with the same uri...");
				setMutePlay(isMuted);
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.setLooping(isRepeated);
					LogUtils.i(TAG, "mediaPlayer is already playing, just ignore this play method invoke");
				} else {
					mediaPlayer.setLooping(isRepeated);
					resumePlayback();
					if (nativeListener != null) {
						double steps = getCurrentPosition();
						nativeListener.onVideoPlay(nativeAd, null, steps);
					}
				}
			} else {
				this.uri = uri;
				LogUtils.i(TAG, "previous playing uri is not the same as the currently invoked one. destroy and recreate.");
				releasePlayer();
				prepare(isRepeated);
			}
		} else {
			this.uri = uri;
			LogUtils.i(TAG, "mediaplayer is null, create and play");
			prepare(isRepeated);
		}
		this.uri = uri;
		this.isRepeated = isRepeated;
		// prepare has already started a timer, but startTimer stops it first, so only one timer
		// remains.
		startTimer();
	}

	/**
	 * Stopping first keeps at most one Timer alive. The task runs immediately and then every 1000
	 * ms on the Timer's own thread, so progress callbacks arrive off the main thread.
	 */
	public final void startTimer() {
		stopTimer();
		if (timer == null) {
			timer = new Timer("ad_timer");
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					updateProgress();
				}
			}, 0, 1000);
		}
	}
}
