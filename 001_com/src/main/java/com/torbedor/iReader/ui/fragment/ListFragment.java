/*
 * Base class for paged list screens. It combines a pull-to-refresh layout, a RecyclerView with a
 * footer that shows the load-more state, and an optional full-screen EmptyUI for loading, empty
 * and error. The final onViewCreated runs bindViews (finds views and calls the factory methods),
 * then the base class, then setupViews (wires listeners, footer, layout manager and adapter), so
 * subclasses customise through those hooks and the create* factories. Subclasses supply the
 * adapter, the refresh, load-more and retry actions, and renderData. Load results come back
 * through onDataLoaded or onLoadComplete, which pick the visible state and enable or disable
 * refresh and load-more.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.api.component.ui.EmptyUI;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.LoadMoreFooterView;
import com.torbedor.iReader.ui.view.widget.SuperRecyclerView;

import loadmore.LoadMoreStatus;
import paging.PageData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class ListFragment<D extends PageData, P extends FragmentPresenter> extends BaseFragment<P> {
    /**
     * These view fields are null until bindViews runs, which is why most helpers below check for
     * null first.
     */
    protected SmartRefreshLayout refreshLayout;
    protected ViewGroup recyclerWrapper;
    protected SuperRecyclerView recyclerView;
    protected LoadMoreStatus stateView;
    /**
     * Null when no EmptyUI.Factory is registered; the state methods then only toggle refresh and
     * load-more, and the recycler is never hidden.
     */
    protected EmptyUI emptyUI;

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView.Adapter adapter;
    protected RefreshHeader refreshHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gives adapter a value before any view exists; bindViews creates another one when the
        // view is built, and setupViews attaches that one.
        adapter = createAdapter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the first visible position and that first child's top offset. For example,
        // position 12 with its child at top -40 is restored as scrollToPositionWithOffset(12,
        // -40). The max with 0 turns a -1 "no position" into 0.
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            outState.putInt("scrollY", recyclerView.getChildAt(0).getTop());
            outState.putInt("lastPos", Math.max(recyclerView.getFirstVisiblePosition(), 0));
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view, savedInstanceState);

        super.onViewCreated(view, savedInstanceState);

        setupViews(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Runs only on recreation and assumes the layout manager is a LinearLayoutManager, as the
        // default createLayoutManager provides. If the keys were never saved (empty list), getInt
        // yields 0 and the list goes back to the top.
        if (savedInstanceState != null) {
            ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(savedInstanceState.getInt("lastPos"),
                            savedInstanceState.getInt("scrollY"));
        }
    }

    /**
     * Default pull header; subclasses override it to change the look.
     */
    protected RefreshHeader createRefreshHeader() {
        return new MaterialHeader(getActivity());
    }

    /**
     * The footer's retry click is routed to the subclass through onStateRetry.
     */
    protected LoadMoreStatus createStateView() {
        LoadMoreFooterView stateView = new LoadMoreFooterView(getActivity());
        stateView.setRetryListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onStateRetry();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return stateView;
    }

    public void setupViews(View view, Bundle savedInstanceState) {
        refreshLayout.setRefreshHeader(refreshHeader);
        // The refresh layout's own auto load-more is off; paging is driven only by the recycler's
        // load-more listener below.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                onRefreshData();
            }
        });

        recyclerView.setOnLoadMoreListener(new SuperRecyclerView.OnLoadMoreListener2() {
            @Override
            public void onLoadMore() {
                onLoadMoreData();
            }
        });
        // The footer is added before the adapter is set, so it shows below the items from the
        // first layout.
        recyclerView.addFooterView(stateView.getView());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void bindViews(View view, Bundle savedInstanceState) {
        refreshLayout = (SmartRefreshLayout) findViewById(com.vellelor.iReaderFree.R.id.refresh_layout);
        recyclerWrapper = (ViewGroup) findViewById(com.vellelor.iReaderFree.R.id.recycler_wrapper);
        recyclerView = (SuperRecyclerView) findViewById(com.vellelor.iReaderFree.R.id.recycler_view);

        adapter = createAdapter();
        refreshHeader = createRefreshHeader();
        stateView = createStateView();
        emptyUI = createEmptyUI();
        layoutManager = createLayoutManager();
    }

    protected EmptyUI createEmptyUI() {
        // Looks up the factory from ApiMgr; with none registered, the screen has no placeholder
        // states.
        EmptyUI.Factory f = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (f == null)
            return null;
        EmptyUI ui = f.create(recyclerWrapper);
        // A tap on the error view calls onEmptyRetry; null is returned for the Kotlin Unit result.
        ui.onErrorClick(new Function1<EmptyUI, Unit>() {
            @Override
            public Unit invoke(EmptyUI emptyUI) {
                onEmptyRetry();
                return null;
            }
        });
        return ui;
    }

    public abstract RecyclerView.Adapter createAdapter();

    protected RecyclerView.LayoutManager createLayoutManager() {
        // Any Throwable thrown while laying out children is swallowed, so that layout pass is
        // skipped instead of crashing the screen.
        return new LinearLayoutManager(getActivity()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Throwable t) {
                    //ignore
                }
            }
        };
    }

    public abstract void onEmptyRetry();

    public abstract void onLoadMoreData();

    public abstract void onRefreshData();

    public abstract void renderData(D data, boolean isRefresh, boolean reset);

    public abstract void onStateRetry();

    protected void setLoadMoreEnabled(boolean enabled) {
        if (recyclerView != null) {
            recyclerView.setLoadMoreEnable(enabled);
        }
    }

    protected void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(enabled);
        }
    }

    /**
     * Empty still allows pull-to-refresh so the user can try again, but load-more is off because
     * there is nothing to page.
     */
    protected void showEmptyState() {
        if (emptyUI != null) {
            emptyUI.onNone();
            hideRecycler();
        }

        setRefreshEnabled(true);
        setLoadMoreEnabled(false);
    }

    /**
     * Error and loading both lock refresh and load-more; recovery from an error goes through the
     * EmptyUI retry click.
     */
    protected void showErrorState() {
        if (emptyUI != null) {
            emptyUI.onError();
            hideRecycler();
        }

        setRefreshEnabled(false);
        setLoadMoreEnabled(false);
    }

    protected void showLoadingState() {
        if (emptyUI != null) {
            emptyUI.onLoading();
            hideRecycler();
        }

        setRefreshEnabled(false);
        setLoadMoreEnabled(false);
    }

    /**
     * The recycler is shown again only when emptyUI exists, matching the state methods, which hide
     * it only in that case.
     */
    protected void showContent() {
        if (emptyUI != null) {
            emptyUI.hide();
            Util.showViews(recyclerView);
        }
    }

    protected void hideRecycler() {
        Util.hideView(recyclerView);
    }

    /**
     * A null page counts as empty.
     */
    protected boolean isDataEmpty(D page) {
        return page == null || page.isEmpty();
    }

    protected boolean isAdapterEmpty() {
        return adapter == null || adapter.getItemCount() == 0;
    }

    protected void resetLoadMore() {
        if (recyclerView != null) {
            recyclerView.setLoadingMore(false);
        }
    }

    /**
     * On an empty page, renderData still runs so the subclass can update its list. A non-empty
     * page is rendered and fully notified only when an adapter exists, and then the footer follows
     * hasMore. Example: a refresh with hasMore true enables load-more and shows the footer's
     * loading state; with hasMore false, load-more is off and the footer shows no-more.
     */
    public void onDataLoaded(D page, boolean isRefresh, boolean resetList) {
        if (isRefresh) {
            resetLoadMore();
        } else {
            finishRefresh();
        }

        if (isDataEmpty(page)) {
            showEmptyState();
            renderData(page, isRefresh, resetList);
        } else {
            if (adapter != null) {
                renderData(page, isRefresh, resetList);
                notifyDataSetChanged();
            }
            showContent();
            setRefreshEnabled(true);
            setLoadMoreEnabled(page.hasMore());
            if (page.hasMore())
                showLoadingMore();
            else
                showNoMoreState();
        }
    }

    protected void showLoadingMore() {
        if (stateView != null)
            stateView.onLoading();
    }

    protected void showNoMoreState() {
        if (stateView != null)
            stateView.onNoMore();
    }

    /**
     * After a failure, an empty adapter gets the full error screen. Existing content stays, with
     * the footer showing an error after a refresh or a toast after a failed load-more.
     */
    public void onLoadComplete(boolean isRefresh) {
        if (isRefresh)
            resetLoadMore();
        else
            finishRefresh();

        if (isAdapterEmpty()) {
            showErrorState();
        } else {
            showContent();

            if (isRefresh)
                showLoadError();
            else
                showLoadFailedToast();
        }
    }

    protected void showLoadError() {
        if (stateView != null)
            stateView.onError();
    }

    /**
     * Full-screen loading when nothing is listed yet; otherwise only the footer shows loading.
     */
    public void showLoadingIfEmpty() {
        if (isAdapterEmpty())
            showLoadingState();
        else
            showLoadingMore();
    }

    /**
     * With content present, this plays only the header's refresh animation, which does not fire
     * the refresh listener, so the caller must start the load itself.
     */
    public void autoRefresh() {
        if (isAdapterEmpty())
            showLoadingState();
        else
            refreshLayout.autoRefreshAnimationOnly();
    }

    protected void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * The delay is in milliseconds before the header closes.
     */
    protected void finishRefreshWithDelay(int delayed) {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(delayed);
        }
    }

    public void showLoadFailedToast() {
        PluginRely.showToast("\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
    }

    /**
     * Passes -1 as the sentinel that makes notifyItemChanged do a full data-set refresh.
     */
    public void notifyDataSetChanged() {
        notifyItemChanged(-1);
    }

    public void notifyItemChanged(int position) {
        // Notifications are skipped while the recycler is computing a layout, when RecyclerView
        // throws on adapter changes; the change is dropped, not queued. Any negative position
        // means a full refresh, and the three helpers below follow the same rules.
        if (recyclerView != null && recyclerView.getAdapter() != null && !recyclerView.isComputingLayout()) {
            if (position < 0)
                recyclerView.getAdapter().notifyDataSetChanged();
            else {
                recyclerView.getAdapter().notifyItemChanged(position);
            }
        }
    }

    public void notifyItemChangedWithPayload(int position, Object payload) {
        if (recyclerView != null && recyclerView.getAdapter() != null && !recyclerView.isComputingLayout()) {
            if (position < 0)
                recyclerView.getAdapter().notifyDataSetChanged();
            else {
                recyclerView.getAdapter().notifyItemChanged(position, payload);
            }
        }
    }

    public void notifyItemRangeInserted2(int position, int itemCount) {
        if (recyclerView != null && recyclerView.getAdapter() != null && !recyclerView.isComputingLayout()) {
            if (position < 0)
                recyclerView.getAdapter().notifyDataSetChanged();
            else {
                recyclerView.getAdapter().notifyItemRangeInserted(position, itemCount);
            }
        }
    }

    public void notifyItemRemoved2(int position) {
        if (recyclerView != null && recyclerView.getAdapter() != null && !recyclerView.isComputingLayout()) {
            if (position < 0)
                recyclerView.getAdapter().notifyDataSetChanged();
            else {
                recyclerView.getAdapter().notifyItemRemoved(position);
            }
        }
    }

    /**
     * Unlike the notify helpers, this does not check isComputingLayout.
     */
    public void refreshAdapter() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
