package com.torbedor.iReader.online.ui.booklist.detail;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.OnHttpsEventListener;
import com.vellelor.iReaderFree.R;

/**
 * Answer to the detail request of {@link BookListDetailFragment}: keeps the response text and
 * binds it on the UI thread, or defers it while the fragment's enter animation runs.
 */
class BookListLoadCallback implements OnHttpsEventListener {

    private final BookListDetailFragment fragment;
    /** A pull-to-refresh reload: the loading spinner was never shown, so there is none to hide. */
    private final boolean isPull;

    BookListLoadCallback(BookListDetailFragment fragment, boolean isPull) {
        this.fragment = fragment;
        this.isPull = isPull;
    }

    @Override
    public void onHttpEvent(int event, final Object data) {
        // Only event 0 (failure) and event 5 (response text) are handled; any other event is
        // ignored.
        if (event != 0 && event != 5) {
            return;
        }
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached while the request was running; in that case
                // nothing is bound.
                if (fragment.getActivity() == null) {
                    return;
                }
                // Any non-text answer counts as a network error, including event 0.
                if (!(data instanceof String)) {
                    if (!isPull) {
                        fragment.hideView(fragment.loadingBar, false);
                    }
                    APP.showToast(R.string.tip_net_error);
                    return;
                }
                fragment.detailJson = (String) data;
                // During the enter animation the text is kept and binding is deferred; the flags
                // mark a net load that is still to be bound.
                if (fragment.isAnimating()) {
                    fragment.hasPendingLoad = true;
                    fragment.pendingFromNet = true;
                } else {
                    fragment.loadDetail(true);
                }
            }
        });
    }
}
