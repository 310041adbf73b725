package com.torbedor.iReader.ui.window;

/**
 * The brightness window: the level while dragging (onChangeBright) and when let go
 * (onSeekBright), and its switches for system brightness, night mode and eye protection.
 */
public interface ListenerBright {
    void onChangeBright(float bright);

    void onSeekBright(float bright);

    /**
     * on is the switch's new state; the same holds for the two methods below.
     */
    void onSwitchSys(boolean on);

    void onSwitchNight(boolean on);

    void onSwitchProtectEyes(boolean on);
}
