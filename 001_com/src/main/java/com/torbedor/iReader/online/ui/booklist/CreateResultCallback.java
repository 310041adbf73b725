/*
 * Receives the repository's create outcome. On both paths it hides the progress dialog and posts
 * the follow-up work to the activity's main looper, so UI changes run on the main thread. The
 * error path also clears creating so another attempt can start. The success path leaves it set,
 * because ShowCreateResultTask finishes the activity.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.os.Handler;

import com.torbedor.iReader.app.APP;

import app.booklist.BookListRepository;
import app.booklist.ValueResult;

class CreateResultCallback implements BookListRepository.CreateCallback {
    CreateResultCallback(ActivityBookListCreater creater, ActivityBookListCreater.ListOperationCallback listCallback, boolean isLocal, String name) {
        this.creater = creater;
        this.listCallback = listCallback;
        this.isLocal = isLocal;
        this.name = name;
    }

    final ActivityBookListCreater creater;
    final ActivityBookListCreater.ListOperationCallback listCallback;
    /**
     * Carries createBookList's notSubmitBookIds and decides which screen ShowCreateResultTask
     * opens.
     */
    final boolean isLocal;
    final String name;

    @Override
    public void onCreateSuccess(ValueResult<Integer> result) {
        APP.hideProgressDialog();
        new Handler(creater.getMainLooper()).post(new ShowCreateResultTask(this, result));
    }

    @Override
    public void onCreateError(int errCode, String msg) {
        creater.creating = false;
        APP.hideProgressDialog();
        new Handler(creater.getMainLooper()).post(new CreateErrorTask(this, errCode, msg));
    }
}
