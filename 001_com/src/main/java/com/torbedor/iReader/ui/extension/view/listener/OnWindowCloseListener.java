package com.torbedor.iReader.ui.extension.view.listener;

/**
 * A settings window closed; window names what it was left at (for the close report).
 */
public interface OnWindowCloseListener {
    void onWindowClose(String window);
}
