/*
 * Builds and shows the idea dialog on the fragment. It wires in a PurchaseCallback that reads this
 * task's book, chapter, price and unlock fields when the user saves, and passes the bundle to the
 * dialog constructor.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;

import com.torbedor.iReader.idea.IdeaDialog;

class ShowDialogTask implements Runnable {

    final BookBrowserFragment     fragment;
    final String                  bookId;
    final String                  bookName;
    final int                     chapterIndex;
    final String                  chapterName;
    final double                  price;
    final int                     unlockCount;
    final Bundle                  bundle;

    ShowDialogTask(BookBrowserFragment fragment,
                   String bookId,
                   String bookName,
                   int chapterIndex,
                   String chapterName,
                   double price,
                   int unlockCount,
                   Bundle bundle) {
        this.fragment = fragment;
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapterIndex = chapterIndex;
        this.chapterName = chapterName;
        this.price = price;
        this.unlockCount = unlockCount;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        // The dialog is stored on the fragment before updateMenuState(false) and show(), so the
        // fragment holds a reference to it while it is open.
        this.fragment.ideaDialog = new IdeaDialog(this.fragment.getActivity(), new PurchaseCallback(this),
                bundle);
        this.fragment.updateMenuState(false);
        this.fragment.ideaDialog.show();
    }
}
