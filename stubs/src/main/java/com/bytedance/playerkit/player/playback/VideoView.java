// Stand-in for the Volcengine PlayerKit (not served by a registry): the view a video plays in. It shows nothing here: its
// playback goes through its controller, which has no player.
package com.bytedance.playerkit.player.playback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bytedance.playerkit.player.Player;
import com.bytedance.playerkit.player.source.MediaSource;

public class VideoView extends FrameLayout {
    private MediaSource dataSource;
    private PlaybackController controller;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindDataSource(MediaSource source) {
        this.dataSource = source;
    }

    public MediaSource getDataSource() {
        return dataSource;
    }

    public PlaybackController controller() {
        return controller;
    }

    void setController(PlaybackController controller) {
        this.controller = controller;
    }

    public Player player() {
        return controller != null ? controller.player() : null;
    }

    public void startPlayback() {
        if (controller != null) {
            controller.startPlayback();
        }
    }

    public void stopPlayback() {
        if (controller != null) {
            controller.stopPlayback();
        }
    }
}
