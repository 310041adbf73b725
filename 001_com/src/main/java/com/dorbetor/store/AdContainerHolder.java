package com.dorbetor.store;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the views an ad is shown in: the ad's own view, the inner container it is put in, and the
 * outer container around that.
 */
public interface AdContainerHolder {
    /**
     * The ad's own view; may be null, as attachContent accepts a null view.
     */
    View getView();

    ViewGroup getContainer();

    ViewGroup getOuterContainer();

    ViewGroup createInnerContainer(Context context);

    ViewGroup createOuterContainer(Context context);

    /** Adds the second container layer, made from {@code context}, inside the container. */
    void attachOuterContainer(Context context);

    /** Adds a new container to {@code parent} and keeps {@code view} (may be null) as the ad's view. */
    void attachContent(ViewGroup parent, View view);
}
