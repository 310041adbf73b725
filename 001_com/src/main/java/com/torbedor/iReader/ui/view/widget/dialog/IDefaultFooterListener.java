package com.torbedor.iReader.ui.view.widget.dialog;

/**
 * Answer of a dialog: 11 is the right (confirm) button, 12 the left (cancel) button, 13 the middle
 * button, and 1 means the dialog was closed without a button (back key or a touch outside).
 */
public interface IDefaultFooterListener {
    int EVENT_CLOSE = 1;
    int EVENT_RIGHT = 11;
    int EVENT_LEFT = 12;
    int EVENT_MIDDLE = 13;

    /**
     * eventType is one of the EVENT_ values above; data is whatever the dialog passes with it.
     */
    void onEvent(int eventType, Object data);
}
