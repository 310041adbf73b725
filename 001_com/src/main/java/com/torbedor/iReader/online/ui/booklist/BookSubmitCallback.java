/*
 * Receives BookListRepository's add-book result for ActivityBookListAddBook, hides the progress
 * dialog, and posts an ErrorRunnable or SuccessRunnable to the activity's main looper, carrying
 * the activity and the caller's optional callback.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.os.Handler;

import app.booklist.BookListRepository;
import com.torbedor.iReader.app.APP;

class BookSubmitCallback implements BookListRepository.AddBookCallback {
    final ActivityBookListAddBook activity;
    final BookListRepository.AddBookCallback callback;

    BookSubmitCallback(ActivityBookListAddBook activity, BookListRepository.AddBookCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onAddBookError(int code, String msg) {

        APP.hideProgressDialog();
        // Posting moves the outcome onto the main thread whatever thread the repository reports
        // from.
        new Handler(activity.getMainLooper()).post(new ErrorRunnable(this, code, msg));
    }


    @Override
    public void onAddBookSuccess() {

        APP.hideProgressDialog();
        new Handler(activity.getMainLooper()).post(new SuccessRunnable(this));
    }
}
