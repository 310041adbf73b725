/*
 * Runs on the main handler after a successful watch reward. It shows a toast chosen by the helper
 * type, calls SubscribeManager.removeCartoonDownload, and marks the screen's data as loaded and
 * the book as VIP. It then sends the saved position to the screen's handler after 500 ms.
 */
package com.torbedor.iReader.cartoon.ui;

import android.os.Message;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.fee.SubscribeManager;

class RewardSuccessTask implements Runnable {

    final RewardCallback callback;

    RewardSuccessTask(RewardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.cartoon.cartoonHelper.type == 20) {
            APP.showToast(APP.getString(R.string.reward_sucess_chap));
        } else {
            APP.showToast(R.string.reward_sucess_full);
        }
        SubscribeManager.getInstance().removeCartoonDownload();
        callback.cartoon.dataLoaded = true;
        // The database reset runs only when the screen has a book with a book item.
        if (callback.cartoon.book != null && callback.cartoon.book.getBookItem() != null) {
            DBAdapter.getInstance().resetTmpInsertBookIdAndPath(callback.cartoon.book.getBookItem().mBookID, callback.cartoon.book.getBookItem().mFile);
        }

        callback.cartoon.bookVip = true;
        Message msg = Message.obtain();
        msg.what = 920037;
        msg.arg1 = callback.position;
        callback.cartoon.getHandler().sendMessageDelayed(msg, 500);
    }
}
