package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with header views above and footer views under the items, and "load more": when the list is scrolled
 * to its last item, the load-more listener is asked for the next page, once, until setLoadingMore
 * (false) says the page has arrived. setNoMore(true) stops asking. The adapter given is wrapped;
 * getAdapter returns the wrapper, whose change notifications reach the list as usual.
 */
public class SuperRecyclerView extends RecyclerView {

    /** Asked for the next page. */
    public interface OnLoadMoreListener2 {
        void onLoadMore();
    }

    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE / 2;
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE / 4;

    private final List<View> mHeaders = new ArrayList<>();
    private final List<View> mFooters = new ArrayList<>();
    private OnLoadMoreListener2 mLoadMoreListener;
    private boolean mLoadingMore;
    private boolean mNoMore;
    private boolean mLoadMoreEnabled = true;
    private boolean mAutoLoadMore = true;
    private WrapAdapter mWrapAdapter;

    public SuperRecyclerView(Context context) {
        super(context);
        init();
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SuperRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener2 listener) {
        mLoadMoreListener = listener;
    }

    public void setLoadingMore(boolean loadingMore) {
        mLoadingMore = loadingMore;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    public void setLoadMoreEnable(boolean enabled) {
        setLoadMoreEnabled(enabled);
    }

    public boolean isLoadMoreEnabled() {
        return mLoadMoreEnabled;
    }

    /** Whether scrolling near the end asks for the next page by itself (default true). */
    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    public boolean isAutoLoadMore() {
        return mAutoLoadMore;
    }

    /**
     * The page request ended; a failed one (success false) may be asked again on the next
     * scroll.
     */
    public void finishLoadMore(boolean success) {
        mLoadingMore = false;
    }

    /** Adapter position of the first visible row (headers count), or -1. */
    public int getFirstVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null);
            int min = -1;
            for (int p : positions) {
                if (p >= 0 && (min < 0 || p < min)) {
                    min = p;
                }
            }
            return min;
        }
        return -1;
    }

    public void addFooterView(View footer) {
        if (footer == null || mFooters.contains(footer)) {
            return;
        }
        mFooters.add(footer);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void addHeaderView(View header) {
        if (header == null || mHeaders.contains(header)) {
            return;
        }
        mHeaders.add(header);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void removeFooterView(View footer) {
        if (mFooters.remove(footer) && mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mWrapAdapter != null) {
            mWrapAdapter.release();
        }
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    /** The adapter that was given, without the footers. */
    public Adapter getInnerAdapter() {
        return mWrapAdapter == null ? null : mWrapAdapter.mInner;
    }

    private void checkLoadMore() {
        if (mLoadMoreListener == null || !mLoadMoreEnabled || !mAutoLoadMore || mLoadingMore || mNoMore || mWrapAdapter == null) {
            return;
        }
        int last = lastVisiblePosition();
        int innerCount = mWrapAdapter.mInner.getItemCount();
        if (innerCount > 0 && last >= mHeaders.size() + innerCount - 1) {
            mLoadingMore = true;
            mLoadMoreListener.onLoadMore();
        }
    }

    private int lastVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            int max = -1;
            for (int p : positions) {
                max = Math.max(max, p);
            }
            return max;
        }
        return -1;
    }

    private final class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter mInner;
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        };

        private GridLayoutManager.SpanSizeLookup mOldLookup;
        private GridLayoutManager.SpanSizeLookup mLookup;

        WrapAdapter(Adapter inner) {
            mInner = inner;
            inner.registerAdapterDataObserver(mObserver);
        }

        void release() {
            mInner.unregisterAdapterDataObserver(mObserver);
        }

        @Override
        public int getItemCount() {
            return mHeaders.size() + mInner.getItemCount() + mFooters.size();
        }

        @Override
        public int getItemViewType(int position) {
            int headers = mHeaders.size();
            if (position < headers) {
                return TYPE_HEADER_BASE + position;
            }
            int innerCount = mInner.getItemCount();
            if (position >= headers + innerCount) {
                return TYPE_FOOTER_BASE + (position - headers - innerCount);
            }
            return mInner.getItemViewType(position - headers);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int headerIndex = viewType - TYPE_HEADER_BASE;
            int footerIndex = viewType - TYPE_FOOTER_BASE;
            View fixed = null;
            if (headerIndex >= 0 && headerIndex < mHeaders.size()) {
                fixed = mHeaders.get(headerIndex);
            } else if (footerIndex >= 0 && footerIndex < mFooters.size()) {
                fixed = mFooters.get(footerIndex);
            }
            if (fixed != null) {
                View footer = fixed;
                if (footer.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                FrameLayout holderView = new FrameLayout(parent.getContext());
                holderView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holderView.addView(footer);
                return new ViewHolder(holderView) {
                };
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            int inner = position - mHeaders.size();
            if (inner >= 0 && inner < mInner.getItemCount()) {
                mInner.onBindViewHolder(holder, inner);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) manager;
                final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
                mOldLookup = old;
                mLookup = new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int inner = position - mHeaders.size();
                        if (inner < 0 || inner >= mInner.getItemCount()) {
                            return grid.getSpanCount();
                        }
                        return old == null ? 1 : old.getSpanSize(inner);
                    }
                };
                grid.setSpanSizeLookup(mLookup);
            }
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager && ((GridLayoutManager) manager).getSpanSizeLookup() == mLookup) {
                ((GridLayoutManager) manager).setSpanSizeLookup(mOldLookup);
            }
        }
    }
}
