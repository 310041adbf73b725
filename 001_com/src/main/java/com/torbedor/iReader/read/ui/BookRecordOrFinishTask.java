/*
 * Closes the reader for the menu bar listener's task: finishReading() when
 * ChapterRecBookManager.isNeedOpenRecordBook() is true, plain finish() otherwise.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;

class BookRecordOrFinishTask implements Runnable {

    final BookMenuBarListener outer;

    BookRecordOrFinishTask(BookMenuBarListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
            this.outer.task.fragment.finishReading();
        } else {
            this.outer.task.fragment.finish();
        }
    }
}
