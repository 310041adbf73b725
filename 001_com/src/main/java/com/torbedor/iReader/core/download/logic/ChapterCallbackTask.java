/*
 * Runnable that the parse task posts to the main thread once chapters parse. It hands the listener
 * the owner's book id and type, the raw JSON and the parsed list.
 */
package com.torbedor.iReader.core.download.logic;

import java.util.List;

class ChapterCallbackTask implements Runnable {
    final ChapterParseTask parent;
    final List chapters;

    ChapterCallbackTask(ChapterParseTask chapterParseTask, List list) {
        this.parent = chapterParseTask;
        this.chapters = list;
    }

    @Override
    public void run() {
        this.parent.listener.onFinish(this.parent.owner.bookId, this.parent.owner.bookType, this.parent.chaptersJson, this.chapters);
    }
}
