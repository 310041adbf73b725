/*
 * Requests payment after login for the current chapter id of the menu bar's task, then tracks the
 * top-menu click.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;

class WriteReviewTask implements Runnable {

    final BookMenuBarListener outer;

    WriteReviewTask(BookMenuBarListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.task.fragment.requestPayAfterLogin(this.outer.task.fragment.getCurChapterId());
        SensorsDataHelper.trackClickMenu(this.outer.task.fragment.getBookIdString(), "book", "顶部菜单操作", "写章评");
    }
}
