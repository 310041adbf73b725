package com.torbedor.iReader.bookshelf.ui;

/**
 * Runs on the main thread once ClassMoveTask has put the chosen books back onto the shelf: the
 * progress dialog goes and the caller's follow-up runs.
 */
class ClassMoveToShelfDoneTask implements Runnable {
    private final ClassMoveTask task;
    /** How many books were moved. */
    final int count;

    ClassMoveToShelfDoneTask(ClassMoveTask task, int count) {
        this.task = task;
        this.count = count;
    }

    @Override
    public void run() {
        // The dialog is dismissed before the follow-up runs. A null callback means there is no
        // follow-up.
        task.fragment.dismissProgressDialog();
        if (task.callback != null) {
            task.callback.run();
        }
    }
}
