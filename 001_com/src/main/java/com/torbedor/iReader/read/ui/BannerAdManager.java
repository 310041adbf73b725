package com.torbedor.iReader.read.ui;

import android.view.KeyEvent;
import android.widget.PopupWindow;

/**
 * A banner window over the reading page. While it shows, the back key closes it.
 */
public class BannerAdManager extends PopupWindow {

    /** Moves the shown banner to the given vertical offset. */
    public void updateLayout(int yOffset) {
        if (isShowing()) {
            update(0, yOffset, -1, -1);
        }
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return isShowing() && keyCode == KeyEvent.KEYCODE_BACK;
    }

    /** The back key is consumed on its way down and closes the banner on its way up. */
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        if (isShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }
}
