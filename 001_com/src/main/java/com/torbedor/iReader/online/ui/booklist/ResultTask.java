package com.torbedor.iReader.online.ui.booklist;

import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;

/**
 * Posted to the main thread when a book list request of one tab could not connect: a tab with no
 * lists yet shows its no-network view, one with lists keeps them and only tells of the failure.
 */
class ResultTask implements Runnable {
    final BookListHttpListener listener;

    ResultTask(BookListHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ActivityMyBookList activity = listener.activity;
        // 2: 已收藏, 1: 已创建
        boolean collect = listener.type == 2;
        boolean empty = collect ? activity.collectItems.isEmpty() : activity.myItems.isEmpty();
        if (empty) {
            View noNetView = collect ? activity.collectNoNetView : activity.myNoNetView;
            View listView = collect ? activity.collectRefreshLayout : activity.myRefreshLayout;
            // Either view may still be null, so each is checked before use.
            if (noNetView != null) {
                noNetView.setVisibility(View.VISIBLE);
            }
            if (listView != null) {
                // INVISIBLE, not GONE, so the list keeps its place in the layout.
                listView.setVisibility(View.INVISIBLE);
            }
        } else {
            APP.showToast(R.string.tip_net_error);
        }
    }
}
