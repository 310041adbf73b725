package com.torbedor.iReader.ui.window;

/** Told of a horizontal fling over a reading window. */
public interface Listener_Flying {
    /**
     * One call per fling; no distance or speed is passed.
     */
    void onFlyingLeft();

    void onFlyingRight();
}
