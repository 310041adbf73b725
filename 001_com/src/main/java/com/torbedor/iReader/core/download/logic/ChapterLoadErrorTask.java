package com.torbedor.iReader.core.download.logic;

/** Posted to the main thread when the chapter-list JSON could not be parsed: the listener hears the error. */
class ChapterLoadErrorTask implements Runnable {
    final ChapterParseTask parent;

    ChapterLoadErrorTask(ChapterParseTask chapterParseTask) {
        this.parent = chapterParseTask;
    }

    @Override
    public void run() {
        // With no listener the failure goes unreported. The message names the book id.
        if (this.parent.listener != null) {
            this.parent.listener.onError(new Exception("chapter list parse failed: " + this.parent.owner.bookId));
        }
    }
}
