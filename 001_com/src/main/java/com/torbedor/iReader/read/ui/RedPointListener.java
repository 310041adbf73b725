/*
 * Decides, by view id, whether a menu bar view's red point is shown when the view appears. View 4
 * shows it while MoreMenu reports a circle count above 0 for the book. View 9 shows it until
 * BookMenuBarListener's id 9 click sets sp_tts_click_ting_curversion, and other ids leave the view
 * untouched.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;

class RedPointListener implements WindowMenu_Bar.IRedPointListener {
    final ShowMenuTask task;

    RedPointListener(ShowMenuTask showMenuTask) {
        this.task = showMenuTask;
    }

    @Override // com.torbedor.iReader.ui.window.WindowMenu_Bar.IRedPointListener
    public void onViewShow(int viewId, View view) {
        if (viewId != 4) {
            if (viewId != 9) {
                return;
            }
            if (!SPHelperTemp.getInstance().getBoolean("sp_tts_click_ting_curversion", false)) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        } else if (MoreMenu.getCircleCount(this.task.fragment.getBookId2()) > 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
