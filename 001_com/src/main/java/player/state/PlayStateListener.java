package player.state;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * Listener for the audio player's state as the reader page holds it: the play-state callbacks of
 * PluginRely.OnPlayStateChangedListener (play task loaded, state changed, media prepared).
 */
public interface PlayStateListener extends PluginRely.OnPlayStateChangedListener {
}
