package com.telrono.advlib.__remote__.framework.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * The video player of an ad: plays the video and tells its listeners the play state, and while
 * playing the position, every half second.
 */
public class NewPlayerDeck extends FrameLayout {
    private static final long TICK_MS = 500;

    private final VideoView videoView;
    private final PlayerListenerHolder listeners = new PlayerListenerHolder();

    /**
     * Reports only while playing and reposts itself. Once playback stops, the chain ends on its
     * own.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A pause from outside stops the reposting, so the ticks end without being removed.
            if (videoView.isPlaying()) {
                listeners.notifyState(PlayerListenerHolder.STATE_PLAYING, videoView.getCurrentPosition());
                postDelayed(this, TICK_MS);
            }
        }
    };

    public NewPlayerDeck(Context context) {
        this(context, null);
    }

    public NewPlayerDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as the video is prepared. play() only sets the source.
                videoView.start();
                // Removed first so a second prepare does not leave two ticks running.
                removeCallbacks(tick);
                post(tick);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                removeCallbacks(tick);
                // Completed reports the duration as the position.
                listeners.notifyState(PlayerListenerHolder.STATE_COMPLETED, videoView.getDuration());
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                removeCallbacks(tick);
                listeners.notifyState(PlayerListenerHolder.STATE_ERROR, videoView.getCurrentPosition());
                // true marks the error as handled, so VideoView shows no error dialog of its own
                // and does not go on to call the completion listener.
                return true;
            }
        });
    }

    public void play(String url) {
        videoView.setVideoURI(Uri.parse(url));
    }

    public void pause() {
        videoView.pause();
        removeCallbacks(tick);
        listeners.notifyState(PlayerListenerHolder.STATE_PAUSED, videoView.getCurrentPosition());
    }

    public void addOnPlayingStateChangeListener(PlayerListenerHolder.StateChangeListener l) {
        listeners.add(l);
    }

    public void removeOnPlayingStateChangeListener(PlayerListenerHolder.StateChangeListener l) {
        listeners.remove(l);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removed so no tick runs after the view leaves the window.
        removeCallbacks(tick);
        videoView.stopPlayback();
    }
}
