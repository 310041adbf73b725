package com.ap.android.trunk.sdk.ad.nativ;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.ad.listener.APAdNativeVideoViewListener;

/**
 * The video of a native ad as a view: it shows the controller's video view, lets the app play,
 * pause and mute it, and tells the app's listener of each state change.
 */
@Keep
public class APAdNativeVideoView extends FrameLayout {
    private final APNativeVideoController controller;
    private APAdNativeVideoViewListener listener;

    public APAdNativeVideoView(Context context, APNativeVideoController controller) {
        super(context);
        this.controller = controller;
        View videoView = controller.getVideoView();
        if (videoView != null) {
            // A view that already has a parent cannot be added again. It is taken off its old
            // parent first, for example an earlier view made with the same controller.
            if (videoView.getParent() instanceof ViewGroup) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }
            addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setApAdNativeVideoViewListener(APAdNativeVideoViewListener listener) {
        this.listener = listener;
    }

    public void play() {
        // false marks the play as asked for by the app, not started by itself.
        controller.play(false);
    }

    public void pause() {
        controller.pause();
    }

    public void setMute(boolean mute) {
        if (mute) {
            controller.mute();
        } else {
            controller.unmute();
        }
    }

    /**
     * Passes a state of the ad's video on to the app; a finished video is also told as a play
     * finish.
     */
    void onStateChanged(APAdNativeVideoState state) {
        // State changes that come before a listener is set are dropped, not kept for later.
        if (listener == null) {
            return;
        }
        listener.onAPAdNativeVideoViewDidChangeState(this, state);
        if (state == APAdNativeVideoState.FINISHED) {
            listener.onAPAdNativeVideoViewDidPlayFinish(this);
        }
    }
}
