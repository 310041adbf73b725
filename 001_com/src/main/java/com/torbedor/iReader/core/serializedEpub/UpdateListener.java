/*
 * Task observer made by enterTtsPlayAsync: it keeps the path, book id and 1-based chapter for TTS
 * entry and, when notified, posts an UpdateNotifier built from itself and the force flag to the
 * main-thread handler.
 */
package com.torbedor.iReader.core.serializedEpub;

import com.torbedor.iReader.app.IreaderApplication;

import app.task2.TaskObservable;
import app.task2.TaskObserver;

class UpdateListener implements TaskObserver {
    final String path;
    final int  bookId;
    final int  chapterId;

    UpdateListener(String path, int bookId, int chapterId) {
        this.path = path;
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    @Override
    public void update(final TaskObservable o, final boolean isForce, final Object msg) {
        IreaderApplication.getInstance().getMainHandler().post(new UpdateNotifier(this, isForce));
    }

}
