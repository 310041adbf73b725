/*
 * Handles a tap on a row's like area: it logs a "bookUP" event, then sends a like request for the
 * book's mId within the adapter's booklist, passing itself to ReplenishLikeCallback along with the
 * adapter, book and holder it keeps.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.view.View;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

class ReplenishLikeClickListener implements View.OnClickListener {
    final BooklistReplenishAdapter adapter;
    final BeanReplenishMoreBook book;
    final BooklistReplenishAdapter.ReplenishViewHolder holder;

    ReplenishLikeClickListener(BooklistReplenishAdapter adapter, BeanReplenishMoreBook book, BooklistReplenishAdapter.ReplenishViewHolder holder) {
        this.adapter = adapter;
        this.book = book;
        this.holder = holder;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        BEvent.event("bookUP");

        new BookListRequest().likeReplenishBook(adapter.mListId, book.mId, new ReplenishLikeCallback(this));
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
