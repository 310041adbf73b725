/*
 * Callback receiving show (1) or hide (2) action events.
 */
package com.dorvadex.ddRead.cover;

public interface ActionListener {
    int ACTION_SHOW = 1;
    int ACTION_HIDE = 2;

    void onAction(int event);
}
