package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.os.Message;

import com.torbedor.iReader.ui.view.BaseView;

/**
 * Presenter of a page. It holds its view until {@link #destroyUI()}; after that
 * {@link #isViewAttached()} is false and {@link #getView()} returns null, so late callbacks can
 * check before touching the page.
 */
public class BasePresenter<V extends BaseView> {

    protected V mView;

    /**
     * The view is held from here until destroyUI.
     */
    public BasePresenter(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }

    public boolean isViewAttached() {
        return mView != null;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * Messages of the page's handler reach the presenter first; true means consumed.
     */
    public boolean handleMessage(Message msg) {
        // False lets the page handle the message itself.
        return false;
    }

    /**
     * Drops the view, after the page's onDestroy.
     */
    public void destroyUI() {
        // After this getView returns null, so callbacks that run later must check isViewAttached
        // first.
        mView = null;
    }
}
