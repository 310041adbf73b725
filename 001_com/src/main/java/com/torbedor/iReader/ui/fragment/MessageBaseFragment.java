package com.torbedor.iReader.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.extend.swipeRefreshLayout.MultiSwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vellelor.iReaderFree.R;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.message.MessageHelper;
import com.torbedor.iReader.message.PreLoadRecyclerViewScrollListener;
import com.torbedor.iReader.message.adapter.BaseRecyclerViewAdapter;
import com.torbedor.iReader.message.adapter.HeaderAndFooterAdapter;
import com.torbedor.iReader.message.data.MsgBody;
import com.torbedor.iReader.message.data.MsgItemData;
import com.torbedor.iReader.message.data.MsgResponse;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.thirdplatform.push.MessageCountManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.MessageBasePresenter;
import com.torbedor.iReader.ui.view.message.AlbumAdapter;
import com.torbedor.iReader.ui.view.widget.base.ZYMenuPopWindow;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class MessageBaseFragment extends BaseFragment<MessageBasePresenter> implements View.OnClickListener {
    public static final String RECOMMEND_TYPE = "recommend";
    private static final String TAG = "MessageBaseFragment";

    // View Data
    private static final String KEY_DATA = "data";
    private static final String KEY_LAST_ITEM_POSITION = "LastItemPosition";
    private static final String KEY_LAST_ITEM_OFFSET = "LastItemOffset";
    private static final String KEY_HAS_SEND_SHOW_EVENT = "HasSendShowEvent";
    private static final String EXTRA_MSG_COUNT = "MsgCount";
    private static final String EXTRA_GROUP_TYPE = "GroupType";
    public static final int REQUEST_CODE_DELETE = 1000;
    // 视图
    private View rootView;
    private MultiSwipeRefreshLayout refreshLayout;
    protected RecyclerView listView;
    // footer 状态：0 空闲，1 加载中，2 没有更多，3 加载失败(点击重试)
    private AlbumAdapter footerView;
    private OnUnreadChangedListener unreadListener;
    private View closeTipHint;
    private RelativeLayout listWrapper;
    private EmptyUI emptyUI;
    private PreLoadRecyclerViewScrollListener loadMoreListener;
    // 回调
    public OnCountsChangedListener countsListener;
    public OnItemSelectedListener selectListener;
    //  popwindow 功能
    private ZYMenuPopWindow menuPopWindow;
    // 状态
    private boolean isLoaded;
    private Runnable pendingViewRunnable;

    protected abstract BaseRecyclerViewAdapter createAdapter();

    protected EmptyUI createEmptyView() {
        EmptyUI.Factory emptyViewFactory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (emptyViewFactory == null) {
            return null;
        }
        EmptyUI create = emptyViewFactory.create(listWrapper);
        // Tapping retry on the error view shows loading, then starts a user refresh.
        create.onErrorClick(new Function1<EmptyUI, Unit>() {
            @Override
            public Unit invoke(EmptyUI emptyUI) {
                emptyUI.onLoading();
                mPresenter.refreshByUser();
                return null;
            }
        });
        // Group type 0 uses the no_notify text, and every other type uses no_msg.
        create.setNoneTipText(ThemeManager.getInstance().getString(getGroupType() == 0 ? R.string.no_notify : R.string.no_msg));
        return create;
    }

    public void deleteCheckedMessages() {
        APP.showProgressDialog(APP.getString(R.string.message_delete_process));
        mPresenter.deleteSelected();
    }

    public int getAdapterItemCount() {
        HeaderAndFooterAdapter adapter = (HeaderAndFooterAdapter) listView.getAdapter();
        View mHeader = adapter.getHeaderView();
        int count = adapter.getItemCount();
        // This subtracts the footer, which is always present, and the header when one is set. For
        // example, 10 messages plus a footer give 11, and 11 - 1 = 10. With a header they give 12,
        // and 12 - 2 = 10.
        return count - (mHeader == null ? 1 : 2);
    }

    public int getDataSize() {
        return mPresenter.items == null ? 0 : mPresenter.items.size();
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void loadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.setLoading(true);
        }
        // Moving the footer to state 1 stops the layout listener from starting a second load while
        // one is in flight.
        footerView.setState(1);
        mPresenter.loadMessages();
    }

    public void onAllChecked() {
        mPresenter.unselectAll();
        listView.getAdapter().notifyDataSetChanged();
        notifyCountsChanged();
    }

    public void onAllUnchecked() {
        mPresenter.selectAll();
        listView.getAdapter().notifyDataSetChanged();
        notifyCountsChanged();
    }

    public void onItemCheckChanged(int position, boolean isSelected) {
        mPresenter.setItemSelected(position, isSelected);
        listView.getAdapter().notifyDataSetChanged();
        notifyCountsChanged();
    }

    protected void notifyCountsChanged() {
        if (countsListener == null) {
            return;
        }
        countsListener.onCountsChanged(mPresenter.getTotalCount(), mPresenter.getItemCount(), mPresenter.getSelectedCount());
    }


    public void onRefreshFailed(Exception e) {
        LOG.D(TAG, getClass().getSimpleName() + "onRefreshFailed");
        refreshLayout.setRefreshing(false);
        // A JSONCodeException with code 50000 reruns the refresh after login. Other codes only
        // stop the spinner.
        if (e instanceof JSONCodeException) {
            if (((JSONCodeException) e).mCode == 50000) {
                AccountHelper.runAfterLogin(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.refresh();
                    }
                });
            }
        } else {
            // With no items, the error view replaces the list. With items, the list stays and a
            // toast is shown.
            if (emptyUI != null && (mPresenter.items == null || mPresenter.items.isEmpty())) {
                emptyUI.onError();
                listView.setVisibility(View.GONE);
                return;
            }
            updateEmptyView();
            APP.showToast(APP.getString(R.string.message_refresh_fail));
        }
    }

    public void onDeleteCheckedFailed() {
        listView.getAdapter().notifyDataSetChanged();
        updateEmptyView();
        notifyCountsChanged();
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.message_checked_delete_fail));
    }

    /**
     * If the presenter has no view attached, the refresh is deferred until onViewCreated. Only the
     * latest deferred request is kept.
     */
    public void requestRefresh() {
        if (mPresenter.isViewAttached()) {
            mPresenter.refresh();
        } else {
            pendingViewRunnable = new Runnable() {
                @Override
                public void run() {
                    mPresenter.refresh();
                }
            };
        }
    }

    public void markAllAsRead() {
        APP.showProgressDialog(APP.getString(R.string.message_has_been_read_process));
        mPresenter.setAllRead();
    }

    public void reloadData() {
        mPresenter.clearAllMessages();
    }

    public void onDeleteSuccess(String type, Object data) {
        APP.hideProgressDialog();
        // Items are cleared only when the inner adapter still had rows. The unread count is reset
        // either way.
        boolean count = ((HeaderAndFooterAdapter) listView.getAdapter()).getInnerAdapter().getItemCount() > 0;
        if (count) {
            mPresenter.items.clear();
        }
        listView.getAdapter().notifyDataSetChanged();
        mPresenter.setUnreadCount(0);// 更新未读数
        updateEmptyView();
    }

    public void onDeleteFailed() {
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.message_checked_delete_fail));
    }

    public void refreshAfterDelete(String type) {
        mPresenter.refreshWithType("refresh_type_by_delete", type);
    }

    public void showItemMenu(View view, final int position, int x, int y) {
        // While the menu is showing, further requests are ignored. The popup is created once and
        // reused, but its click listener is replaced on each call so it deletes the row for the
        // latest position.
        if (menuPopWindow != null && menuPopWindow.isShowing()) {
            return;
        }
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("type", "" + getGroupType());
        BEvent.event("news_neDel", map);
        if (menuPopWindow == null) {
            menuPopWindow = new ZYMenuPopWindow(null, Util.dipToPixel2(getActivity(), 120), ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopWindow.setMenuItems(IMenu.initMessageMenu());
        }

        menuPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int menuPosition, long id) {
                // Only the menu entry with id 3 deletes. The position is the one captured when the
                // menu was opened.
                if (id == 3) {
                    MsgItemData data = mPresenter.items.get(position);
                    mPresenter.deleteMessage(position, data.getId());
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, menuPosition);
            }
        });
        menuPopWindow.show(view, Gravity.TOP | Gravity.LEFT, x, y);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.close_hint) {
            closeTipHint.setVisibility(View.GONE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    //初始化视图
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built only once and reused across later onCreateView calls, so
        // everything in this block, including restoring saved flags, runs only on the first call.
        if (rootView == null) {
            rootView = createRootView();
            View mView = inflater.inflate(R.layout.frag_msg_list_common, container, false);
            {
                // If the subclass returns no root, the common layout becomes the root. A
                // RelativeLayout root gets the common layout placed below the toolbar plus a
                // shadow bar. Any other root type does not get the common layout added, so the ids
                // looked up below must exist in that root itself.
                if (rootView == null) {
                    rootView = mView;
                } else if (rootView instanceof RelativeLayout) {
                    mView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mView.getLayoutParams();
                    params.addRule(RelativeLayout.BELOW, R.id.toolbar_layout_id);
                    mView.setBackgroundColor(Color.parseColor("#FFF3F3F3"));
                    ((ViewGroup) rootView).addView(mView);

                    View splitBar = new View(getContext());
                    int height = getContext().getResources().getDimensionPixelSize(R.dimen.theme_shadow_up_height);
                    splitBar.setLayoutParams(new RelativeLayout.LayoutParams(-1, height));
                    splitBar.setBackgroundResource(R.drawable.cloud_slid_bar_layer);
                    ((RelativeLayout.LayoutParams) splitBar.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.toolbar_layout_id);
                    ((ViewGroup) rootView).addView(splitBar);
                }
            }
            // 绑定视图
            listWrapper = rootView.findViewById(R.id.list_wrapper);
            listView = rootView.findViewById(R.id.list_view);
            refreshLayout = rootView.findViewById(R.id.pull_to_refresh);
            refreshLayout.setColorSchemeResources(R.color.color_common_text_accent);
            refreshLayout.setSwipeableChildren(listView);
            // 加载更多view
            footerView = new AlbumAdapter(getActivity());
            footerView.setState(0);
            footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            refreshLayout.setColorSchemeColors(ThemeManager.getInstance().getColor(R.color.theme_color_font));
            closeTipHint = rootView.findViewById(R.id.ll_close_tip_hint);
            closeTipHint.setOnClickListener(this);
            rootView.findViewById(R.id.close_hint).setOnClickListener(this);

            listView.setVisibility(View.GONE);
            listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            // The footer is added before the adapter is attached and is never removed.
            // getAdapterItemCount relies on it always being counted.
            HeaderAndFooterAdapter mHeaderContainer = new HeaderAndFooterAdapter(this.createAdapter());
            mHeaderContainer.addFooterView(footerView);// load more
            listView.setAdapter(mHeaderContainer);
            listView.setItemAnimator(null);
            initListeners();
            if (mPresenter.canLoadMore()) {
                closeTipHint.setVisibility(View.VISIBLE);
            }
            // 恢复数据
            if (savedInstanceState != null && savedInstanceState.getSerializable(KEY_DATA) != null) {
                mPresenter.setHasLoaded(true);
                mPresenter.setEventShown(savedInstanceState.getBoolean(KEY_HAS_SEND_SHOW_EVENT));
            }
            // 创建空界面
            emptyUI = createEmptyView();

        }

        return rootView;
    }

    /**
     * 模型数据回调
     */
    public void onLoadResult(MsgResponse<MsgBody> received) {
        refreshLayout.setRefreshing(false);
        loadMoreListener.setLoading(false);
        // A null response, missing body, null list or empty list all count as no more data. Paging
        // stops and the footer shows state 2.
        if (received == null || received.data == null || received.data.getMsgList() == null || received.data.getMsgList().size() == 0) {// 加载更多没数据
            loadMoreListener.setNoMoreData(true);
            footerView.setState(2);
        } else {// 有数据 , 再支持拉取更多
            loadMoreListener.setNoMoreData(false);
            footerView.setState(0);
        }
        listView.getAdapter().notifyDataSetChanged();
        updateEmptyView();
    }

    public void onLoadMoreFailed(Exception e) {
        refreshLayout.setRefreshing(false);
        LOG.D(TAG, getClass().getSimpleName() + "onLoadMoreFailed");
        APP.showToast(APP.getString(R.string.message_load_fail));
        loadMoreListener.setLoading(false);
        loadMoreListener.setNoMoreData(false);
        footerView.setState(3);
        updateEmptyView();
    }

    public void onItemDeleteFailed(int position) {
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.message_delete_fail));
        updateEmptyView();
    }

    public void removeItem(int position) {
        APP.hideProgressDialog();
        if (mPresenter.items == null || mPresenter.items.size() <= 0 || position >= mPresenter.items.size()) {
            return;
        }
        MsgItemData messageItem = mPresenter.items.remove(position);
        listView.getAdapter().notifyItemRemoved(position);
        // notifyItemRemoved keeps the removal animation. The full refresh 800 ms later rebinds the
        // rows that shifted up so they show their new positions. It checks listView in case the
        // view is gone by then.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView != null && listView.getAdapter() != null) {
                    listView.getAdapter().notifyDataSetChanged();
                }
            }
        }, 800);

        // Only removing an unread item lowers the unread count.
        if (messageItem.getIsRead() == 0) {// 未读
            int count = mPresenter.getUnreadCount();
            mPresenter.setUnreadCount(--count);
        }
        updateEmptyView();
        // The inner adapter's count after removal is returned to the caller. A count of 0 makes
        // the receiving fragment drop the matching group in onFragmentResult.
        int count = ((HeaderAndFooterAdapter) listView.getAdapter()).getInnerAdapter().getItemCount();
        Intent result = new Intent();
        result.putExtra(EXTRA_MSG_COUNT, count);
        result.putExtra(EXTRA_GROUP_TYPE, mPresenter.getActiveType());
        setResult(REQUEST_CODE_DELETE, result);
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DELETE && resultCode == REQUEST_CODE_DELETE
                && data != null && data.getIntExtra(EXTRA_MSG_COUNT, 1) <= 0) {
            removeGroupByType(data.getStringExtra(EXTRA_GROUP_TYPE));
        }
    }

    public abstract int getGroupType();

    public void updateReadState(final int position, final int state) {
        if (mPresenter.items == null
                || position >= mPresenter.items.size()
                || position < 0) {
            return;
        }
        MsgItemData data = mPresenter.items.get(position);
        // Only the transition from unread to read lowers the count, so marking an already read
        // item again does not count twice.
        if (data.getIsRead() == 0 && state == 1) {// 未读变已读
            int count = mPresenter.getUnreadCount();
            mPresenter.setUnreadCount(--count);
            updateUnreadIndicator();
        }
        data.setIsRead(state);
        listView.getAdapter().notifyItemChanged(position);
        // An unread count of 0 is pushed for the active type whenever an item's read state is set.
        MessageCountManager.getInstance().updateUnreadCount(0, mPresenter.getActiveType());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only for a non-empty list. An empty list saves nothing, and restore then
        // skips binding.
        if (mPresenter != null && mPresenter.items != null && mPresenter.items.size() > 0) {
            MsgBody body = new MsgBody();
            body.setMsgList(mPresenter.items);
            if (mPresenter.items.size() > 0) {
                body.setLastId(mPresenter.items.get(mPresenter.items.size() - 1).getId());
                body.setTotalCount(mPresenter.getTotalCount());
            }
            outState.putSerializable(KEY_DATA, body);
            outState.putBoolean(KEY_HAS_SEND_SHOW_EVENT, mPresenter.isEventShown());
            outState.putInt(KEY_LAST_ITEM_POSITION, ((LinearLayoutManager) listView.getLayoutManager())
                    .findLastVisibleItemPosition());
            // The offset is the gap from the list bottom to the last child's bottom. For example,
            // a list bottom of 1000 and a child bottom of 960 give 40. The offset is stored only
            // when children exist, so otherwise it restores as 0.
            if (listView.getChildCount() > 0) {
                outState.putInt(KEY_LAST_ITEM_OFFSET, listView.getBottom()
                        - listView.getChildAt(listView.getChildCount() - 1).getBottom());
            }
            outState.putBoolean("CloseTipHintIsShow", closeTipHint.getVisibility() == View.VISIBLE);
        }
    }

    private void initListeners() {
        footerView.setOnStateChangeListener(new AlbumAdapter.OnStateChangeListener() {
            @Override
            public void onStateChanged(int state) {
                // State 3 is the failed state, and the change into it starts a retry load.
                if (state == 3) {
                    loadMore();
                }
            }
        });
        // Each layout pass of the footer while it is idle (state 0) starts a load. A short list
        // whose footer is laid out on screen therefore keeps fetching pages until the state leaves
        // 0.
        footerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (footerView.getState() == 0) {
                    loadMore();
                }
            }
        });
        // 上拉加载更多
        loadMoreListener = new PreLoadRecyclerViewScrollListener(new PreLoadRecyclerViewScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        MessageHelper.addPauseOnScrollListener(listView, loadMoreListener);
        // 下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.refreshByUser();
            }
        });
    }

    public void onPageShown() {
        updateUnreadIndicator();
    }

    public void onUserVisibleChanged(boolean isVisibleToUser) {
    }

    public void updateUnreadIndicator() {
        // The unread indicator is on only when the unread count is above 0 and the inner adapter
        // has rows. It is off in every other case.
        if (mPresenter.getUnreadCount() > 0 && ((HeaderAndFooterAdapter) listView.getAdapter()).getInnerAdapter().getItemCount() > 0) {
            if (unreadListener != null) {
                unreadListener.onUnreadStateChanged(true);
            }
        } else {
            if (unreadListener != null) {
                unreadListener.onUnreadStateChanged(false);
            }
        }
    }

    public void onPageHidden() {
        updateUnreadIndicator();
    }

    public abstract String getMessageType();

    public abstract ViewGroup createRootView();

    public void setCountsListener(OnCountsChangedListener countsListener) {
        this.countsListener = countsListener;
    }

    public void setSelectListener(OnItemSelectedListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setUnreadListener(OnUnreadChangedListener unreadListener) {
        this.unreadListener = unreadListener;
    }

    public boolean setRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            if (refreshing) {
                refreshLayout.setRefreshing(true);
            } else {
                refreshLayout.setRefreshing(false);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (mPresenter == null || savedInstanceState == null) {
            return;
        }
        MsgBody data = (MsgBody) savedInstanceState.getSerializable(KEY_DATA);
        if (data == null) {
            return;
        }
        mPresenter.bindData(data);
        mPresenter.setEventShown(savedInstanceState.getBoolean(KEY_HAS_SEND_SHOW_EVENT));
        onLoadResult(mPresenter.getResult());
        final int position = savedInstanceState.getInt(KEY_LAST_ITEM_POSITION);
        final int offset = savedInstanceState.getInt(KEY_LAST_ITEM_OFFSET);
        // Scrolling to the position is posted first at 100 ms, and the offset is applied at 200
        // ms. scrollBy is relative, so it must run after the position scroll.
        getHandler().postDelayed(new Runnable() {// 恢复滚动位置
            @Override
            public void run() {
                if (listView != null) {
                    listView.scrollToPosition(position);
                }
            }
        }, 100);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView != null) {
                    listView.scrollBy(0, offset);
                }
            }
        }, 200);
        if (closeTipHint != null) {
            boolean isShow = savedInstanceState.getBoolean("CloseTipHintIsShow");
            closeTipHint.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 网络刷新成功
     */
    public void onDataRefreshed(MsgResponse<MsgBody> received, List<MsgItemData> local, String type, final boolean canRefreshEmptyView) {
        applyData(received, local, canRefreshEmptyView);
        // A refresh caused by deletion also closes the progress dialog opened by
        // deleteCheckedMessages and reports the new counts.
        if ("refresh_type_by_delete".equals(type)) {// 网络删除
            notifyCountsChanged();
            APP.hideProgressDialog();
            APP.showToast(APP.getString(R.string.message_checked_delete_success));
        }
    }

    public void applyData(MsgResponse<MsgBody> received, List<MsgItemData> local, final boolean canRefreshEmptyView) {
        // The footer is updated only when the subclass allows it, so its state otherwise stays as
        // it was.
        if (shouldUpdateFooter()) {
            if (received == null || received.data == null || received.data.getMsgList() == null || received.data.getMsgList().size() == 0) {// 没数据
                footerView.setState(2);
            } else {
                footerView.setState(0);
            }
        }
        // 刷新列表
        listView.getAdapter().notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        // When canRefreshEmptyView is false, the empty view keeps its current state.
        if (canRefreshEmptyView) {
            updateEmptyView();
        }
    }

    public abstract boolean shouldUpdateFooter();

    /** 0 for the reminder tab, 1 for system notifications; subclasses say which. */
    public int getTabType() {
        return 0;
    }

    /** Whether this list shows the groups (recommend mode) rather than one group. */
    public boolean isRecommendMode() {
        return false;
    }

    /** 0 normal, 1 selecting. */
    public int getViewMode() {
        return 0;
    }

    /**
     * The update is posted so it runs after the pending adapter changes. getView is checked again
     * because the view may be destroyed before the post runs.
     */
    private void updateEmptyView() {
        if (getView() == null) {
            return;
        }
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                boolean should = true;// 没有内容时显示空界面
                HeaderAndFooterAdapter collectionAdapter = (HeaderAndFooterAdapter) listView.getAdapter();
                if (collectionAdapter != null) {
                    BaseRecyclerViewAdapter messageAdapter = collectionAdapter.getInnerAdapter();
                    if (messageAdapter != null && messageAdapter.getItemCount() > 0) {
                        // 只有一个 header 时也显示空界面
                        should = mPresenter != null && mPresenter.items != null && mPresenter.items.size() == 1 && "read_header".equals(mPresenter.items.get(0).getStyle());
                    }
                }
                if (should) {
                    listView.setVisibility(View.GONE);
                    if (emptyUI != null) {
                        emptyUI.onNone();
                        // The empty view is made the swipeable child so pull-to-refresh keeps
                        // working while the list is hidden.
                        refreshLayout.setSwipeableChildren(emptyUI.getShowingView()); // 空界面也可下拉刷新
                    }
                } else {
                    listView.setVisibility(View.VISIBLE);
                    if (emptyUI != null) {
                        emptyUI.hide();
                    }
                }
                updateUnreadIndicator();
            }
        });
    }

    public void onMarkAllReadSuccess() {
        APP.hideProgressDialog();
        // This loop assumes items is non-null here.
        for (int i = 0; i < mPresenter.items.size(); i++) {
            MsgItemData item = mPresenter.items.get(i);
            item.setIsRead(1);
        }
        mPresenter.reportGroupShown();
        listView.getAdapter().notifyDataSetChanged();
        mPresenter.setUnreadCount(0);// 未读数清零
        updateUnreadIndicator();
    }

    public void onMarkReadFailed() {
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.message_has_been_read_fail));
    }

    public void showLoading() {
        if (emptyUI != null) {
            emptyUI.onLoading();
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public interface OnCountsChangedListener {
        void onCountsChanged(int total, int visible, int selected);
    }

    public interface OnUnreadChangedListener {
        void onUnreadStateChanged(boolean unreadExists);
    }

    private void removeGroupByType(String groupType) {// 删除分组
        if (TextUtils.isEmpty(groupType) || mPresenter == null || mPresenter.items == null) {
            return;
        }
        int index = -1;
        // Only the leading run of msg_group items is scanned, and the scan stops at the first item
        // of another style. If several items match, the last one wins.
        for (int i = 0; i < mPresenter.items.size(); i++) {
            MsgItemData data = mPresenter.items.get(i);
            if (!"msg_group".equals(data.getStyle())) {
                break;
            }
            if (groupType.equals(data.getType())) {
                index = i;
            }
        }
        if (index > -1) {
            removeItem(index);
        }
    }

    /**
     * The presenter is set in the constructor, so it exists before any view callback uses
     * mPresenter.
     */
    public MessageBaseFragment() {
        setPresenter(new MessageBasePresenter(this));
    }

    @Override
    public void onThemeChanged(boolean firstTime) {
        super.onThemeChanged(firstTime);
        refreshLayout.setColorSchemeColors(ThemeManager.getInstance().getColor(R.color.theme_color_font));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The deferred refresh runs once and is then cleared so a later view creation does not
        // repeat it.
        if (pendingViewRunnable != null) {
            pendingViewRunnable.run();
            pendingViewRunnable = null;
        }
    }

}
