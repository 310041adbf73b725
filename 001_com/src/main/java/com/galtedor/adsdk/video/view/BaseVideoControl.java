/*
 * Abstract FrameLayout base for video overlays. Its constructor calls init(context) at once, so a
 * subclass builds its views before its own constructor body and field initializers run. The
 * abstract methods are the surface a player uses to push play states, mute, visibility, listeners
 * and the VideoPlayer into the control.
 */
package com.galtedor.adsdk.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.galtedor.adsdk.video.MediaPlayListener;
import com.galtedor.adsdk.video.PlayButtonListener;
import com.galtedor.adsdk.video.VideoInfo;
import com.galtedor.adsdk.video.VideoPlayer;

public abstract class BaseVideoControl extends FrameLayout {

    public BaseVideoControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * state is a numeric play-state code that subclasses switch on.
     */
    public abstract void onPlayStateChanged(int state);

    public abstract void init(Context context);

    public abstract boolean isMuted();

    public abstract void reset();

    public abstract void seekToEnd();

    public abstract VideoInfo getInfo();

    public abstract VideoPlayer getVideoPlayer();

    public abstract void setAutoPauseVisible(boolean visible);

    public abstract void setMediaPlayListener(MediaPlayListener listener);

    public abstract void setMute(boolean mute);

    public abstract void setMuteTimeVisible(final int visibility);

    public abstract void setPlayButtonListener(PlayButtonListener Listener);

    public abstract void setReadPlay(int visibility);

    public abstract void setSoundVisible(final int visibility);

    public abstract void setVideoPlayer(VideoPlayer videoPlayer);

}
