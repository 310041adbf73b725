/*
 * Applies a successful watch reward on the main thread. It turns auto-ordering off for the book,
 * clears fee state, refreshes chapters and jumps to the chapter, then shows a toast chosen by the
 * presenter's fee type. Nothing happens once the fragment has no activity.
 */
package com.torbedor.iReader.read.ui;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

class RewardSuccessTask implements Runnable {

    final RewardCallback       outer;

    RewardSuccessTask(RewardCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (this.outer.fragment.getActivity() != null) {
            try {
                SubscribeManager.getInstance().setPendingOrder(this.outer.fragment.book.getBookItem().mBookID, false);
                SubscribeManager.updateAutoOrder(this.outer.fragment.book.getBookItem().mBookID, false);
                this.outer.fragment.book.getBookItem().mAutoOrder = 0;
                this.outer.fragment.clearFeeState();
                this.outer.fragment.refreshChapters();
                // onGotoChap gets one less than the stored index, so chapterIndex 5 goes to 4.
                this.outer.fragment.layoutCore.onGotoChap(this.outer.chapterIndex - 1);
            } catch (Exception e) {
                LOG.e(e);
            }
            if (this.outer.fragment.mPresenter.feeType == 20) {
                this.outer.fragment.setNeedRefresh(true);
                APP.showToast(R.string.reward_sucess_chap);
            } else {
                APP.showToast(R.string.reward_sucess_full);
            }
        }
    }
}
