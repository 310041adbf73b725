package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.message.adapter.BaseRecyclerViewAdapter;
import com.torbedor.iReader.message.data.MsgItemData;
import com.torbedor.iReader.message.holder.MsgNotificationHolder;
import com.torbedor.iReader.ui.presenter.MessageBasePresenter;

/**
 * One list of messages. Arguments (all optional): "title" (toolbar), "moduleType" (the list to
 * load; empty means the recommend list of groups) and "groupType" (the group a child list shows).
 * Rows are MsgNotificationHolders bound to the presenter's items.
 */
public class MessageListFragment extends MessageBaseFragment {

    public static final String ARG_TAB_TYPE = "tabType";

    public MessageListFragment() {
        setPresenter(new MessageBasePresenter(this));
    }

    @Override
    protected BaseRecyclerViewAdapter createAdapter() {
        return new BaseRecyclerViewAdapter<MsgItemData>(mPresenter.items) {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new MsgNotificationHolder(parent.getContext(), mPresenter);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((MsgNotificationHolder) holder).bind(mPresenter.items.get(position), position);
            }

            @Override
            public int getItemCount() {
                return mPresenter.items == null ? 0 : mPresenter.items.size();
            }
        };
    }

    /** The list loads its first page once its view exists. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestRefresh();
    }

    /** 0 for notifications, 1 for messages (see the empty text of the base class). */
    @Override
    public int getGroupType() {
        return getTabType();
    }

    @Override
    public String getMessageType() {
        String groupType = getArguments() == null ? null : getArguments().getString("groupType");
        if (!TextUtils.isEmpty(groupType)) {
            return groupType;
        }
        String moduleType = getArguments() == null ? null : getArguments().getString("moduleType");
        return TextUtils.isEmpty(moduleType) ? RECOMMEND_TYPE : moduleType;
    }

    /** The common list layout is the whole page. */
    @Override
    public ViewGroup createRootView() {
        return null;
    }

    @Override
    public boolean shouldUpdateFooter() {
        return true;
    }

    @Override
    public int getTabType() {
        return getArguments() == null ? 0 : getArguments().getInt(ARG_TAB_TYPE, 0);
    }

    /** Recommend mode lists the groups; a child list (with a groupType) lists one group. */
    @Override
    public boolean isRecommendMode() {
        return getArguments() == null || TextUtils.isEmpty(getArguments().getString("groupType"));
    }

    /** 0 normal, 1 selecting (edit mode). */
    @Override
    public int getViewMode() {
        return 0;
    }
}
