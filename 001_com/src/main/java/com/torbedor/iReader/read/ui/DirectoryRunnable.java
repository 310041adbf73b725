/*
 * Runs the deferred part of the directory action, which WindowMenuListener posts 200 ms after
 * closing the navigation bar: it records the directory click with three trackers, then opens the
 * chapter list with false.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.read.util.ChapterStatsReporter;

class DirectoryRunnable implements Runnable {
    final WindowMenuListener listener;

    DirectoryRunnable(WindowMenuListener windowMenuListener) {
        this.listener = windowMenuListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.listener.task.fragment.trackItemClick("负一屏", "目录");
        ChapterStatsReporter.reportClick(this.listener.task.fragment.getBookIdString(), "directory");
        SensorsDataHelper.trackReaderOperation(this.listener.task.fragment.getBookIdString(), "book", "阅读器操作", "目录");
        this.listener.task.fragment.showChapterList(false);
    }
}
