/*
 * Handles item clicks from the reader's window menu by item id, acting on the fragment held by the
 * ShowMenuTask, while long presses do nothing. Id 1 opens read settings after tracking, 3 only
 * tracks a brightness click, and 14 toggles night mode. Id 5 closes the navigation bar and defers
 * the directory to DirectoryRunnable, 6 shows the progress window, 7 shows the read menu and 9
 * checks whether TTS is allowed; any other id does nothing.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.util.ChapterStatsReporter;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.IWindowMenu;

class WindowMenuListener implements IWindowMenu {
    final ShowMenuTask task;

    WindowMenuListener(ShowMenuTask showMenuTask) {
        this.task = showMenuTask;
    }

    @Override // com.torbedor.iReader.ui.window.IWindowMenu
    public void onLongClickItem(MenuItem menuItem, View view) {
    }

    @Override // com.torbedor.iReader.ui.window.IWindowMenu
    public void onClickItem(MenuItem menuItem, View view) {
        // A null item is ignored.
        if (menuItem == null) {
            return;
        }
        int mId = menuItem.mId;
        if (mId != 1) {
            if (mId != 3) {
                if (mId != 14) {
                    if (mId != 5) {
                        if (mId != 6) {
                            if (mId == 7) {
                                this.task.fragment.showReadMenu();
                            } else if (mId == 9) {
                                this.task.fragment.checkTtsAllowed();
                            }
                            return;
                        } else {
                            this.task.fragment.showProgressWindow();
                            return;
                        }
                    } else {
                        SystemBarUtil.closeNavigationBar(this.task.fragment.getActivity());
                        // DirectoryRunnable is given this listener and reaches the fragment
                        // through its task when it runs 200 ms later.
                        this.task.fragment.getHandler().postDelayed(new DirectoryRunnable(this), 200);
                        return;
                    }
                } else {
                    this.task.fragment.toggleNightMode();
                    SensorsDataHelper.trackClickItemChapter(this.task.fragment.getBookIdString(), this.task.fragment.getCurChapterId(), "日/夜间");
                    return;
                }
            } else {
                SensorsDataHelper.trackClickItemChapter(this.task.fragment.getBookIdString(), this.task.fragment.getCurChapterId(), "亮度点击");
                return;
            }
        }
        // Only id 1 arrives here, since every other branch returns first. The settings click is
        // tracked by three reporters before the settings open.
        this.task.fragment.trackItemClick("负一屏", "设置");
        ChapterStatsReporter.reportClick(this.task.fragment.getBookIdString(), "setting");
        SensorsDataHelper.trackReaderOperation(this.task.fragment.getBookIdString(), "book", "阅读器操作", "阅读设置");
        this.task.fragment.openReadSettings();
    }
}
