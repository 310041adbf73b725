package com.torbedor.iReader.read.TtsNew.listener;

import android.view.View;

/** Clicks on the player's controls. */
public interface OnPlayControlClickedListener {
    /**
     * view is the tapped play button.
     */
    void onPlayClick(View view);

    void onPlayPreClick();

    void onPlayNextClick();

    void onRewindClick();

    void onFastForwardClick();

    void onReadBookClick();

    void onTimingClick();

    void onDownloadClick();

    void onMenuClick();

    void onSpeedClick();

    void onVoiceClick();

    void onAddBookShelf();

    /**
     * Tapped the buy button on the player.
     */
    void onBuyClick();
}
