package com.torbedor.iReader.ui.window;

/**
 * Told when a window shown through WindowControl opens and when it has closed; id is the id the
 * window was shown under.
 */
public interface ListenerWindowStatus {
    void onOpened(int id);

    /**
     * Called from the window's close finish, after it has left the screen, with the window's own
     * id.
     */
    void onClosed(int id);
}
