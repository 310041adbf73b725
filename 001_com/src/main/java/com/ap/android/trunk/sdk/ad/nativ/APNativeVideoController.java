package com.ap.android.trunk.sdk.ad.nativ;

import android.view.View;

import androidx.annotation.Keep;

/**
 * Controls the video of a native ad: its view, playback and sound.
 */
@Keep
public interface APNativeVideoController {
    /**
     * The view the video plays in. When it is null, APAdNativeVideoView stays empty.
     */
    View getVideoView();

    /**
     * @param isAuto true when the play starts by itself (the view became visible), false when the
     *               app or the user asks for it
     */
    void play(boolean isAuto);

    void pause();

    void mute();

    void unmute();
}
