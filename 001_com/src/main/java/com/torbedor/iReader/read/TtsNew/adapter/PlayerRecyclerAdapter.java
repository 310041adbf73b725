package com.torbedor.iReader.read.TtsNew.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.holder.BaseHolder;
import com.torbedor.iReader.read.TtsNew.holder.ChannelCardHolderNew;
import com.torbedor.iReader.read.TtsNew.holder.PlayerControlHolder;
import com.torbedor.iReader.read.TtsNew.holder.PlayerHeaderHolder;
import com.torbedor.iReader.read.TtsNew.holder.PlayerRecommendHolder;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.List;

/**
 * Rows of the listen player page: header (cover, title), play controls, the feed ad and the
 * similar-books row, chosen by {@link HolderBean#getHolderType()}.
 */
public class PlayerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids. A row with a null or unknown holder type gets VIEW_UNKNOWN.
     */
    private static final int VIEW_HEADER = 1;
    private static final int VIEW_CONTROL = 2;
    private static final int VIEW_FEED_AD = 3;
    private static final int VIEW_RECOMMEND = 4;
    private static final int VIEW_UNKNOWN = 0;

    private final Context mContext;
    private final BasePresenter mPresenter;
    private List<HolderBean> mData;

    public PlayerRecyclerAdapter(Context context, BasePresenter presenter) {
        mContext = context;
        mPresenter = presenter;
    }

    public List<HolderBean> getData() {
        return mData;
    }

    /**
     * The list is kept, not copied. Changes made to it later need another notify, and this call
     * rebinds every row.
     */
    public void setData(List<HolderBean> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Guards against a null list and stale positions. No bean gives an empty row.
        HolderBean bean = mData == null || position >= mData.size() ? null : mData.get(position);
        if (bean == null || bean.getHolderType() == null) {
            return VIEW_UNKNOWN;
        }
        switch (bean.getHolderType()) {
            case HolderBean.TYPE_HEADER:
                return VIEW_HEADER;
            case HolderBean.TYPE_CONTROL:
                return VIEW_CONTROL;
            case HolderBean.TYPE_FEED_AD:
                return VIEW_FEED_AD;
            case HolderBean.TYPE_RECOMMEND:
                return VIEW_RECOMMEND;
            default:
                return VIEW_UNKNOWN;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_HEADER:
                return new PlayerHeaderHolder(mContext, mPresenter);
            case VIEW_CONTROL:
                return new PlayerControlHolder(mContext, mPresenter);
            case VIEW_FEED_AD:
                return new ChannelCardHolderNew(mContext, mPresenter);
            case VIEW_RECOMMEND:
                return new PlayerRecommendHolder(mContext, mPresenter);
            default:
                // Unknown types get an empty Space holder, so an unrecognised row never breaks the
                // list. That holder is never bound.
                return new RecyclerView.ViewHolder(new android.widget.Space(mContext)) {
                };
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only BaseHolder rows are bound. The bean may be null for an out-of-range position.
        HolderBean bean = mData == null || position >= mData.size() ? null : mData.get(position);
        if (holder instanceof BaseHolder) {
            ((BaseHolder<?>) holder).bindHolder(bean, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // No payloads means a full bind. Otherwise the holder gets the payloads for a partial
        // update.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        HolderBean bean = mData == null || position >= mData.size() ? null : mData.get(position);
        if (holder instanceof BaseHolder) {
            ((BaseHolder<?>) holder).bindHolder(bean, position, payloads);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only the feed-ad card is told it was recycled.
        if (holder instanceof ChannelCardHolderNew) {
            ((ChannelCardHolderNew) holder).onViewRecycled();
        }
    }
}
