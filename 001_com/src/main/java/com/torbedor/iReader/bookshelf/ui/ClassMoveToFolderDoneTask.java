package com.torbedor.iReader.bookshelf.ui;

/**
 * Runs on the main thread once ClassMoveTask has put the chosen books into a folder: the progress
 * dialog goes, the folder's cover is redrawn and the caller's follow-up runs.
 */
class ClassMoveToFolderDoneTask implements Runnable {
    private final ClassMoveTask task;
    /** How many books were moved. */
    final int count;

    ClassMoveToFolderDoneTask(ClassMoveTask task, int count) {
        this.task = task;
        this.count = count;
    }

    @Override
    public void run() {
        task.fragment.dismissProgressDialog();
        // The cover is redrawn only when the move task was given a view. Without one, only the
        // dialog and the callback are handled.
        if (task.coverView != null) {
            task.coverView.invalidate();
        }
        if (task.callback != null) {
            task.callback.run();
        }
    }
}
