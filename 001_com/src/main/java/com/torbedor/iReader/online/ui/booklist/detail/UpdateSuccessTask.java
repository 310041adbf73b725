/*
 * Applies a successful update on the activity using the listener's saved name and description,
 * then clears isUpdating so another update can start.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

class UpdateSuccessTask implements Runnable {
    final BookListUpdateListener listener;

    UpdateSuccessTask(BookListUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        BookListUpdateListener updateListener = this.listener;
        updateListener.activity.onUpdateSuccess(updateListener.name, updateListener.description);
        listener.activity.isUpdating = false;
    }
}
