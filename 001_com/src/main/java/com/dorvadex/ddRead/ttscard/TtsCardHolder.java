/*
 * Base RecyclerView holder for TTS cards. It keeps the item view and an optional presenter, and
 * gives subclasses empty lifecycle hooks to override.
 */
package com.dorvadex.ddRead.ttscard;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.List;

public class TtsCardHolder<T extends View> extends RecyclerView.ViewHolder {
    public T view;
    public BasePresenter presenter;

    public TtsCardHolder(T view) {
        this(view, null);
    }

    public TtsCardHolder(T view, BasePresenter presenter) {
        super(view);
        this.view = view;
        this.presenter = presenter;
        // Called from the constructor after both fields are set, but before any subclass
        // constructor body or field initializer runs.
        onViewCreated(view);
    }

    protected void onViewCreated(T view) {

    }

    public void bind(HolderBean data, int position) {

    }

    public void bindPayloads(HolderBean data, int position, List<Object> payloads) {

    }

    public void unbind() {

    }

    public void onAttach() {

    }

    public void onDetach() {

    }

}
