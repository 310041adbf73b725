package com.torbedor.iReader.ui.window;

/**
 * A button of the reading menu bar: the window it belongs to, the button id, and two values that
 * depend on the button (state, offsets).
 */
public interface ListenerMenuBar {
    /**
     * windowId names the source window, so one listener can serve the bars of several windows.
     */
    void onMenuBar(int windowId, int id, int value1, int value2);
}
