/*
 * Runs on the main thread after a successful create. It shows a success toast, calls the caller's
 * onDone and finishes the creating activity. It then opens the new list directly when it was built
 * from a local category. Otherwise it opens ActivityBookListAddBook with the new id and name so
 * books can be added.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Intent;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Entrance.BookListEntrance;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import app.booklist.ValueResult;

class ShowCreateResultTask implements Runnable {

    ShowCreateResultTask(CreateResultCallback callback, ValueResult<Integer> result) {
        this.callback = callback;
        this.result = result;
    }

    final CreateResultCallback callback;
    final ValueResult<Integer> result;

    @Override
    public void run() {
        // A times of 0 or 1 gives the plain success toast; any other value, such as 3, fills that
        // count into the divided-parts message.
        if (result.times == 1 || result.times == 0) {
            APP.showToast(R.string.booklist_create_success);
        } else {
            APP.showToast(String.format(APP.getString(R.string.booklist_create_divide_parts), result.times));
        }
        ActivityBookListCreater.ListOperationCallback listCallback = callback.listCallback;
        if (listCallback != null) {
            listCallback.onDone();
        }
        // The activity is finished first but is still used as the Context for starting the next
        // screen below.
        callback.creater.finish();
        if (callback.isLocal) {
            // The numeric id is turned into a String for BookListEntrance.
            BookListEntrance.openBookList(
                    callback.creater, "" + result.value);
        } else {
            Intent intent = new Intent(callback.creater, ActivityBookListAddBook.class);
            intent.putExtra("BOOK_LIST_ID", result.value);
            intent.putExtra("BOOK_LIST_NAME", callback.name);
            intent.addFlags(0x01000000);
            intent.addFlags(0x02000000);
            callback.creater.startActivity(intent);
            // The slide-in animation is applied to whatever activity APP reports as current.
            Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
        }
    }
}
