/*
 * Drives the overlay drawn over a video: it inflates the control layout and reacts to numeric play
 * states pushed into onPlayStateChanged. For each state it shows or hides the center play button,
 * swaps the play/pause icon, and starts or stops two main-thread runnables. Taps and seek-bar
 * drags become calls on the VideoPlayer. One runnable refreshes the remaining-time text and the
 * seek bar every second, and the other hides the bottom bar. Start, progress and end are forwarded
 * to a weakly held MediaPlayListener. setVideoPlayer must be called before play states, clicks or
 * drags arrive, since most of those paths dereference videoPlayer.
 */
package com.galtedor.adsdk.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.R;
import com.galtedor.adsdk.comm.DisplayConfig;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.comm.image.SimpleImageLoadTask;
import com.galtedor.adsdk.video.view.BaseVideoControl;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

public class VideoControlView extends BaseVideoControl
    implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
  private static final String TAG = GaltedorSDK.TAG + "MhVideo";
  private LinearLayout controlBottomLayout;
  private ImageView startButton;
  private SeekBar seekBar;
  private TextView timeText;
  private ImageView placeholderImage;
  private ImageView centerPlayButton;
  private ImageView soundButton;
  private VideoPlayer videoPlayer;
  /**
   * Bound to the main looper so both runnables may touch views. removeCallbacks matches by
   * instance, so the runnables must stay the same field objects to be cancellable.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * When false, setReadPlay forces the center play button GONE whatever visibility is requested.
   */
  private boolean autoPauseVisible = true;
  /**
   * Held weakly, so this view does not keep the listener alive. Once it is collected, every notify
   * method silently drops its callback, so the caller must keep its own strong reference.
   */
  private WeakReference<MediaPlayListener> mediaPlayListener;
  private VideoInfo videoInfo;
  private Context context;
  private PlayButtonListener playButtonListener;
  /**
   * Last mute value applied by setMute or read in bindVideoInfo. setMute compares the new value
   * against it before overwriting it.
   */
  boolean muted = false;

  public VideoControlView(Context context) {
    this(context, null, 0);
  }

  public VideoControlView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Takes duration first but passes position first to onProgress.
   */
  private void notifyVideoPlay(long duration, long position) {
    LogUtil.d("VideoControl", "VideoControl onVidePlay");

    if (mediaPlayListener != null && mediaPlayListener.get() != null) {
      LogUtil.d("VideoControl", "VideoControl onVidePlay Ref");
      mediaPlayListener.get().onProgress(position, duration);
    }
  }

  private void notifyVideoPlayComplete() {
    LogUtil.d("VideoControl", "VideoControl onVideoPlayComplete");

    if (mediaPlayListener != null && mediaPlayListener.get() != null) {
      LogUtil.d("VideoControl", "VideoControl onVideoPlayComplete Ref");
      mediaPlayListener.get().onVideoEnd();
    }
  }

  private void notifyVideoPlayStart() {
    LogUtil.d("VideoControl", "VideoControl onVideoPlayStart");

    if (mediaPlayListener != null && mediaPlayListener.get() != null) {
      LogUtil.d("VideoControl", "VideoControl onVideoPlayStart Ref");
      mediaPlayListener.get().onVideoStart();
    }
  }

  /**
   * This view is the only handler for all three buttons, and onClick tells them apart by id.
   */
  private void bindListeners() {
    startButton.setOnClickListener(this);
    seekBar.setOnSeekBarChangeListener(this);
    centerPlayButton.setOnClickListener(this);
    soundButton.setOnClickListener(this);
  }

  /**
   * Re-posts itself every 1000 ms, so each post starts a chain that repeats until removeCallbacks
   * stops it. For example, at 15000 of 60000 ms the text shows 45000 remaining.
   */
  private Runnable progressRunnable =
      new Runnable() {
        @Override
        public void run() {
          int currentPosition = videoPlayer.getCurrentPosition();
          int duration = videoPlayer.getDuration();
          timeText.setText(TimeFormatter.formatTime(duration - currentPosition));
          updateProgress();
          handler.postDelayed(progressRunnable, 1000);
        }
      };
  /**
   * Only acts when the bottom bar is currently visible.
   */
  private Runnable hideControlRunnable =
      new Runnable() {
        @Override
        public void run() {
          if (controlBottomLayout.getVisibility() == VISIBLE) {
            showControlBar(false);
          }
        }
      };

  /**
   * Maps position to a 0 to 100 bar: 15000 of 60000 gives 25. The buffer percentage is already on
   * that scale and is used directly. A changed setProgress fires onProgressChanged, which
   * recomputes the time text and calls notifyVideoPlay, so listeners get roughly one progress
   * callback per second.
   */
  private void updateProgress() {
    int currentPosition = videoPlayer.getCurrentPosition();
    int duration = videoPlayer.getDuration();
    int bufferPercentage = videoPlayer.getBufferPercentage();
    seekBar.setProgress((int) (currentPosition * 100f / duration));
    seekBar.setSecondaryProgress(bufferPercentage);
  }

  @Override
  public void onPlayStateChanged(int playState) {
    // States are the player's numeric codes. onClick logs 2 as prepared and 0 as idle.
    switch (playState) {
      // Stops both runnables without touching any view.
      case 11:
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(hideControlRunnable);
        break;
      case 1:
        setReadPlay(GONE);
        break;
      // Reports the starting position once, cancels any pending hide so the bar stays shown, then
      // fires onVideoStart.
      case 2:
        setReadPlay(GONE);
        startButton.setImageResource(R.drawable.mh_sdk_video_play);
        int currentPosition = videoPlayer.getCurrentPosition();
        int duration = videoPlayer.getDuration();
        timeText.setText(TimeFormatter.formatTime(duration - currentPosition));
        notifyVideoPlay(duration, currentPosition);
        handler.removeCallbacks(hideControlRunnable);
        showControlBar(true);
        notifyVideoPlayStart();
        break;
      case -1:
        setReadPlay(VISIBLE);
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(hideControlRunnable);
        showControlBar(false);
        startButton.setImageResource(R.drawable.mh_sdk_video_play);
        break;
      // Hides the cover and starts the once-a-second refresh. The hide runnable is posted with no
      // delay, so a visible bottom bar is hidden right away.
      case 3:
        placeholderImage.setVisibility(GONE);
        setReadPlay(GONE);
        startButton.setImageResource(R.drawable.mh_sdk_video_pause);
        handler.post(progressRunnable);
        handler.post(hideControlRunnable);
        break;
      // Shows the play icon and keeps the bar up, but leaves the progress refresh running.
      case 4:
      case 6:
        setReadPlay(VISIBLE);
        startButton.setImageResource(R.drawable.mh_sdk_video_play);
        handler.removeCallbacks(hideControlRunnable);
        showControlBar(true);
        break;
      case 5:
        setReadPlay(GONE);
        startButton.setImageResource(R.drawable.mh_sdk_video_pause);
        break;
      // Stops both runnables and shows the bar before firing onVideoEnd.
      case 7:
        setReadPlay(VISIBLE);
        startButton.setImageResource(R.drawable.mh_sdk_video_play);
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(hideControlRunnable);
        showControlBar(true);
        notifyVideoPlayComplete();
        break;
      case 0:
        placeholderImage.setVisibility(VISIBLE);
        setReadPlay(VISIBLE);
        break;
      default:
        break;
    }
  }

  @Override
  public void init(Context context) {
    // Runs from the BaseVideoControl constructor, before this class's field initializers. The view
    // fields assigned here have no initializers, so they keep these values. handler and both
    // runnables are still null at this point and must not be used from init.
    this.context = context;
    LayoutInflater.from(context).inflate(R.layout.mh_video_play_control, this, true);
    controlBottomLayout = findViewById(R.id.control_bottom_layout);
    startButton = findViewById(R.id.control_start_btn);
    seekBar = findViewById(R.id.control_seekbar);
    timeText = findViewById(R.id.mh_control_time);
    placeholderImage = findViewById(R.id.mh_placeiv);
    centerPlayButton = findViewById(R.id.control_center_play);
    soundButton = findViewById(R.id.mh_sdk_reward_mute);
    bindListeners();
  }

  /**
   * The cover switches to CENTER_CROP only when height divided by width exceeds
   * DisplayConfig.centerCropRatio (for example, 1920 by 1080 gives about 1.78), and zero sizes
   * skip the check. Any exception is swallowed, including a null videoInfo reaching getCoverUrl,
   * and then muted keeps its previous value.
   */
  public void bindVideoInfo(VideoInfo videoInfo, int videoviewWidth, int videoviewHeight) {
    this.videoInfo = videoInfo;
    try {
      if (videoInfo != null
          && placeholderImage != null
          && videoviewWidth != 0
          && videoviewHeight != 0
          && (float) videoviewHeight / (float) videoviewWidth > DisplayConfig.centerCropRatio) {
        placeholderImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
      }

      new SimpleImageLoadTask(placeholderImage).load(videoInfo.getCoverUrl());
      muted = videoInfo.isMuted();
    } catch (Exception e) {
    }
  }

  public void showControlBar(boolean visible) {
  }

  @Override
  public boolean isMuted() {
    // Reads videoInfo rather than the muted field, and reports muted when no info is bound.
    if (videoInfo != null) {
      return videoInfo.isMuted();
    }
    return true;
  }

  @Override
  public void reset() {
    // Stops both runnables before zeroing the bar, so a queued refresh cannot redraw old progress,
    // and shows the cover again.
    removeProgressUpdates();
    removeHideControls();
    seekBar.setProgress(0);
    seekBar.setSecondaryProgress(0);
    placeholderImage.setVisibility(VISIBLE);
  }

  @Override
  public void seekToEnd() {
    try {
      if (videoPlayer != null) {
        videoPlayer.seekTo(videoPlayer.getDuration());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void removeProgressUpdates() {
    handler.removeCallbacks(progressRunnable);
  }

  public void removeHideControls() {
    handler.removeCallbacks(hideControlRunnable);
  }

  @Override
  public VideoInfo getInfo() {
    return videoInfo;
  }

  @Override
  public VideoPlayer getVideoPlayer() {
    return videoPlayer;
  }

  @SensorsDataInstrumented
  @Override
  public void onClick(View v) {
    try {

      // State 2 resumes and state 0 attaches. Any other state goes to playButtonListener.onRestart
      // when one is set. The center button is hidden afterwards even if the call threw.
      if (v.getId() == R.id.control_center_play) {
        try {
          if (videoPlayer.getCurrStatus() == 2) {
            LogUtil.d(TAG, "STATE_PREPARED");
            videoPlayer.resumePlayback();
          } else if (videoPlayer.getCurrStatus() == 0) {
            LogUtil.d(TAG, "STATE_IDLE");
            videoPlayer.attachToControl();
          } else {
            LogUtil.d(TAG, "restart");
            if (playButtonListener != null) {
              playButtonListener.onRestart();
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        setReadPlay(GONE);
      } else if (v.getId() == R.id.mh_sdk_reward_mute) {
        setMute(!isMuted());
      } else if (v.getId() == R.id.control_start_btn) {
        // States 3 and 5 pause. States 4, 6, -1 and 7 resume. Any other state is ignored.
        if (videoPlayer.getCurrStatus() == 3
            || videoPlayer.getCurrStatus() == 5) {
          try {
            videoPlayer.pauseIfPlaying();
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else if (videoPlayer.getCurrStatus() == 4
            || videoPlayer.getCurrStatus() == 6
            || videoPlayer.getCurrStatus() == -1) {
          try {
            videoPlayer.resumePlayback();
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else if (videoPlayer.getCurrStatus() == 7) {
          try {
            videoPlayer.resumePlayback();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } else if (v == this) {
        if (videoPlayer.getCurrStatus() == 3
            || videoPlayer.getCurrStatus() == 4
            || videoPlayer.getCurrStatus() == 5
            || videoPlayer.getCurrStatus() == 6) {
          showControlBar(controlBottomLayout.getVisibility() != VISIBLE);
          handler.removeCallbacks(hideControlRunnable);
          handler.postDelayed(hideControlRunnable, 2500);
        }
      }
    } catch (Exception e) {
    }
    // Sits outside the try, so the click is reported to the tracking helper even when handling
    // throws.
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
    // Reads the bar instead of the progress argument and ignores isFromUser, so it also runs for
    // updateProgress's programmatic changes. With duration 60000 and progress 25, position is
    // 15000 and the text shows 45000 remaining.
    long position = (long) (videoPlayer.getDuration() * seekBar.getProgress() / 100f);
    int duration = videoPlayer.getDuration();
    timeText.setText(TimeFormatter.formatTime(duration - ((int) position)));
    notifyVideoPlay(duration, position);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // Stops the refresh during a drag so updateProgress does not move the thumb under the finger,
    // and cancels the hide so the bar stays up.
    handler.removeCallbacks(hideControlRunnable);
    handler.removeCallbacks(progressRunnable);
  }

  @SensorsDataInstrumented
  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

    try {
      // States 6 and 4 resume before seeking. In state 7, a thumb moved below 100 seeks there and
      // then pauses.
      if (videoPlayer.getCurrStatus() == 6
          || videoPlayer.getCurrStatus() == 4) {
        videoPlayer.resumePlayback();
      }
      long position = (long) (videoPlayer.getDuration() * seekBar.getProgress() / 100f);
      videoPlayer.seekTo((int) position);
      if (videoPlayer.getCurrStatus() == 7
          && seekBar.getProgress() < 100) {
        videoPlayer.pauseIfPlaying();
      }
      // Restarts the hide timer and the refresh cancelled in onStartTrackingTouch. If anything
      // above throws, both are skipped but tracking still runs.
      handler.postDelayed(hideControlRunnable, 2500);
      handler.post(progressRunnable);
    } catch (Exception e) {
    }

    SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
  }

  @Override
  public void setAutoPauseVisible(boolean visible) {
    this.autoPauseVisible = visible;
    if (!visible) {
      setReadPlay(GONE);
    }
  }

  @Override
  public void setMediaPlayListener(MediaPlayListener mediaPlayListener1) {
    if (mediaPlayListener1 == null) {
      this.mediaPlayListener = null;
    } else {
      this.mediaPlayListener = new WeakReference<>(mediaPlayListener1);
    }
  }

  @Override
  public void setMute(boolean mute) {
    // Updates videoInfo so isMuted reflects the change. setMuted's second argument is true when
    // the requested value equals the last applied one. A selected sound button means sound is on.
    if (videoInfo != null) {
      videoInfo.setMuted(mute);
    }
    videoPlayer.setMuted(mute, muted == mute);
    soundButton.setSelected(!mute);
    muted = mute;
  }

  @Override
  public void setMuteTimeVisible(int visibility) {
    if (timeText != null) {
      timeText.setVisibility(visibility);
    }
  }

  @Override
  public void setPlayButtonListener(PlayButtonListener playButtonListener) {
    this.playButtonListener = playButtonListener;
  }

  /**
   * Visibility requests are honoured only while autoPauseVisible is true, and the null check
   * covers calls made before init has found the button.
   */
  public void setReadPlay(int visibility) {
    if (autoPauseVisible) {
      if (centerPlayButton != null) {
        centerPlayButton.setVisibility(visibility);
      }
    } else {
      if (centerPlayButton != null) {
        centerPlayButton.setVisibility(GONE);
      }
    }
  }

  @Override
  public void setSoundVisible(int visibility) {
    if (soundButton != null) {
      soundButton.setVisibility(visibility);
    }
  }

  @Override
  public void setVideoPlayer(VideoPlayer videoPlayer) {
    this.videoPlayer = videoPlayer;
  }
}
