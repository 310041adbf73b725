package com.torbedor.iReader.read.TtsNew.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.List;

/**
 * A row holder of the TTS player's list: its view and the player's presenter.
 */
public class BaseHolder<V extends View> extends RecyclerView.ViewHolder {
    protected V view;
    /**
     * Kept as the base type; rows check for the concrete presenter type before using it.
     */
    protected BasePresenter presenter;

    public BaseHolder(V view, BasePresenter presenter) {
        super(view);
        this.view = view;
        this.presenter = presenter;
    }

    public V getView() {
        return view;
    }

    /**
     * Does nothing by default; row types override it to fill their view from the bean.
     */
    public void bindHolder(HolderBean data, int position) {
    }

    /** Partial bind; by default a full bind. */
    public void bindHolder(HolderBean data, int position, List<Object> payloads) {
        bindHolder(data, position);
    }

    /** Drops what the holder keeps between binds; by default it keeps nothing. */
    public void clearData() {
    }
}
