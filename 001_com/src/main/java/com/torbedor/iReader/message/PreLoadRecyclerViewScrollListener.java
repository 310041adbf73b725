package com.torbedor.iReader.message;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list scrolls within a few rows of its end, unless a load is
 * running or there is no more data.
 */
public class PreLoadRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int PRELOAD_ROWS = 3;

    private final OnLoadMoreListener mListener;
    private boolean mLoading;
    private boolean mNoMoreData;

    public PreLoadRecyclerViewScrollListener(OnLoadMoreListener listener) {
        mListener = listener;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // Only downward scrolls count. A running load, the end of the data or a missing listener
        // stops any new request.
        if (dy <= 0 || mLoading || mNoMoreData || mListener == null) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager) || recyclerView.getAdapter() == null) {
            return;
        }
        int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        int count = recyclerView.getAdapter().getItemCount();
        // With 20 items and PRELOAD_ROWS 3, loading starts once row 16 is the last visible one.
        if (count > 0 && last >= count - 1 - PRELOAD_ROWS) {
            // This is set before the call so later scroll events do not ask again. The caller must
            // call setLoading(false) when the page arrives or fails, or no further page is ever
            // asked for.
            mLoading = true;
            mListener.onLoadMore();
        }
    }
}
