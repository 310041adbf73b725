/*
 * Shows subscribed books in a refreshable list, driven by a SubscribePresenter created in the
 * constructor. The list framework obtains the adapter through createAdapter, which keeps it in
 * adapter2; renderData later hands each BookShelfPage to that adapter. Refresh, load-more and
 * retry callbacks each forward to a presenter call, and the presenter's type picks the screen name
 * and title.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.bookshelf.presenter.SubscribePresenter;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.iReader.bookshelf.item.BookShelfPage;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.ListFragment;

public class SubscribeListFragment extends ListFragment<BookShelfPage, SubscribePresenter> {

    /**
     * Argument key under which newInstance stores the list type.
     */
    public static final String KEY_TYPE = "type";

    private SubscribeListAdapter adapter2;

    public SubscribeListFragment() {
        setPresenter(new SubscribePresenter(this));
    }

    /**
     * Optional; notifyTypeListener does nothing while it is unset.
     */
    private TypeChangeListener typeListener;

    private String getTypeText() {
        if (mPresenter != null) {
            // Type 0 yields one label and any other type yields the other; without a presenter,
            // the class's simple name is used.
            return mPresenter.getType() == 0 ? "已开启提醒" : "未开启提醒";
        } else {
            return getClass().getSimpleName();
        }
    }

    public static SubscribeListFragment newInstance(int type) {
        Bundle arguments = new Bundle();
        arguments.putInt(SubscribeListFragment.KEY_TYPE, type);
        SubscribeListFragment fragment = new SubscribeListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        super.setupViews(view, savedInstanceState);
        // With auto load-more on, reaching the list end triggers onLoadMoreData, which asks the
        // presenter for the next page.
        recyclerView.setAutoLoadMore(true);
    }

    @Override
    public void onRefreshData() {
        mPresenter.retryFirstPage();
    }

    @Override
    public void onLoadMoreData() {
        mPresenter.retryNextPage();
    }

    @Override
    public void renderData(BookShelfPage listData, boolean isFirst, boolean append) {
        // Depends on createAdapter having run first, since adapter2 is assigned only there; the
        // page object replaces the adapter's previous one.
        adapter2.setDataList(listData);
    }

    @Override
    protected void setPageInfo() {
    }

    public void notifyTypeListener() {
        if (typeListener != null) {
            typeListener.onTypeChanged(mPresenter.getType());
        }
    }

    public void setTypeListener(TypeChangeListener typeListener) {
        this.typeListener = typeListener;
    }

    public void reloadData() {
        // Only flags the presenter; no load starts from this call itself.
        mPresenter.markNeedRefresh();
    }

    @Override
    protected String getFragmentScreenName() {
        return getTypeText();
    }

    @Override
    protected String getFragmentTitle() {
        return getTypeText();
    }

    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // If inflation throws, the error is logged and the parent fragment's view is used
            // instead.
            View view = inflater.inflate(com.vellelor.iReaderFree.R.layout.layout_refresh_list, container, false);
            return view;
        } catch (Exception e) {
            LOG.e(e);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStateRetry() {
        // A state retry continues paging, while an empty retry reloads from the start.
        mPresenter.loadMore();
    }

    @Override
    public void onEmptyRetry() {
        mPresenter.reload();
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // Kept in adapter2 so renderData can reach the adapter later.
        return adapter2 = new SubscribeListAdapter(mPresenter);
    }

    @Override
    protected EmptyUI createEmptyUI() {
        EmptyUI emptyUI = super.createEmptyUI();
        if (emptyUI != null) {
            // The empty-state tip comes from the presenter; a null EmptyUI from the parent is
            // returned unchanged.
            emptyUI.setNoneTipText(mPresenter.getEmptyTip());
        }
        return emptyUI;
    }

    public interface TypeChangeListener {
        void onTypeChanged(int type);
    }


}
