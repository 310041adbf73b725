// Stand-in for the Volcengine PlayerKit (not served by a registry): ties a VideoView to a player. No player engine is
// here, so starting playback plays nothing: it reports a StateError (code 2009) to the playback listeners.
package com.bytedance.playerkit.player.playback;

import android.os.Looper;

import com.bytedance.playerkit.player.Player;
import com.bytedance.playerkit.player.PlayerException;
import com.bytedance.playerkit.player.event.StateError;
import com.bytedance.playerkit.utils.event.Dispatcher;

public class PlaybackController {
    public static final int ERROR_NO_PLAYER = -1;
    private final Dispatcher dispatcher = new Dispatcher(Looper.getMainLooper());
    private VideoView videoView;

    public void bind(VideoView view) {
        if (videoView == view) {
            return;
        }
        if (videoView != null) {
            videoView.setController(null);
        }
        videoView = view;
        if (view != null) {
            view.setController(this);
        }
    }

    public VideoView videoView() {
        return videoView;
    }

    /** The player in use: none, since nothing can be played here. */
    public Player player() {
        return null;
    }

    public void addPlaybackListener(Dispatcher.EventListener listener) {
        dispatcher.addEventListener(listener);
    }

    public void startPlayback() {
        if (videoView == null) {
            return;
        }
        StateError error = dispatcher.obtain(StateError.class, this);
        error.e = new PlayerException(ERROR_NO_PLAYER, "no player engine available");
        error.dispatch();
    }

    public void pausePlayback() {
    }

    public void stopPlayback() {
    }
}
