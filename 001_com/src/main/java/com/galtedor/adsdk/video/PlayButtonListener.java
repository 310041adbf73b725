/*
 * Replay callback; VideoPlayer installs one on its control that resets and re-prepares playback.
 */
package com.galtedor.adsdk.video;

public interface PlayButtonListener {
    /**
     * 重播
     */
    void onRestart();
}
