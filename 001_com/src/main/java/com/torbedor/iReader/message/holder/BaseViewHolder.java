package com.torbedor.iReader.message.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row of the message pages: its view, the page's presenter, and the item it shows.
 */
public abstract class BaseViewHolder<V extends View, P, D> extends RecyclerView.ViewHolder {

    protected final V mView;
    protected final P mPresenter;
    /**
     * Null until the first bind.
     */
    protected D mData;

    public BaseViewHolder(V view, P presenter) {
        super(view);
        mView = view;
        mPresenter = presenter;
    }

    /** Shows the item at this position. */
    public void bind(D data, int position) {
        // Subclasses that override this must call super, or getData returns a stale item.
        mData = data;
    }

    public D getData() {
        return mData;
    }
}
