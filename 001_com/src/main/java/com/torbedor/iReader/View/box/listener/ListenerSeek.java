package com.torbedor.iReader.View.box.listener;

import android.view.View;

/**
 * A seek bar of a menu: adjust while the thumb moves, onSeek when it is let go.
 */
public interface ListenerSeek {
    /**
     * Both calls carry max with progress, so a listener can scale without knowing the bar.
     */
    void adjust(View view, int progress, int max);

    void onSeek(View view, int progress, int max);
}
