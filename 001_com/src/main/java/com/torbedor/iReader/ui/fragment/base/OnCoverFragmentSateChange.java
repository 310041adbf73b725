package com.torbedor.iReader.ui.fragment.base;

import android.view.View;

/**
 * What the cover container asks of the fragment stack behind it. Indexes count from the bottom of
 * the stack, except in getFragmentByLastIndex, which counts from the top.
 */
public interface OnCoverFragmentSateChange {
    /**
     * Set while the container runs an open or close animation.
     */
    void setAnimating(boolean animating);

    BaseFragment getTopFragment();

    /** The fragment whose view the container has just dropped is closed. */
    void onDestroy(View view);

    /** The fragment at this index is closed. */
    void onDestroy(int index);

    /** Whether the top fragment's view stands in the cover container. */
    boolean isContainTopFragment();

    int getFragmentCount();

    /**
     * Null for an index outside the stack.
     */
    View getFragmentView(int index);

    /** Whether no fragment was given a container of its own. */
    boolean isContainerNull();

    /**
     * 0 is the top fragment.
     */
    BaseFragment getFragmentByLastIndex(int index);
}
