/*
 * Runs once the order query succeeds, posted to the main handler by OrderQueryListener. If the
 * cached order for this book and chapter has its auto-buy switch on, auto-ordering is enabled for
 * the book. The chapter is reopened either way.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

class AutoBuySwitchTask implements Runnable {

    final OrderQueryListener outer;

    AutoBuySwitchTask(OrderQueryListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // The key is the book key with the chapter index appended as text, so key "b1" and chapter
        // 7 give "b17".
        String mKey = this.outer.fragment.bookKey + this.outer.chapterIndex;
        ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(mKey);
        if (readOrder != null && readOrder.mFeePreInfo != null && readOrder.mFeePreInfo.mAutoBuySwitch) {
            SubscribeManager.getInstance().setPendingOrder(this.outer.fragment.book.getBookItem().mBookID, true);
            SubscribeManager.updateAutoOrder(this.outer.fragment.book.getBookItem().mBookID, true);
            this.outer.fragment.book.getBookItem().mAutoOrder = 1;
        }
        this.outer.fragment.openBook2(this.outer.fragment.getBookId2(), this.outer.chapterIndex, false);
    }
}
