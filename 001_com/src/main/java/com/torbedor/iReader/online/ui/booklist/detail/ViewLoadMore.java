package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.CustomListView;

/**
 * 书单详情的列表：滚到底部时通过监听分页加载，底部有"加载中/加载失败/没有更多"的footer，
 * 标题栏渐变由CustomListView处理
 */
public class ViewLoadMore extends CustomListView implements AbsListView.OnScrollListener {

    /** 滚到底部时请求下一页（书单详情页） */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    /** 滚到底部时请求下一页（编辑页） */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** 手指按下列表时回调 */
    public interface OnListTouchListener {
        void onListTouch();
    }

    private LoadMoreListener loadMoreListener;
    private OnLoadMoreListener onLoadMoreListener;
    private OnListTouchListener listTouchListener;

    private TextView loadingFooter;
    private boolean footerAdded;
    // 全部加载完后不再请求下一页
    private boolean loadEnd;
    // 加载失败时，点击footer重试
    private boolean loadFailed;

    public ViewLoadMore(Context context) {
        super(context);
        init(context);
    }

    public ViewLoadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewLoadMore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        loadingFooter = new TextView(context);
        loadingFooter.setGravity(Gravity.CENTER);
        loadingFooter.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(context, 45)));
        loadingFooter.setText(R.string.loading);
        loadingFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a tap after a failure retries. loadFailed must be cleared first because
                // requestLoadMore refuses while it is set.
                if (loadFailed) {
                    loadFailed = false;
                    loadingFooter.setText(R.string.loading);
                    requestLoadMore();
                }
            }
        });
        // Added at once and not selectable, so the list shows 'loading' until showNoMore, onEmpty
        // or a failure changes it.
        super.addFooterView(loadingFooter, null, false);
        footerAdded = true;
        // The list listens to its own scrolling. Another setOnScrollListener call would replace
        // this and stop paging.
        setOnScrollListener(this);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setOnListTouchListener(OnListTouchListener listener) {
        listTouchListener = listener;
    }

    private void requestLoadMore() {
        // No request is made after the end or after a failure; a failure waits for a tap on the
        // footer.
        if (loadEnd || loadFailed) {
            return;
        }
        // If both listener kinds are set, both are called.
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 最后一项（footer）可见时加载下一页
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            requestLoadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every finger-down is reported before the list decides on interception; the touch itself
        // is handled as usual.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && listTouchListener != null) {
            listTouchListener.onListTouch();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** 加载失败，footer显示失败提示，点击重试 */
    public void showLoadError() {
        loadFailed = true;
        // The footer is put back if it was removed, so a failure is always shown.
        showFooter();
        loadingFooter.setText(R.string.cloud_note_error);
    }

    public void showLoadFailed() {
        showLoadError();
    }

    /** 没有更多数据：footer显示提示，不再加载 */
    public void showNoMore() {
        // loadEnd stays set until setLoadEnd(false); a reload has to clear it before paging works
        // again.
        loadEnd = true;
        showFooter();
        loadingFooter.setText(R.string.booklist_detail_no_more);
    }

    /** 列表为空：不显示footer，不再加载 */
    public void onEmpty() {
        loadEnd = true;
        // Removing the footer also leaves no 'loading' text for an empty list.
        hideLoadMore();
    }

    public void hideLoadMore() {
        if (footerAdded) {
            removeFooterView(loadingFooter);
            footerAdded = false;
        }
    }

    public void removeLoadingFooter() {
        hideLoadMore();
    }

    public void setLoadEnd(boolean end) {
        // Only the flag changes. The footer's presence and text stay as they are, and loadFailed
        // is not cleared.
        loadEnd = end;
    }

    public void setLoadComplete(boolean complete) {
        setLoadEnd(complete);
    }

    private void showFooter() {
        if (!footerAdded) {
            // Re-added with the same non-selectable setting as in init.
            super.addFooterView(loadingFooter, null, false);
            footerAdded = true;
        }
    }

    public float getProgress() {
        return getScrollProgress();
    }

    /** 恢复标题栏的渐变进度 */
    public void setProgress(float progress) {
        resetTitle(progress);
    }

    public void onThemeChanged() {
        onThemeChanged(true);
    }
}
